/*
 * A queued job that downloads one area by id, sending its known hash, and writes the outcome into
 * the cache. Equality covers id, hash and priority, so two tasks are equal only when all three
 * match.
 */
package no.qualaza.foglight.data;

import java.io.IOException;

import no.qualaza.foglight.cache.Cache;

class AreaCacheTask extends CacheTask {
    private final int id;
    private final String hash;

    public AreaCacheTask(int id, String hash, DownloadPriority priority) {
        this(id, hash, priority, false);
    }

    public AreaCacheTask(int id, String hash, DownloadPriority priority, boolean requeueOnFailure) {
        super(priority, requeueOnFailure);
        this.id = id;
        this.hash = hash;
    }

    @Override
    public void execute(ServerProxy proxy, Cache cache) throws IOException {
        MetaData md = proxy.getArea(this.id, hash);
        // OK stores the new data and etag. NotFound records an entry with no data, so the area is
        // cached as absent. NotModified only extends the expiry of the cached entry. Any other
        // status, such as Unknown, throws.
        switch (md.getStatus()) {
            case OK:
                cache.cacheArea(this.id, md.getEtag(), md.getExpires(), md.getData(), DownloadStatus.OK);
                break;
            case NotFound:
                cache.cacheArea(this.id, null, md.getExpires(), null, DownloadStatus.NotFound);
                break;
            case NotModified:
                cache.updateAreaExpires(this.id, md.getExpires());
                break;
            default:
                throw new IllegalArgumentException("Unhandled status");
        }
    }

    public int getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public boolean equals(Object o2) {
        if (this == o2) return true;
        if (o2 == null || getClass() != o2.getClass()) return false;

        AreaCacheTask o = (AreaCacheTask) o2;

        if (this.id != o.id) return false;
        //noinspection RedundantIfStatement
        if (this.hash != null ? !hash.equals(o.hash) : o.hash != null) return false;
        if (this.getPriority() != o.getPriority()) return false;

        return true;
    }

    /**
     * Priority is left out of the hash. This still agrees with equals, because equal tasks share
     * id and hash.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (hash != null ? hash.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return id + "";
    }

}
