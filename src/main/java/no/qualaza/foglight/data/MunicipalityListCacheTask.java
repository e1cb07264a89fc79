/*
 * Refreshes the cached municipality catalog by fetching it with the stored hash as the etag. A
 * full response replaces the cached entry, and a not-modified response only extends its expiry.
 */
package no.qualaza.foglight.data;

import java.io.IOException;

import no.qualaza.foglight.cache.Cache;

public class MunicipalityListCacheTask extends CacheTask {

    private final String hash;

    public MunicipalityListCacheTask(String hash, DownloadPriority downloadPriority, boolean reschedule) {
        super(downloadPriority, reschedule);
        this.hash = hash;
    }


    @Override
    public void execute(ServerProxy proxy, Cache cache) throws IOException {
        MetaData md = proxy.getMunicipalityCatalog(hash);
        switch (md.getStatus()) {
            case OK: cache.cacheMunicipalityCatalog(
                    md.getEtag(),
                    md.getExpires(),
                    md.getData(),
                    DownloadStatus.OK);
                break;
            case NotModified: cache.updateMunicipalityCatalogExpires(md.getExpires());
                break;
            // Any other status throws IllegalArgumentException; a null status makes the switch
            // throw NullPointerException first.
            default: throw new IllegalArgumentException("Unhandled status");
        }

    }
}
