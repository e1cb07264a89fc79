/*
 * Fetches area, area-list, index, municipality and search data from a Lighthouse HTTP server
 * through one shared Apache HttpClient. The constructor resolves the endpoint URIs against the
 * base URL, with a v2/ prefix when isV2 is set. It also builds a thread-safe connection manager
 * and adds a DecompressingResponseInterceptor. Single requests go through download, which sets the
 * headers, adds If-None-Match when a hash is given, and lets LightHouseResponseHandler turn the
 * response into MetaData. getArea and getAreaList wrap that result with the requested id or road,
 * and bulk area downloads are handed to BulkServerProxyImpl on the same client and area URI.
 */
package no.qualaza.foglight.lighthouse;

import android.net.Uri;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import no.qualaza.foglight.common.LighthouseUrlGenerator;
import no.qualaza.foglight.data.AreaListMetaData;
import no.qualaza.foglight.data.AreaMetaData;
import no.qualaza.foglight.data.BulkServerProxy;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.net.ContentReceiver;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidLightHouseProxy implements ServerProxy, BulkServerProxy {
	private static final Logger log = LoggerFactory.getLogger(AndroidLightHouseProxy.class);
	private URI baseUri;
	private URI areaUri;
	private URI areaListUri;
	private URI indexUri;
	private URI municipalityUri;
	private DefaultHttpClient client;
	private final LighthouseUrlGenerator lighthouseUrlGenerator;

	public AndroidLightHouseProxy(Uri url, boolean isV2) {
		try {
			this.baseUri = new URI(url.toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Invalid URI", e);
		}
		lighthouseUrlGenerator = new LighthouseUrlGenerator(baseUri, isV2);
		
		if (isV2) {
			areaUri = baseUri.resolve("v2/area/");
			areaListUri = baseUri.resolve("v2/arealist/");
			indexUri = baseUri.resolve("v2/index/");
			// No trailing slash, because the municipality URI is requested as it is and is never
			// resolved further in this class.
			municipalityUri = baseUri.resolve("v2/municipality");
		}
		else {
			areaUri = baseUri.resolve("area/");
			areaListUri = baseUri.resolve("arealist/");
			indexUri = baseUri.resolve("index/");
			municipalityUri = baseUri.resolve("municipality");
		}

		HttpParams params = new BasicHttpParams();

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// A thread-safe manager lets this one client serve concurrent calls, including bulk
		// downloads made through BulkServerProxyImpl.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		client = new DefaultHttpClient(cm, params);
		client.addResponseInterceptor(new DecompressingResponseInterceptor());
	}

	@Override
	public AreaMetaData getArea(int areaId, String hash) throws IOException {
		URI uri = getAreaUri(areaId);
		return new AreaMetaData(areaId, download(uri, hash));
	}

	@Override
	public AreaListMetaData getAreaList(Road road, String hash) throws IOException {
		URI uri = getAreaListUri(road);
		return new AreaListMetaData(road, download(uri, hash));
	}
	
	@Override
	public MetaData getIndex() throws IOException {
		return download(indexUri, null);
	}

	@Override
	public MetaData getIndex(int countyId) throws IOException {
		return download(getIndexForCountyUri(countyId), null);
	}

	@Override
	public MetaData getMunicipalityCatalog(String hash) throws IOException {
		return download(municipalityUri, hash);
	}

	@Override
	public MetaData getAreaForRoadRef(RoadRef roadRef) throws IOException {
		return download(lighthouseUrlGenerator.getSearchUri(roadRef), null);
	}

	private MetaData download(URI uri, String hash) throws IOException {
		log.debug("Downloading {}", uri.getPath());
		HttpGet get = new HttpGet(uri);
		get.addHeader("Accept-Encoding", "gzip, deflate");
		// The same Accept value is sent in both v1 and v2 URL modes.
		get.addHeader("Accept", "application/json; lighthouse=2");
		get.addHeader("User-Agent", "Foglight/0.8");

		// A null hash, as used for the index and search requests, sends no conditional header, so
		// the server cannot answer 304.
		if (hash != null) {
			get.addHeader("If-None-Match", hash);
		}
		ResponseHandler<MetaData> decompressor = new LightHouseResponseHandler();
		return client.execute(get, decompressor); 
	}

	private URI getAreaUri(int areaId) {
		return areaUri.resolve(Integer.toString(areaId));
	}

	private URI getAreaListUri(Road road) {
		// The parts are joined with no separator; category E, status V and number 6 give EV6.
		String roadId = String.format("%1$s%2$s%3$s", road.getCategory(), road.getStatus(), road.getRoadNumber());
		return areaListUri.resolve(roadId);
	}

	private URI getIndexForCountyUri(int countyId) {
		return indexUri.resolve(Integer.toString(countyId));
	}

	@Override
	public void downloadAreaBulk(List<AreaDescription> areas, ContentReceiver callback) throws IOException {
		// A new BulkServerProxyImpl is made on each call; it shares the client, and it posts to
		// the area endpoint itself.
		BulkServerProxyImpl bs = new BulkServerProxyImpl(areaUri.toString(), client);
		bs.downloadAreaBulk(areas, callback);
	}

}
