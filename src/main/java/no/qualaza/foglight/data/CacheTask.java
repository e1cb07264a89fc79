/*
 * Base for queued download jobs. It holds the priority used for ordering and a requeueOnFailure
 * flag, and leaves execute to fetch through the proxy and write the result into the cache.
 */
package no.qualaza.foglight.data;

import java.io.IOException;

import no.qualaza.foglight.cache.Cache;

abstract class CacheTask {
    private DownloadPriority priority;
    private boolean requeueOnFailure;
    
    public DownloadPriority getPriority() {
        return priority;
    }
    
    public boolean getRequeueOnFailure() {
        return requeueOnFailure;
    }
    
    public CacheTask(DownloadPriority priority, boolean requeueOnFailure) {
        this.priority = priority;
        this.requeueOnFailure = requeueOnFailure;
    }

    public abstract void execute(ServerProxy proxy, Cache cache) throws IOException;
}
