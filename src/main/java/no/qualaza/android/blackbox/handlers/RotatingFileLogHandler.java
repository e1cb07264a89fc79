/*
 * File handler that checks the file size before each write. Once the size reaches the limit, it
 * closes the stream, renames the file with a ".old" suffix and reopens the original path before
 * writing.
 */
package no.qualaza.android.blackbox.handlers;

import java.io.File;
import java.io.IOException;

import no.qualaza.android.blackbox.LogRecord;

public class RotatingFileLogHandler extends FileLogHandler {

	// Ten Mebibytes by default
	private final int mRolloverSize;

	public RotatingFileLogHandler(final String file) {
		super(file);
		this.mRolloverSize = 10 * 1024 * 1024;
	}

	public RotatingFileLogHandler(final String file, final int size) {
		super(file);
		this.mRolloverSize = size;
	}

	@Override
	protected void writeOut(LogRecord record) throws IOException {
		// Checked before writing, so a file can pass the limit by one record: with a limit of 100,
		// a 30-byte record at size 90 makes 120, and the next write rotates.
		if (this.mOut.getChannel().size() >= this.mRolloverSize) this.rollover();
		super.writeOut(record);
	}

	private void rollover() throws IOException {
		this.mOut.close();
		File old = new File(this.mFile.getParentFile(), this.mFile.getName() + ".old");
		// On a failed rename the handler is disabled, yet open still runs and reopens the
		// unrenamed file in append mode.
		if (!this.mFile.renameTo(old)) this.mEnabled = false;
		this.open(this.mFile);
	}
}
