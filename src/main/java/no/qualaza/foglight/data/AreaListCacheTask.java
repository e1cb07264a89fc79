/*
 * A queued job that downloads the list of areas along one road, passing its known hash, and stores
 * the outcome in the cache. Unlike area tasks, equality and hashing depend on the road alone. Two
 * tasks for the same road are therefore equal whatever their hash or priority.
 */
package no.qualaza.foglight.data;

import java.io.IOException;

import no.qualaza.foglight.cache.Cache;
import no.qualaza.foglight.domain.Road;

class AreaListCacheTask extends CacheTask {
    private Road road;
    private String hash;

    public AreaListCacheTask(Road road, String hash, DownloadPriority priority) {
        this(road, hash, priority, false);
    }
    
    public AreaListCacheTask(Road road, String hash, DownloadPriority priority, boolean requeueOnFailure) {
        super(priority, requeueOnFailure);
        this.road = road;
        this.hash = hash;
    }

    @Override
    public void execute(ServerProxy proxy, Cache cache) throws IOException {
        MetaData md = proxy.getAreaList(road, hash);
        // OK caches the data and etag, NotFound caches an entry with no data, and NotModified only
        // refreshes the expiry. Anything else throws.
        switch (md.getStatus()) {
            case OK:
                cache.cacheAreaList(road, md.getEtag(), md.getExpires(), md.getData(), DownloadStatus.OK);
                break;
            case NotFound:
 	            cache.cacheAreaList(road, null, md.getExpires(), null, DownloadStatus.NotFound);
	            break;
            case NotModified:
                cache.updateAreaListExpires(road, md.getExpires());
                break;
            default:
                throw new IllegalArgumentException("Unhandled status");
        }
    }

    public final Road getRoad() {
        return road;
    }

    public final String getHash() {
        return hash;
    }

    @Override
    public boolean equals(Object o2) {
        if (this == o2) return true;
        if (o2 == null || getClass() != o2.getClass()) return false;

        AreaListCacheTask that = (AreaListCacheTask) o2;

        if (road != null ? !road.equals(that.road) : that.road != null) return false;

        return true;
    }

    /**
     * Requires a non-null road, as toString does; only equals tolerates null.
     */
    @Override
    public final int hashCode() {
        return road.hashCode();
    }

    @Override
    public final String toString() {
        return road.toString();
    }

}
