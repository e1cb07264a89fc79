package no.qualaza.foglight.lighthouse;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {
	private static Logger log = LoggerFactory.getLogger(HttpUtils.class);
	/**
	 * RFC 1123 format. Locale.US fixes the English day and month names, and the literal GMT is
	 * read as UTC.
	 */
	private static final DateTimeFormatter RFC1123 = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZone(DateTimeZone.UTC);

	/**
	 * Returns the absolute expiry from the 'Expires' header, or 24 hours
	 * from now if the header is missing.
	 * @param res
	 * @return
	 */
	public static DateTime parseExpires(HttpResponse res) {
		Header expiresHeader = res.getFirstHeader("Expires");
		if (expiresHeader != null) {
			// A malformed header value makes Joda's parseDateTime throw IllegalArgumentException.
			return new DateTime(RFC1123.parseDateTime(expiresHeader.getValue()));
		} else {
			log.warn("Server did not provide Expires, using default 24 hours");
			// The fallback is measured from the local clock at the time of parsing.
			return new DateTime().plusHours(24);
		}
	}
}
