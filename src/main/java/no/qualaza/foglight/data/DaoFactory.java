/*
 * Assembles data access objects over a web cache, choosing the V1 or V2 Jackson parser from one
 * flag. The online variant wires an indexed cache, a download queue ordered by the driving state
 * and a background cacher into a CachedLighthouseDao. The offline variant uses only the cache and
 * the parser.
 */
package no.qualaza.foglight.data;

import no.qualaza.foglight.cache.IndexedCache;
import no.qualaza.foglight.cache.web.WebCache;
import no.qualaza.foglight.common.WebTimeService;
import no.qualaza.foglight.tracking.DrivingState;

/**
 * Factory for DAO instances.
 *
 */
public final class DaoFactory {

    private DaoFactory() {
    }

    public static Dao createOnlineDao(ServerProxy serverProxy, WebCache webCache, DrivingState drivingState, boolean useV2) {
        final Parser parser = getParser(useV2);
        final WebTimeService ts = new WebTimeService();
        final IndexedCache cache = new IndexedCache(webCache, ts, parser, useV2);

        final DownloadQueueImpl downloadQueue = new DownloadQueueImpl(new DownloadItemComparator(drivingState));
        final ThreadedBackgroundCacher backGroundCacher =
                new ThreadedBackgroundCacher(serverProxy, cache, downloadQueue);
        // Each call builds its own cache, queue and cacher. The cacher is started and registered
        // as an observer of drivingState before the DAO is returned.
        backGroundCacher.start();
        drivingState.addObserver(backGroundCacher);

        return new CachedLighthouseDao(cache, parser, backGroundCacher, ts, serverProxy);
    }

    public static Dao createOfflineDao(WebCache webCache, boolean useV2) {
        final Parser parser = getParser(useV2);
        final WebTimeService ts = new WebTimeService();
        final IndexedCache cache = new IndexedCache(webCache, ts, parser, useV2);

        return new OfflineLighthouseDao(cache, parser);
    }

    private static Parser getParser(boolean useV2) {
        if (useV2) {
            return new JacksonParserV2();
        } else {
            return new JacksonParser();
        }
    }
}
