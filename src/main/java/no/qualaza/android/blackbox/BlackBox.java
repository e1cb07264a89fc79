/*
 * Static hub that filters log records and fans them out to registered handlers. A record passes
 * three checks in log, in order: the global enabled flag, the minimum level, and the identifier
 * blacklist. Then each handler's write is called in registration order. The handler list and the
 * blacklist each guard themselves with their own monitor, while enabled and logLevel are plain
 * static fields. reset restores the defaults and drops every handler and blacklist entry.
 */
package no.qualaza.android.blackbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BlackBox {

	private static boolean enabled = true;
	private static LogLevel logLevel = LogLevel.INFO;

	private static final List<Handler> handlers = new ArrayList<Handler>();
	private static final Set<String> blacklist = new HashSet<String>();

	/* Private constructor to prevent instantiation. */
	private BlackBox() {
	}

	public static void addHandler(Handler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void reset() {
		enabled = true;
		logLevel = LogLevel.INFO;
		synchronized (handlers) {
			handlers.clear();
		}
		synchronized (blacklist) {
			blacklist.clear();
		}
	}

	public static void log(final LogRecord record) {
		if (!enabled) return;
		// Enum compareTo follows declaration order, so a record is dropped when its level is
		// declared before the configured minimum.
		if (logLevel.compareTo(record.getLevel()) > 0) return;
		synchronized (blacklist) {
			if (blacklist.contains(record.getIdentifier())) return;
		}
		// Handlers run while this lock is held, so addHandler and reset wait until every handler
		// has finished writing.
		synchronized (handlers) {
			for (Handler handler : handlers) {
				handler.write(record);
			}
		}
	}

	public static void blacklist(String identifier) {
		synchronized (blacklist) {
			blacklist.add(identifier);
		}
	}

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static LogLevel getLogLevel() {
		return logLevel;
	}

	public static void setLogLevel(final LogLevel logLevel) {
		BlackBox.logLevel = logLevel;
	}
}
