/*
 * SLF4J logger that turns every trace, debug, info, warn and error call into a LogRecord tagged
 * with this logger's name and hands it to BlackBox.log. Placeholder messages are expanded with
 * MessageFormatter before the record is built. Level filtering happens later, inside BlackBox, not
 * here. Marker-taking overloads are handled by MarkerIgnoringBase.
 */
package no.qualaza.android.blackbox;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class BlackBoxLogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so instances come from BlackBoxLoggerFactory; name is the inherited field
	 * that becomes each record's identifier.
	 */
	BlackBoxLogger(String name) {
		this.name = name;
	}

	@Override
	public boolean isTraceEnabled() {
		// Returns true regardless of BlackBox settings, so callers guarding with it still pay for
		// building the message; BlackBox decides later whether it is kept.
		return true;
	}

	@Override
	public void trace(String msg) {
		log(LogLevel.TRACE, msg);
	}

	@Override
	public void trace(String format, Object arg) {
		// Passes null as the second argument, so a format with two placeholders fills the second
		// with "null": "a {} b {}" with "x" gives "a x b null".
		log(LogLevel.TRACE, format(format, arg, null));
	}

	@Override
	public void trace(String format, Object arg1, Object arg2) {
		log(LogLevel.TRACE, format(format, arg1, arg2));
	}

	@Override
	public void trace(String format, Object[] argArray) {
		log(LogLevel.TRACE, format(format, argArray));
	}

	@Override
	public void trace(String msg, Throwable t) {
		log(LogLevel.TRACE, msg, t);
	}

	@Override
	public boolean isDebugEnabled() {
		return true;
	}

	@Override
	public void debug(String msg) {
		log(LogLevel.DEBUG, msg);
	}

	@Override
	public void debug(String format, Object arg) {
		log(LogLevel.DEBUG, format(format, arg, null));
	}

	@Override
	public void debug(String format, Object arg1, Object arg2) {
		log(LogLevel.DEBUG, format(format, arg1, arg2));
	}

	@Override
	public void debug(String format, Object[] argArray) {
		log(LogLevel.DEBUG, format(format, argArray));
	}

	@Override
	public void debug(String msg, Throwable t) {
		log(LogLevel.DEBUG, msg, t);
	}

	@Override
	public boolean isInfoEnabled() {
		// Unlike the other level checks, this asks Android's Log.isLoggable using the logger name
		// as tag; the info methods themselves do not consult it.
		return Log.isLoggable(name, Log.INFO);
	}

	@Override
	public void info(String msg) {
		log(LogLevel.INFO, msg);
	}

	@Override
	public void info(String format, Object arg) {
		log(LogLevel.INFO, format(format, arg, null));
	}

	@Override
	public void info(String format, Object arg1, Object arg2) {
		log(LogLevel.INFO, format(format, arg1, arg2));
	}

	@Override
	public void info(String format, Object[] argArray) {
		log(LogLevel.INFO, format(format, argArray));
	}

	@Override
	public void info(String msg, Throwable t) {
		log(LogLevel.INFO, msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(String msg) {
		// SLF4J warn maps to LogLevel.WARNING.
		log(LogLevel.WARNING, msg);
	}

	@Override
	public void warn(String format, Object arg) {
		log(LogLevel.WARNING, format(format, arg, null));
	}

	@Override
	public void warn(String format, Object arg1, Object arg2) {
		log(LogLevel.WARNING, format(format, arg1, arg2));
	}

	@Override
	public void warn(String format, Object[] argArray) {
		log(LogLevel.WARNING, format(format, argArray));
	}

	@Override
	public void warn(String msg, Throwable t) {
		log(LogLevel.WARNING, msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public void error(String msg) {
		log(LogLevel.ERROR, msg);
	}

	@Override
	public void error(String format, Object arg) {
		log(LogLevel.ERROR, format(format, arg, null));
	}

	@Override
	public void error(String format, Object arg1, Object arg2) {
		log(LogLevel.ERROR, format(format, arg1, arg2));
	}

	@Override
	public void error(String format, Object[] argArray) {
		log(LogLevel.ERROR, format(format, argArray));
	}

	@Override
	public void error(String msg, Throwable t) {
		log(LogLevel.ERROR, msg, t);
	}

	/**
	 * The record, and its timestamp, is created before BlackBox filtering, so formatting and
	 * allocation happen even for records that end up dropped.
	 */
	private void log(LogLevel level, String message) {
		BlackBox.log(new LogRecord(name, level, message));
	}

	private void log(LogLevel level, String message, Throwable throwable) {
		BlackBox.log(new LogRecord(name, level, message, throwable));
	}

	/**
	 * Only the tuple's message is kept; any throwable MessageFormatter extracts from a trailing
	 * argument is not passed on to the record.
	 */
	private String format(String format, Object arg1, Object arg2) {
		FormattingTuple tuple = MessageFormatter.format(format, arg1, arg2);
		return tuple.getMessage();
	}

	private String format(String format, Object[] argArray) {
		FormattingTuple tuple = MessageFormatter.arrayFormat(format, argArray);
		return tuple.getMessage();
	}
}
