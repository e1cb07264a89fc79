/*
 * Refreshes cached area data for one county. It downloads the county index and parses it into area
 * descriptions, then keeps the areas the DAO reports as changed. These are downloaded in batches
 * of at most 50, and the Reciever writes each result into the DAO's cache. It needs a
 * CachedLighthouseDao, checked at construction, and a LightHouseServerProxy, which is cast at
 * download time.
 */
package no.qualaza.foglight.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.qualaza.foglight.ResourceManager;
import no.qualaza.foglight.cache.Cache;
import no.qualaza.foglight.data.AreaMetaData;
import no.qualaza.foglight.data.CachedLighthouseDao;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.JacksonParser;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.data.ParserException;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.lighthouse.LightHouseServerProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkDownloader {
    private static final Logger log = LoggerFactory.getLogger(BulkDownloader.class);
    private final CachedLighthouseDao dao;
    private final Cache cache;
    private final ServerProxy proxy;
    private final JacksonParser parser;

    public BulkDownloader(ResourceManager rm){
        // The cache comes from the caching DAO, so any other DAO type is refused here rather than
        // failing later.
        if( !(rm.getDao() instanceof  CachedLighthouseDao) ) throw new IllegalStateException("BulkDownloader can't be used in offline mode");
        this.dao = (CachedLighthouseDao) rm.getDao();
        this.cache = this.dao.getCache();
        this.proxy = rm.getServerProxy();
        this.parser = new JacksonParser();
    }

    public void refreshCounty(int countyId) throws IOException, ParserException {
        MetaData indexMeta = proxy.getIndex(countyId);
        // A non-OK index status stops the refresh before anything is compared or cached.
        if( indexMeta.getStatus() != DownloadStatus.OK ) throw new IOException("Unable to download index");
        List<AreaDescription> areas = parser.parseIndex(indexMeta.getData());
        Reciever reciever = new Reciever(cache);
        List<AreaDescription> areasToDownload = new ArrayList<AreaDescription>();
        for(AreaDescription area: areas){
            if( dao.hasChanged(area.getId(), area.getHash()) ){
                // Only the id is passed on to the download; the hash is set to null.
                areasToDownload.add(new AreaDescription(area.getId(), null));
            }
        }
        if( areasToDownload.size() > 0 ){
            log.info("Refreshing {} areas for county {}", areasToDownload.size(), countyId);
            List<AreaDescription> bulk = new ArrayList<AreaDescription>();
            for( AreaDescription ad: areasToDownload ){
                bulk.add(ad);
                // Sends a batch once it reaches 50; for 120 changed areas this gives 50, 50, and
                // then 20 in the trailing block. The same list object is cleared and reused after
                // each call.
                if( bulk.size() >= 50 ){
                    log.debug("Downloading {} areas", bulk.size());
                    ((LightHouseServerProxy)proxy).downloadAreaBulk(bulk, reciever);
                    bulk.clear();
                }
            }
            // Sends the leftover areas that did not fill a batch of 50.
            if( bulk.size() > 0 ){
                log.debug("Downloading {} areas", bulk.size());
                ((LightHouseServerProxy)proxy).downloadAreaBulk(bulk, reciever);

            }
        } else {
            log.info("No areas to refresh for county {}", countyId);
        }
    }

    /**
     * Turns each downloaded area result into a cache write that matches its status.
     */
    private static class Reciever implements ContentReceiver {

        private final Cache cache;

        private Reciever(Cache cache) {
            this.cache = cache;
        }

        @Override
        public void receive(AreaMetaData result) throws IOException {
            int areaId = result.getId();
            switch (result.getStatus()) {
                case OK:
                    // A fresh download stores its etag, expiry and data.
                    cache.cacheArea(areaId, result.getEtag(), result.getExpires(), result.getData(), DownloadStatus.OK);
                    break;
                case NotFound:
                    // A missing area is still cached, with no etag or data, so its NotFound status
                    // and expiry are recorded.
                    cache.cacheArea(areaId, null, result.getExpires(), null, DownloadStatus.NotFound);
                    break;
                case NotModified:
                    // Unchanged content only gets its expiry extended; the stored data stays as it
                    // is.
                    cache.updateAreaExpires(areaId, result.getExpires());
                    break;
                default:
                    // Any other status throws, and this ends the receive call with an exception.
                    throw new IllegalArgumentException("Unhandled status");
            }

        }
    }
}
