/*
 * Appends each formatted record, followed by the platform line separator, to a file as UTF-8
 * bytes, flushing after every record. The file is opened in the constructor. If it cannot be
 * opened, or any later write throws, mEnabled goes false and further records are ignored without
 * error. Subclasses extend writeOut and may reopen the stream through open.
 */
package no.qualaza.android.blackbox.handlers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import no.qualaza.android.blackbox.Formatter;
import no.qualaza.android.blackbox.Handler;
import no.qualaza.android.blackbox.LogRecord;
import no.qualaza.android.blackbox.formatters.DefaultFormatter;

public class FileLogHandler implements Handler {

	protected File mFile;
	protected FileOutputStream mOut;
	protected boolean mEnabled;
	private Formatter mFormatter;
	private final String mLineSeparator;

	public FileLogHandler(final String file) {
		try {
			this.open(new File(file));
			// Only reached when open succeeded, so mEnabled true implies mOut is non-null.
			this.mEnabled = true;
		} catch (FileNotFoundException e) {
			this.mEnabled = false;
		}
		this.mFormatter = new DefaultFormatter();
		// Read once here and reused for every record.
		this.mLineSeparator = System.getProperty("line.separator");
	}

	@Override
	public void write(LogRecord record) {
		if (!this.mEnabled) return;
		try {
			this.writeOut(record);
		} catch (IOException e) {
			// Stop writing after the first failure
			this.mEnabled = false;
		}
	}

	protected final void open(File file)
	throws FileNotFoundException {
		this.mFile = file;
		// Append mode keeps existing file contents, so records from earlier runs stay in the file.
		this.mOut = new FileOutputStream(this.mFile, true);
	}

	protected void writeOut(LogRecord record)
	throws IOException  {
		println(this.mFormatter.format(record));
		this.mOut.flush();
	}

	private void print(String string)
	throws IOException {
		// Encoding by name throws UnsupportedEncodingException, an IOException, which write turns
		// into disabling the handler.
		this.mOut.write(string.getBytes("UTF-8"));
	}

	private void println(String string)
	throws IOException {
		this.print(string);
		this.println();
	}

	private void println()
	throws IOException {
		this.print(this.mLineSeparator);
	}

	@Override
	protected void finalize() throws Throwable {
		// mOut is null when the constructor's open failed.
		if (this.mOut != null) this.mOut.close();
		super.finalize();
	}
}
