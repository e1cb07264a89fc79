/*
 * Fetches road data from a Lighthouse server over HTTP as JSON and wraps each reply in a metadata
 * object. The constructor fixes all endpoint URIs from the host and the API choice. Every
 * single-item fetch goes through download, which sends the shared headers plus an optional
 * If-None-Match etag and hands the reply to LightHouseResponseHandler. Bulk area downloads reuse
 * the same client and area base URI through BulkServerProxyImpl. The user agent is read once from
 * a classpath properties file when the class loads.
 */
package no.qualaza.foglight.lighthouse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Properties;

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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ServerProxy}.
 */
public class LightHouseServerProxy implements ServerProxy, BulkServerProxy {

    private static final Logger log = LoggerFactory.getLogger(LightHouseServerProxy.class);
    public static final String USER_AGENT;

    static {
        // Reads user-agent from foglight.properties next to this class; any failure while loading,
        // including a missing resource, is logged, and the fallback "Foglight/unknown" is used
        // instead.
        Properties bundle = new Properties();
        try {
            InputStream propstream = LightHouseServerProxy.class.getResourceAsStream("foglight.properties");
            bundle.load(propstream);
            propstream.close();
        } catch (Exception e) {
            log.warn("No foglight.properties found: {}", e.getMessage());
        }
        USER_AGENT = bundle.getProperty("user-agent", "Foglight/unknown");
    }

    // thread safe
    private URI baseUri;
    private final LighthouseUrlGenerator lighthouseUrlGenerator;

    private URI areaUri;
    private URI areaListUri;
    private URI indexUri;
    private URI municipalityUri;
    // thread safe
    private DefaultHttpClient client;

    public LightHouseServerProxy(String host, boolean useV2Api) throws URISyntaxException {
        baseUri = new URI(host);
        lighthouseUrlGenerator = new LighthouseUrlGenerator(baseUri, useV2Api);
        if (useV2Api) {
            areaUri = baseUri.resolve("v2/").resolve("area/");
            areaListUri = baseUri.resolve("v2/").resolve("arealist/");
            indexUri = baseUri.resolve("v2/").resolve("index/");
            municipalityUri = baseUri.resolve("v2/municipality");
        } else {
            areaUri = baseUri.resolve("area/");
            areaListUri = baseUri.resolve("arealist/");
            indexUri = baseUri.resolve("index/");
            municipalityUri = baseUri.resolve("municipality");
        }
        // A pooled thread-safe connection manager lets this one client serve both the single-item
        // downloads and the bulk helper that is handed the same client.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager());
        client.addResponseInterceptor(new DecompressingResponseInterceptor());
    }

    @Override
    public AreaMetaData getArea(int areaId, String etag) throws IOException {
        URI uri = getAreaUri(areaId);
        return new AreaMetaData(areaId, download(uri, etag));
    }

    @Override
    public AreaListMetaData getAreaList(Road road, String etag) throws IOException {
        URI uri = getAreaListUri(road);
        MetaData metaData = download(uri, etag);
        return new AreaListMetaData(road, metaData);
    }

    @Override
    public MetaData getIndex() throws IOException {
        // The full index and the county indexes are fetched without an etag, so these requests are
        // never conditional.
        return download(indexUri, null);
    }

    @Override
    public MetaData getIndex(int countyNo) throws IOException {
        URI uri = getIndexForCountyUri(countyNo);
        return download(uri, null);
    }

    @Override
    public MetaData getMunicipalityCatalog(String etag) throws IOException {
        URI uri = municipalityUri;
        return download(uri, etag);
    }

    @Override
    public MetaData getAreaForRoadRef(RoadRef roadRef) throws IOException {
        return download(lighthouseUrlGenerator.getSearchUri(roadRef), null);
    }

    @Override
    public void downloadAreaBulk(List<AreaDescription> areas, ContentReceiver receiver) throws IOException {
        new BulkServerProxyImpl(areaUri.toString(), client).downloadAreaBulk(areas, receiver);
    }

    private MetaData download(URI uri, String etag) throws IOException {
        log.debug("Downloading {}", uri.getPath());

        HttpGet get = new HttpGet(uri);
        // Asks for compressed bodies; the interceptor registered on the client in the constructor
        // processes each response.
        get.addHeader("Accept-Encoding", "gzip, deflate");
        get.addHeader("Accept", "application/json; lighthouse=2");
        get.addHeader("User-Agent", USER_AGENT);

        // With an etag, the request is conditional on the server's current version; what a
        // not-modified reply yields is decided by the handler.
        if (etag != null) {
            get.addHeader("If-None-Match", etag);
        }
        LightHouseResponseHandler handler = new LightHouseResponseHandler();

        // Passing a response handler lets HttpClient consume the response and release the
        // connection back to the pool once the handler returns.
        MetaData ret = client.execute(get, handler);

        return ret;
    }

    private URI getAreaUri(int areaId) {
        return areaUri.resolve(Integer.toString(areaId));
    }

    private URI getAreaListUri(Road road) {

        // Category, status and road number are joined with no separator and resolved under the
        // area-list URI; for example, parts A, B and 12 give arealist/AB12.
        String uriStr = String.format("%1$s%2$s%3$s", road.getCategory(), road.getStatus(),
                road.getRoadNumber());
        return areaListUri.resolve(uriStr);
    }

    private URI getIndexForCountyUri(int kommuneNo) {
        URI uri = indexUri.resolve(Integer.toString(kommuneNo));

        return uri;
    }
}
