/*
 * Caches one BlackBoxLogger per name: the first request creates and stores it, later ones get the
 * same instance, with lookup and insert done under the factory's lock.
 */
package no.qualaza.android.blackbox;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;

public class BlackBoxLoggerFactory implements ILoggerFactory {

	private final Map<String, BlackBoxLogger> loggerMap = new HashMap<String, BlackBoxLogger>();

	@Override
	public BlackBoxLogger getLogger(String name) {
		synchronized (this) {
			BlackBoxLogger log = loggerMap.get(name);
			if (log == null) {
				log = new BlackBoxLogger(name);
				loggerMap.put(name, log);
			}
			return log;
		}
	}
}
