/*
 * Posts a list of area ids with their known hashes in one request and streams the JSON reply. It
 * builds one AreaMetaData per area and hands each to the callback as soon as it is parsed. The
 * request body is a JSON array of id and hash pairs. The reply is an object keyed by area id,
 * whose values carry status, area and hash fields. The expiry is read once from the response
 * headers, and the parser and stream are closed in finally, even when parsing or a callback
 * throws.
 */
package no.qualaza.foglight.lighthouse;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import no.qualaza.foglight.common.Closeables;
import no.qualaza.foglight.data.AreaMetaData;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.net.ContentReceiver;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.joda.time.DateTime;

public class BulkServerProxyImpl {
	private final String url;
	private final HttpClient client;
	
	public BulkServerProxyImpl(String url, HttpClient client) {
		this.url = url;
		this.client = client;
	}

	public void downloadAreaBulk(List<AreaDescription> areas, ContentReceiver callback) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(createBulkParam(areas)));
		post.addHeader("Accept-Encoding", "gzip, deflate");
		post.addHeader("Accept", "application/json; lighthouse=2");
		HttpResponse res = client.execute(post);

		InputStream is = res.getEntity().getContent();
		JsonParser parser = null;
		try {
			// One Expires value, taken from the response header, applies to every area in the
			// response. Read inside try, so a bad value still closes the stream.
			DateTime serverExpires = HttpUtils.parseExpires(res);
			JsonFactory f = new JsonFactory();
			parser = f.createJsonParser(is);
			// The reply must open with an object. For an empty {} the second token is END_OBJECT,
			// so the loop never runs and no callback fires.
			parser.nextToken(); // OBJECT
			parser.nextToken(); // FIELD_NAME
			while (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
				// Area ids arrive as decimal field names; a non-numeric name throws
				// NumberFormatException after the finally block has closed the stream.
				int areaId = Integer.parseInt(parser.getText());
				AreaMetaData areaMetaData = new AreaMetaData(areaId);
				areaMetaData.setExpires(serverExpires);
				parser.nextToken(); // START OBJECT
				// Reads the fields of one area object up to its END_OBJECT; fields other than
				// status, area and hash are not stored.
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String fieldname = parser.getCurrentName();
					parser.nextToken(); // field value
					if ("status".equals(fieldname)) {
						areaMetaData.setStatus(parseStatus(parser.getText()));
					} else if ("area".equals(fieldname)) {
						// copyCurrentStructure consumes the whole area value and leaves the parser
						// on its closing token, so the next nextToken reaches the following field.
						areaMetaData.setData(readArea(f, parser));
					} else if ("hash".equals(fieldname)) {
						areaMetaData.setEtag(parser.getText());
					}
				}
				
				callback.receive(areaMetaData);
				// After an area's END_OBJECT the parser moves to the next id, or to the closing
				// brace, which ends the outer loop.
				parser.nextToken(); // FIELD_NAME or END_OBJECT
			}
		} finally {
			Closeables.tryClose(parser);
			is.close();
		}
	}

	private DownloadStatus parseStatus(String statusText) {
		if ("not_modified".equals(statusText)) {
			return DownloadStatus.NotModified;
		} else if ("ok".equals(statusText)) {
			return DownloadStatus.OK;
		} else if ("not_found".equals(statusText)) {
			return DownloadStatus.NotFound;
		} else {
			// An unknown status aborts the whole read, and areas already passed to the callback
			// stay delivered.
			throw new IllegalArgumentException("Unknown state");
		}
	}

	private String readArea(JsonFactory f, JsonParser parser) throws IOException {
		// Writes the area sub-tree back out as raw JSON text, the same form the single download
		// stores as data.
		StringWriter sw = new StringWriter();
		JsonGenerator gen = null;
		try {
			gen = f.createJsonGenerator(sw);
			gen.copyCurrentStructure(parser);
			gen.flush();
			sw.close();
			return sw.toString();
		} finally {
			Closeables.tryClose(gen);
		}
	}

	/**
	 * Ids 5 with hash abc and 7 with no hash give [[5,"abc"],[7,null]]; an empty list gives [].
	 */
	private static String createBulkParam(List<AreaDescription> areas) {
		StringBuilder sb = new StringBuilder("[");
		Iterator<AreaDescription> i = areas.iterator();
		while (i.hasNext()) {
			AreaDescription area = i.next();
			sb.append("[");
			sb.append(area.getId());
			if (area.getHash() == null) {
				sb.append(",null]");
			} else {
				sb.append(",\"");
				sb.append(area.getHash());
				sb.append("\"]");
			}
			if (i.hasNext()) {
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
