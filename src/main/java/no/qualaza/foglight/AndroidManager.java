/*
 * Wires together the parser, driving state, SQLite-backed web cache, indexed cache and data access
 * object that make up a Manager, choosing between offline and online setups from Config flags.
 * Construction order matters: each create method reads fields assigned before it, and the online
 * branch builds the server proxy, then the background downloader, then the DAO that uses both.
 * Offline managers keep a null proxy and downloader, which the getters return as they are. dispose
 * releases only components that implement Disposable.
 */
package no.qualaza.foglight;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import no.qualaza.foglight.cache.Cache;
import no.qualaza.foglight.cache.IndexedCache;
import no.qualaza.foglight.cache.web.AndroidSqliteWebCache;
import no.qualaza.foglight.cache.web.GZip;
import no.qualaza.foglight.cache.web.WebCache;
import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.common.LocalTimeService;
import no.qualaza.foglight.common.WebTimeService;
import no.qualaza.foglight.data.BackgroundCacher;
import no.qualaza.foglight.data.CachedLighthouseDao;
import no.qualaza.foglight.data.Dao;
import no.qualaza.foglight.data.DownloadItemComparator;
import no.qualaza.foglight.data.DownloadQueueImpl;
import no.qualaza.foglight.data.JacksonParser;
import no.qualaza.foglight.data.JacksonParserV2;
import no.qualaza.foglight.data.OfflineLighthouseDao;
import no.qualaza.foglight.data.Parser;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.data.ThreadedBackgroundCacher;
import no.qualaza.foglight.lighthouse.AndroidLightHouseProxy;
import no.qualaza.foglight.tracking.DrivingState;
import no.qualaza.foglight.tracking.DrivingStateImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entrypoint to the whole system on Android.
 *
 * An online Manager talks to a server implementing the LightHouse REST interface, configured by URL.
 *
 * An offline Manager works only from a local database.
 */
public final class AndroidManager implements ResourceManager {

    private static final Logger log = LoggerFactory.getLogger(AndroidManager.class);

    private final Config mConfig;
    private final DrivingState mDrivingState;

    private final Parser mParser;
    private final WebCache mWebCache;
    private final Cache mCache;
    private final ServerProxy mProxy;
    private final BackgroundCacher mBackgroundCacher;
    private final Dao mDao;

    public static AndroidManager create(Config config) throws IOException, URISyntaxException {
        return new AndroidManager(config);
    }

    /**
     * Internal constructor for a Manager
     *
     * @param config The configuration of this Manager
     */
    private AndroidManager(Config config) throws IOException, URISyntaxException {
        this.mConfig = config;

        LocalTimeService localTimeService = new LocalTimeService();
        WebTimeService webTimeService = new WebTimeService();

        // USE_V2 is read separately to select the V2 variant of the parser, web cache, cache,
        // proxy and online DAO.
        mParser = createParser(mConfig.getBoolean(Config.USE_V2));
        mDrivingState = new DrivingStateImpl(localTimeService);
        mWebCache = createWebCache();

        // Must follow createParser and createWebCache, because createCache passes mWebCache and
        // mParser, which would still be null otherwise.
        mCache = createCache(webTimeService, mConfig.getBoolean(Config.USE_V2));

        if (mConfig.getBoolean(Config.NETWORK_OFFLINE)) {
            log.debug("Creating offline Manager");
            mProxy = null;
            mBackgroundCacher = null;
            mDao = createOfflineDao();
        } else {
            log.debug("Creating online Manager");
            // Order inside this branch is required: createDownloader passes mProxy, and
            // createOnlineDao passes both mProxy and mBackgroundCacher.
            mProxy = createServerProxy();
            mBackgroundCacher = createDownloader();
            mDao = createOnlineDao(webTimeService, mConfig.getBoolean(Config.USE_V2));
        }

    }

    private Parser createParser(boolean use2) {
        if (use2) {
            return new JacksonParserV2();
        } else {
            return new JacksonParser();
        }
    }

