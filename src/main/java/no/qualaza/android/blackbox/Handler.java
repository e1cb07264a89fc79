package no.qualaza.android.blackbox;

/** Receives every record that BlackBox lets through. */
public interface Handler {

	void write(LogRecord record);
}
