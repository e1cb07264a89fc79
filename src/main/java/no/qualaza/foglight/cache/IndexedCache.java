/*
 * Reads and stores areas, area lists, the municipality catalog and index data through a web cache
 * keyed by path-like strings, whose prefixes change under the v2 flag. Areas are also held in an
 * in-memory map from id to metadata. Reading an area fills that map, caching an area replaces the
 * entry, and an expiry update changes the held entry in place. Caching an area with OK status
 * parses it and updates its curves in the web cache, while any other status deletes those curves.
 * Every method that touches the map is synchronized on the instance.
 */
package no.qualaza.foglight.cache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import no.qualaza.foglight.cache.web.WebCache;
import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.common.WebTimeService;
import no.qualaza.foglight.data.AreaListMetaData;
import no.qualaza.foglight.data.AreaMetaData;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.data.Parser;
import no.qualaza.foglight.data.ParserException;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexedCache implements Cache, Disposable {

    private final static Logger log = LoggerFactory.getLogger(IndexedCache.class);
    /**
     * Nothing in this class ever removes entries, so once an id is present getArea serves it from
     * memory and never rereads the web cache.
     */
    private final Map<Integer, AreaMetaData> index = new HashMap<>();
    private final WebCache webCache;
    private final WebTimeService webTimeService;
    private final Parser parser;
    private final String areaUrl;
    private final String areaListUrl;
    private final String indexUrl;
    private final String municipalityUrl;

    /**
     * All three dependencies are required. The v2 flag only selects which key prefixes are used.
     */
    public IndexedCache(WebCache webCache, WebTimeService webTimeService, Parser parser, boolean v2) {
        if (webCache == null) {
            throw new IllegalArgumentException("webCache can not be null");
        }
        if (webTimeService == null) {
            throw new IllegalArgumentException("webTimeService can not be null");
        }
        if (parser == null) {
            throw new IllegalArgumentException("parser can not be null");
        }
        this.webCache = webCache;
        this.webTimeService = webTimeService;
        this.parser = parser;
        if (v2) {
            areaUrl = "\\v2\\area\\";
            areaListUrl = "\\v2\\arealist\\";
            indexUrl = "\\v2\\index\\";
            municipalityUrl = "\\v2\\municipality";
        } else {
            areaUrl = "\\area\\";
            areaListUrl = "\\arealist\\";
            indexUrl = "\\index\\";
            municipalityUrl = "\\municipality";
        }
    }

    @Override
    public synchronized AreaMetaData getArea(int areaId, String etag) throws IOException {
        // The etag argument is ignored, and a held entry is returned whether or not it has
        // expired.
        if (index.containsKey(areaId)) {
            return index.get(areaId);
        }
        // A null result means the area is not cached, and then nothing is added to the map.
        MetaData metaData = webCache.getContent(areaUrl + areaId);
        if (metaData != null) {
            AreaMetaData area = new AreaMetaData(areaId);
            area.setData(metaData.getData());
            area.setExpires(metaData.getExpires());
            area.setEtag(metaData.getEtag());
            area.setStatus(metaData.getStatus());
            area.setDateTime(metaData.getDateTime());
            updateIndex(area);
            return area;
        } else {
            return null;
        }
    }

    @Override
    public synchronized MetaData getAreaForRoadRef(RoadRef roadRef) throws IOException {
        // The web cache resolves the reference to an area id. The lookup then goes through
        // getArea, so the in-memory map is used; the reentrant lock allows this nested
        // synchronized call.
        Integer areaId = webCache.getAreaForRoadRef(roadRef);
        if (areaId == null) {
            return null;
        } else {
            return getArea(areaId, null);
        }
    }

    @Override
    public synchronized AreaListMetaData getAreaList(Road road, String etag) throws IOException {
        // Area lists are not held in memory, so each call rereads the web cache and builds a new
        // object.
        MetaData metaData = webCache.getContent(buildAreaListUrlKey(road));
        if (metaData != null) {
            AreaListMetaData areaList = new AreaListMetaData(road);
            areaList.setData(metaData.getData());
            areaList.setExpires(metaData.getExpires());
            areaList.setEtag(metaData.getEtag());
            areaList.setStatus(metaData.getStatus());
            areaList.setDateTime(metaData.getDateTime());
            return areaList;
        } else {
            return null;
        }
    }

    @Override
    public synchronized MetaData getMunicipalityCatalog(String etag) throws IOException {

        MetaData metaData = webCache.getContent(buildMunicipalityUrlKey());
        if (metaData != null) {
            MetaData municipalityCatalog = new MetaData();
            municipalityCatalog.setDateTime(metaData.getDateTime());
            municipalityCatalog.setExpires(metaData.getExpires());
            municipalityCatalog.setEtag(metaData.getEtag());
            municipalityCatalog.setData(metaData.getData());
            municipalityCatalog.setStatus(metaData.getStatus());
            return municipalityCatalog;
        }
        return null;
    }

    @Override
    public synchronized void cacheArea(int areaId, String etag, DateTime expires, String data, DownloadStatus status) throws IOException {
        // The same timestamp is stored with the web cache entry and with the map entry.
        DateTime now = webTimeService.now();
        log.debug("Cache area {}", areaId);
        // Raw data is stored before parsing, so an area that cannot be parsed still keeps its
        // content and still gets a map entry.
        webCache.cache(areaUrl + areaId, data, expires, etag, status, now);

        if (status == DownloadStatus.OK) {
            try {
                Area a = parser.parseArea(data);
                webCache.updateCurves(a);
            } catch (ParserException pe) {
                log.warn("Unable to parse area");
            }
        } else {
            // A non-OK download leaves no curves behind for this area.
            webCache.deleteCurves(areaId);
        }
        // Replaces any held entry, so later getArea calls return this data without reading the web
        // cache.
        AreaMetaData area = new AreaMetaData(areaId);
        area.setExpires(expires);
        area.setEtag(etag);
        area.setStatus(status);
        area.setDateTime(now);
        area.setData(data);
        updateIndex(area);
    }

    @Override
    public synchronized void cacheAreaList(Road road, String etag, DateTime expires, String data, DownloadStatus status) throws IOException {
        DateTime now = webTimeService.now();
        webCache.cache(buildAreaListUrlKey(road), data, expires, etag, status, now);
    }

    @Override
    public synchronized void updateAreaExpires(int areaId, DateTime expires) throws IOException {
        DateTime now = webTimeService.now();
        // Uses the same key as cacheArea and getArea, which is areaUrl followed by the id.
        webCache.updateExpires(buildAreaUrlKey(areaId), expires, now);
        // Only an entry already in memory is adjusted. If none is held, the next getArea reads the
        // updated expiry from the web cache.
        if (index.containsKey(areaId)) {
            AreaMetaData metaData = index.get(areaId);
            metaData.setExpires(expires);
            metaData.setDateTime(now);
        }
    }

    @Override
    public synchronized void updateAreaListExpires(Road road, DateTime expires) throws IOException {
        DateTime now = webTimeService.now();
        webCache.updateExpires(buildAreaListUrlKey(road), expires, now);
    }

    private String buildAreaUrlKey(int areaId) {
        return areaUrl + areaId;
    }

    private String buildAreaListUrlKey(Road road) {
        return areaListUrl + buildRoadKey(road);
    }

    private String buildMunicipalityUrlKey() {
        return municipalityUrl;
    }

    private String buildRoadKey(Road road) {
        // Joins category, status and road number with no separator. For example, category E,
        // status V and number 6 give EV6.
        return String.format("%1$s%2$s%3$s", road.getCategory(), road.getStatus(), road.getRoadNumber());
    }

    private void updateIndex(AreaMetaData area) {
        index.put(area.getId(), area);
    }

    @Override
    public synchronized void cacheMunicipalityCatalog(String etag, DateTime expires, String data, DownloadStatus status) throws IOException {
        DateTime now = webTimeService.now();
        log.debug("Cache municipality catalog");
        webCache.cache(buildMunicipalityUrlKey(), data, expires, etag, status, now);
    }

    @Override
    public synchronized void updateMunicipalityCatalogExpires(DateTime expires) throws IOException {
        DateTime now = webTimeService.now();
        webCache.updateExpires(buildMunicipalityUrlKey(), expires, now);
    }

    @Override
    public void dispose() {
        // The web cache is released only if it is itself disposable. The in-memory map is left as
        // is.
        if (webCache instanceof Disposable) {
            ((Disposable)webCache).dispose();
        }
    }

    @Override
    public MetaData getIndex() throws IOException {
        // Index data bypasses the in-memory map and is read from the web cache on every call.
        return webCache.getContent(indexUrl);
    }

    @Override
    public MetaData getIndex(int areaId) throws IOException {
        // Appends the area id to the index prefix to form the key for a single area's index.
        return webCache.getContent(indexUrl + areaId);
    }
}