    private ServerProxy createServerProxy() throws URISyntaxException {
        Object server = mConfig.get(Config.NETWORK_SERVERS);
        log.debug("Server URLs: {}", server);
        // Only the first URL of a String[] is used
        if (server instanceof String) {
            return new AndroidLightHouseProxy(Uri.parse((String) server), mConfig.getBoolean(Config.USE_V2));
        } else if (server instanceof String[]) {
            // An empty array fails on index 0 with ArrayIndexOutOfBoundsException; null matches
            // neither instanceof test and reaches the exception below.
            return new AndroidLightHouseProxy(Uri.parse(((String[])server)[0]), mConfig.getBoolean(Config.USE_V2));
        } else {
            throw new IllegalArgumentException("Invalid URL config");
        }
    }

    private Dao createOfflineDao() throws IOException {
        return new OfflineLighthouseDao(mCache, mParser);
    }

    private Dao createOnlineDao(WebTimeService timeService, boolean use2) throws IOException {
        // Builds a fresh parser of the requested version instead of reusing mParser, so the online
        // DAO and the cache hold separate parser instances.
        Parser parser = createParser(use2);
        return new CachedLighthouseDao(mCache, parser, mBackgroundCacher, timeService, this.mProxy);
    }

    private Cache createCache(WebTimeService timeService, boolean use2) throws IOException {
        return new IndexedCache(mWebCache, timeService, mParser, use2);
    }

    private WebCache createWebCache() {
        GZip compressor = new GZip();

        File cacheFile;
        // Only a file-backed cache is accepted, so an in-memory request fails before the file
        // setting is read.
        if (mConfig.getBoolean(Config.CACHE_MEMORY)) {
            throw new UnsupportedOperationException("Memory cache not supported on Android");
        }

        // CACHE_FILE may be a File or a path String; any other value, null included, throws below.
        Object file = mConfig.get(Config.CACHE_FILE);
        if (file instanceof File) {
            cacheFile = (File) file;
        } else if (file instanceof String) {
            cacheFile = new File(mConfig.getString(Config.CACHE_FILE));
        } else {
            throw new IllegalArgumentException("Unable to interpet CACHE_FILE property, should be String or File");
        }

        return new AndroidSqliteWebCache(cacheFile, compressor, mConfig.getBoolean(Config.USE_V2));
    }

    private BackgroundCacher createDownloader() {
        DownloadItemComparator comparator = new DownloadItemComparator(mDrivingState);
        DownloadQueueImpl queue = new DownloadQueueImpl(comparator);
        ThreadedBackgroundCacher cacher = new ThreadedBackgroundCacher(this.mProxy, this.mCache, queue);
        // The cacher is registered with the driving state and started here, inside the
        // constructor, so it is already started when create returns.
        this.mDrivingState.addObserver(cacher);
        cacher.start();
        return cacher;
    }

    @Override
    public Config getConfig() {
        return this.mConfig;
    }

    @Override
    public Dao getDao() {
        return this.mDao;
    }

    @Override
    public ServerProxy getServerProxy() {
        return this.mProxy;
    }

    @Override
    public DrivingState getDrivingState() {
        return this.mDrivingState;
    }

    public Parser getParser() {
        return this.mParser;
    }

    public BackgroundCacher getDownloader() {
        return this.mBackgroundCacher;
    }

    /**
     * Dispose the Manager, disposing the web cache and the background cacher where they support it.
     */
    @Override
    public void dispose() {
        // Components not implementing Disposable are left alone; in an offline manager
        // mBackgroundCacher is null, so instanceof is false and that step is skipped.
        if (this.mWebCache instanceof Disposable) {
            log.debug("WebCache implements Disposable, disposing it");
            ((Disposable)this.mWebCache).dispose();
        }
        if (this.mBackgroundCacher instanceof Disposable) {
            log.debug("BackgroundCacher implements Disposable, disposing it");
            ((Disposable)this.mBackgroundCacher).dispose();
        }
    }

}
