/*
 * Renders a record as one line: "[time] [identifier] [level] message", with time in "%Y-%m-%d
 * %H:%M:%S" form. The throwable is not included.
 */
package no.qualaza.android.blackbox.formatters;

import no.qualaza.android.blackbox.Formatter;
import no.qualaza.android.blackbox.LogRecord;

public class DefaultFormatter implements Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		builder.append(record.getTime().format("%Y-%m-%d %H:%M:%S"));
		builder.append("] [");
		builder.append(record.getIdentifier());
		builder.append("] [");
		// Appended through its toString, so the enum constant's name appears unless LogLevel
		// overrides it.
		builder.append(record.getLevel());
		builder.append("] ");
		builder.append(record.getMessage());
		return builder.toString();
	}
}
