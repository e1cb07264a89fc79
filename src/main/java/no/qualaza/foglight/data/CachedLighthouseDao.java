/*
 * Answers area, area-list and municipality-catalog requests from the cache without waiting on
 * downloads. When an entry is missing or past its expiry, it queues a background download and
 * returns what is cached now, or null. WebTimeService decides expiry and Parser turns cached data
 * into domain objects. ServerProxy is called directly only to look up an area for a road reference
 * that isn't cached. The last successfully parsed area list is remembered together with its road.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.qualaza.foglight.cache.Cache;
import no.qualaza.foglight.common.WebTimeService;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.MunicipalityCatalog;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO that will read from the cache and update the cache by initiating
 * downloads.
 */
public class CachedLighthouseDao implements OnlineDao {
    private static final Logger log = LoggerFactory.getLogger(CachedLighthouseDao.class);

    private final Cache cache;
    private final Parser parser;
    private final BackgroundCacher backgroundCacher;
    private final WebTimeService ts;
    private final ServerProxy proxy;
    /**
     * A one-entry memo of the last parsed area list. A repeat call for an equal road returns it
     * without reading the cache or checking expiry, so an expired list isn't requeued while the
     * road stays the same.
     */
    private Road savedRoad;
    private List<AreaDescription> savedAreaList;

    public CachedLighthouseDao(Cache cache, Parser parser, BackgroundCacher backgroundCacher, WebTimeService ts, ServerProxy proxy) {
        this.cache = cache;
        this.parser = parser;
        this.backgroundCacher = backgroundCacher;
        this.ts = ts;
        this.proxy = proxy;
    }

    @Override
    public Area getArea(int id) throws IOException {
        AreaMetaData md = cache.getArea(id, null);
        // A missing entry, or one with no data such as a NotFound record, queues an Immediate
        // download without a hash and returns null.
        if (md == null || md.getData() == null) {
            // Queue with high priority
            backgroundCacher.queueArea(id, null, DownloadPriority.Immediate);
        } else {
            // The expired entry is requeued with its etag as the hash, yet its current data is
            // still parsed and returned at once.
            if (ts.hasExpired(md.getExpires())) {
                // Expired: refresh with high priority
                backgroundCacher.queueArea(md.getId(), md.getEtag(), DownloadPriority.Immediate);
            }
            // Entries with any other status yield null. A parse failure is logged and also yields
            // null.
            if (md.getStatus() == DownloadStatus.OK) {
                try {
                    return parser.parseArea(md.getData());
                } catch (ParserException e) {
                    log.warn("Parsing of area failed", e);
                }
            }
        }
        return null;
    }

    @Override
    public DateTime getRefreshedTime(int id) throws IOException {
        AreaMetaData md = cache.getArea(id, null);
        return md == null ? null :md.getDateTime();
    }

    @Override
    public List<AreaDescription> getAreaList(Road road) throws IOException {
        if (road.equals(savedRoad)) {
            return savedAreaList;
        }

        AreaListMetaData amd = cache.getAreaList(road, null);
        // Follows the same flow as getArea but at Urgent priority. The memo is updated only after
        // a successful parse, so a failure never replaces the last good list.
        if (amd == null || amd.getData() == null) {
            // Queue with urgent priority
            backgroundCacher.queueAreaList(road, null, DownloadPriority.Urgent);
        } else {
            if (ts.hasExpired(amd.getExpires())) {
                // Expired: refresh with urgent priority
                backgroundCacher.queueAreaList(road, amd.getEtag(), DownloadPriority.Urgent);
            }
            if (amd.getStatus() == DownloadStatus.OK) {
                try {
                    List<AreaDescription> areaDescriptions = parser.parseAreaList(amd.getData());
                    savedAreaList = areaDescriptions;
                    savedRoad = road;
                    return areaDescriptions;
                } catch (ParserException e) {
                    log.warn("Parsing of arealist failed", e);
                }
            }
        }
        return null;
    }

