package no.qualaza.android.blackbox.handlers;

import android.util.Log;

import no.qualaza.android.blackbox.Handler;
import no.qualaza.android.blackbox.LogRecord;

/** Forwards each record to the Android log, tagged with the record's identifier. */
public class AndroidLogHandler implements Handler {

	@Override
	public void write(LogRecord record) {
		String message = record.getMessage();
		if (record.getThrowable() != null) {
			message = message + '\n' + Log.getStackTraceString(record.getThrowable());
		}
		Log.println(priority(record), record.getIdentifier(), message);
	}

	private static int priority(LogRecord record) {
		switch (record.getLevel()) {
			case TRACE:
				return Log.VERBOSE;
			case DEBUG:
				return Log.DEBUG;
			case INFO:
				return Log.INFO;
			case WARNING:
				return Log.WARN;
			default:
				return Log.ERROR;
		}
	}
}
