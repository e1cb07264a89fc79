/*
 * Holds one log event: identifier, level, message and an optional throwable, stamped with the
 * current time when constructed.
 */
package no.qualaza.android.blackbox;

import android.text.format.Time;

public class LogRecord {

	/**
	 * The same mutable Time instance is returned by getTime, so callers share it rather than
	 * receiving a copy.
	 */
	private final Time time = new Time();

	private final String identifier;
	private final LogLevel level;
	private final String message;
	private final Throwable throwable;

	public LogRecord(String id, LogLevel level, String message) {
		// Records made with this constructor carry a null throwable.
		this(id, level, message, null);
	}

	public LogRecord(String id, LogLevel level, String message, Throwable thrown) {
		time.setToNow();
		identifier = id;
		this.level = level;
		this.message = message;
		throwable = thrown;
	}

	public Time getTime() {
		return time;
	}

	public String getIdentifier() {
		return identifier;
	}

	public LogLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