    @Override
    public void refreshAreas(List<Integer> areaIds) throws IOException {
        // Collects areas with no data or with an expired entry, keeping the etag of expired ones,
        // and queues them as one Normal-priority batch. Example: five ids of which two are fresh
        // give three queued areas and a log line reporting two filtered.
        List<AreaDescription> unfresh = new ArrayList<>();
        for (int id : areaIds) {
            AreaMetaData amd = cache.getArea(id, null);
            if (amd == null || amd.getData() == null) {
                unfresh.add(new AreaDescription(id, null));
            } else {
                if (ts.hasExpired(amd.getExpires())) {
                    // Queue (normal prio)
                    unfresh.add(new AreaDescription(amd.getId(), amd.getEtag()));
                }
            }
        }
        if (unfresh.size() > 0) {
            log.debug("Filtered {} areas before queuing", areaIds.size() - unfresh.size());
            backgroundCacher.queueAreas(unfresh, DownloadPriority.Normal);
        } else {
            log.debug("All requested areas are fresh");
        }
    }

    @Override
    public boolean hasChanged(int id, String areaHash) throws IOException {
        // Only the cached etag is compared, so an area absent from the cache counts as changed.
        // Expiry isn't checked and nothing is queued.
        if (areaHash == null) {
            throw new IllegalArgumentException("areaHash can not be null");
        }

        AreaMetaData amd = cache.getArea(id, null);
        if (amd == null) {
            return true;
        }
        final String cachedHash = amd.getEtag();
        if (!areaHash.equals(cachedHash)) {
            log.debug("Newer version available {} => {}", areaHash, cachedHash);
            return true;
        }
        return false;
    }

    @Override
    public MunicipalityCatalog getMunicipalityCatalog() throws IOException {
        MetaData md = cache.getMunicipalityCatalog(null);
        // Only a missing entry triggers an Immediate download. An expired catalog is refreshed at
        // Normal priority, and the stale one is still returned.
        if (md == null) {
            // Queue with high priority
            backgroundCacher.queueMunicipalityList(null, DownloadPriority.Immediate);
        } else {
            if (ts.hasExpired(md.getExpires())) {
                // Queue with normal priority
                backgroundCacher.queueMunicipalityList(md.getEtag(), DownloadPriority.Normal);
            }
            if (md.getStatus() == DownloadStatus.OK) {
                try {
                    return parser.parseMunicipalityCatalog(md.getData());
                } catch (ParserException e) {
                    log.warn("Parsing of municipalityCatalog failed", e);
                }
            }
        }
        return null;
    }

    @Override
    public Area getAreaForRoadRef(RoadRef roadRef) throws IOException {
        // A miss goes to the server synchronously: a search names the area, and that area's
        // metadata is then fetched and parsed. Nothing fetched here is written to the cache.
        MetaData md = cache.getAreaForRoadRef(roadRef);
        if (md == null) {
            log.debug("Area for {} not in cache, asking server", roadRef);
            md = getAreaMetaDataFromSearch(roadRef);
        }
        log.debug("{} is in area {}", roadRef, md.getData());
        try {
            return parser.parseArea(md.getData());
        } catch (ParserException e) {
            log.error("Unable to parse area for roadref {}", roadRef, e);
        }
        return null;
    }

    private MetaData getAreaMetaDataFromSearch(RoadRef roadRef) throws IOException {
        // The first search hit is used, and an empty hit list makes get(0) throw
        // IndexOutOfBoundsException. If the search can't be parsed, the search metadata itself is
        // returned for the caller to parse as an area.
        MetaData md = proxy.getAreaForRoadRef(roadRef);
        try {
            List<AreaDescription> descriptions = parser.parseSearch(md.getData());
            md = proxy.getArea(descriptions.get(0).getId(), null);
        } catch (ParserException e) {
            e.printStackTrace();
        }
        return md;
    }

    BackgroundCacher getBackgroundCacher() {
        return backgroundCacher;
    }

    public Cache getCache() {
        return cache;
    }
}
