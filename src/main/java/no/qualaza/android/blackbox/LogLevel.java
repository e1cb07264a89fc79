package no.qualaza.android.blackbox;

/** Severity of a {@link LogRecord}, in ascending order: BlackBox drops records below its threshold. */
public enum LogLevel {
	TRACE, DEBUG, INFO, WARNING, ERROR
}
