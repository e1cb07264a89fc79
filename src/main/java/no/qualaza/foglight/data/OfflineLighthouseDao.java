/*
 * Serves areas, area lists, the municipality catalog and road-ref lookups from the local Cache,
 * parsing the cached JSON with the given Parser. A lookup that misses the cache returns null.
 * getArea, getAreaList and getMunicipalityCatalog wrap parse failures in IOException, whereas
 * getAreaForRoadRef logs them and returns null.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.List;

import no.qualaza.foglight.cache.Cache;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.MunicipalityCatalog;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineLighthouseDao implements Dao {

    private static final Logger log = LoggerFactory.getLogger(OfflineLighthouseDao.class);

    private final Cache cache;
    private final Parser parser;

    /**
     * The parser must read the same area format the cache entries were stored in, because cached
     * content is parsed as stored.
     */
    public OfflineLighthouseDao(Cache cache, Parser parser) {
        this.cache = cache;
        this.parser = parser;
    }

    /**
     * Returns the cached area, but only if its cache entry has status OK.
     */
    @Override
    public Area getArea(int id) throws IOException {
        AreaMetaData md = cache.getArea(id, null);
        if (md != null) {
            String content = md.getData();
            if (md.getStatus() == DownloadStatus.OK) {
                try {
                    // ParserException is converted so callers only need to handle IOException.
                    return parser.parseArea(content);
                } catch (ParserException e) {
                    throw new IOException(e);
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached area list for the given road, as long as we're in offline mode
     */
    @Override
    public List<AreaDescription> getAreaList(Road road) throws IOException {
        // Unlike getArea, this does not check the entry's status; any cached list is parsed.
        AreaListMetaData md = cache.getAreaList(road, null);
        if (md != null) {
            String content = md.getData();
            try {
                return parser.parseAreaList(content);
            } catch (ParserException e) {
                throw new IOException(e);
            }
        }
        return null;
    }

    /**
     * Always returns the municipality catalog present in the cache.
     */
    @Override
    public MunicipalityCatalog getMunicipalityCatalog() throws IOException {
        log.debug("Loading municipality catalog from cache");
        MunicipalityCatalog catalog = null;
        // When the cache holds no catalog, a warning is logged and null is returned.
        MetaData md = cache.getMunicipalityCatalog(null);
        if (md != null) {
            String content = md.getData();
            try {
                catalog = parser.parseMunicipalityCatalog(content);
            } catch (ParserException e) {
                throw new IOException(e);
            }
        } else {
            log.warn("Municipality catalog not found in cache");
        }
        return catalog;
    }

    /**
     * When offline, we don't want to return areas we don't have cached.
     */
    @Override
    public Area getAreaForRoadRef(RoadRef ref) throws IOException {
        MetaData md = cache.getAreaForRoadRef(ref);
        if (md == null) {
            log.debug("Area for {} not in cache, giving up in offline mode", ref);
            return null;
        }
        log.debug("{} is in area {}", ref, md);
        Area area = null;
        try {
            area = parser.parseArea(md.getData());
        } catch (ParserException e) {
            log.error("Unable to parse area for roadref {}", ref, e);
        }
        return area;
    }
}
