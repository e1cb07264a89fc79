/*
 * Turns a single Lighthouse HTTP response into MetaData. Statuses 200, 304 and 404 map to OK,
 * NotModified and NotFound, and any other status is raised as an IOException. Each handled status
 * takes its expiry from the Expires header in RFC 1123 GMT form, or now plus 24 hours when the
 * header is absent. Only 200 also reads the ETag, stored without a W/ prefix or surrounding
 * quotes, and the body.
 */
package no.qualaza.foglight.lighthouse;

import java.io.IOException;
import java.util.Locale;

import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.MetaData;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LightHouseResponseHandler implements ResponseHandler<MetaData> {

	private static final Logger log = LoggerFactory.getLogger(LightHouseResponseHandler.class);
	/**
	 * The US locale and UTC zone let English day and month names parse whatever the device locale
	 * is.
	 */
	private static final DateTimeFormatter RFC1123 = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZone(DateTimeZone.UTC);

	public LightHouseResponseHandler() {
	}

	@Override
	public MetaData handleResponse(HttpResponse res) throws IOException {
		int status = res.getStatusLine().getStatusCode();
		log.debug("Status: {}", status);
		switch (status) {
		case 200:
			return handle200(res);
		case 304:
			return handle304(res);
		case 404:
			return handle404(res);
		default:
			log.warn("Unhandled status code {}", status);
			// Any other status, including other 2xx codes, fails the call instead of giving
			// MetaData.
			throw new IOException("Unhandled status code " + status);
		}
	}

	private static MetaData handle404(HttpResponse res) throws IOException {
		MetaData md = new MetaData();
		md.setStatus(DownloadStatus.NotFound);

		// Fall back to a default expiry when Expires is missing
		Header expires = res.getFirstHeader("Expires");
		if (expires != null) {
			// A malformed Expires value throws IllegalArgumentException from parseDateTime instead
			// of using the 24-hour fallback.
			md.setExpires(new DateTime(RFC1123.parseDateTime(expires.getValue())));
		} else {
			log.warn("handle404: Server did not provide Expires, using default 24 hours");
			md.setExpires(new DateTime().plusHours(24));
		}
		return md;
	}

	private static MetaData handle304(HttpResponse res) throws IOException {
		MetaData md = new MetaData();
		md.setStatus(DownloadStatus.NotModified);

		// Fall back to a default expiry when Expires is missing
		Header expires = res.getFirstHeader("Expires");
		if (expires != null) {
			md.setExpires(new DateTime(RFC1123.parseDateTime(expires.getValue())));
		} else {
			log.warn("handle304: Server did not provide Expires, using default 24 hours");
			md.setExpires(new DateTime().plusHours(24));
		}
		return md;
	}

	private static MetaData handle200(HttpResponse res) throws IOException {
		MetaData md = new MetaData();
		md.setStatus(DownloadStatus.OK);

		// Fall back to a default expiry when Expires is missing
		Header expires = res.getFirstHeader("Expires");
		if (expires != null) {
			md.setExpires(new DateTime(RFC1123.parseDateTime(expires.getValue())));
		} else {
			log.warn("handle200: Server did not provide Expires, using default 24 hours");
			md.setExpires(new DateTime().plusHours(24));
		}

		// Strip a weak-validator prefix W/ and surrounding quotes from the ETag
		Header etag = res.getFirstHeader("ETag");
		if (etag != null) {
			String tmp = etag.getValue();
			if (tmp.startsWith("W/")) {
				// W/"abc" splits into an empty string and "abc" with quotes; index 1 keeps the
				// quoted part, and the quotes are stripped below.
				tmp = tmp.split("W/")[1];
			}
			// The length check keeps an empty quoted tag, two quote characters alone, stored as it
			// is.
			if (tmp.startsWith("\"") && tmp.endsWith("\"") && tmp.length() > 2) {
				md.setEtag(tmp.substring(1, tmp.length() - 1));
			} else {
				md.setEtag(tmp);
			}
		} else {
			log.warn("Server did not provide ETag");
		}

		// The body is read only for 200, so NotModified and NotFound results carry no data.
		String data = EntityUtils.toString(res.getEntity());
		md.setData(data);

		return md;
	}

}
