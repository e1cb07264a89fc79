package no.qualaza.foglight.common;

import org.joda.time.DateTime;

/**
 * Local time service used for determining the local DateTime.
 * 
 */
public class LocalTimeService {

	/**
	 * Get current local datetime.
	 * 
	 * @return the local time.
	 */
	public DateTime now() {
		// Uses the JVM default time zone, unlike WebTimeService, which uses UTC.
		return new DateTime();
	}

}
