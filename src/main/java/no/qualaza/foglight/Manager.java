/*
 * Builds and owns the shared resources described by a Config: an SQLite web cache, a driving state
 * on a local time service, and a dao. In online mode it also creates a server proxy and an online
 * dao that uses the proxy, cache and driving state; in offline mode the proxy is null and the dao
 * reads only the cache. Instances come from create, and dispose releases the dao and then the
 * cache when either implements Disposable.
 */
package no.qualaza.foglight;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;

import no.qualaza.foglight.cache.web.GZip;
import no.qualaza.foglight.cache.web.SqliteWebCache;
import no.qualaza.foglight.cache.web.WebCache;
import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.common.LocalTimeService;
import no.qualaza.foglight.data.Dao;
import no.qualaza.foglight.data.DaoFactory;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.lighthouse.LightHouseServerProxy;
import no.qualaza.foglight.tracking.DrivingState;
import no.qualaza.foglight.tracking.DrivingStateImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Manager implements ResourceManager {

    private final static Logger log = LoggerFactory.getLogger(Manager.class);

    public static ResourceManager create(Config config) throws IOException, URISyntaxException {
        return new Manager(config);
    }

    private final Config mConfig;
    private final WebCache mCache;
    private final DrivingState mDrivingState;
    private final ServerProxy mProxy;
    private final Dao mDao;

    private Manager(Config config) throws IOException, URISyntaxException {
        mConfig = config;
        LocalTimeService ts = new LocalTimeService();
        // The cache is created first because both dao factories take it.
        mCache = createWebCache();
        // Must exist before the online dao, which is given the driving state.
        mDrivingState = new DrivingStateImpl(ts);
        boolean useV2 = mConfig.getBoolean(Config.USE_V2);
        if (mConfig.getBoolean(Config.NETWORK_OFFLINE)) {
            log.debug("Creating offline Manager");
            // In offline mode getServerProxy therefore returns null.
            mProxy = null;
            mDao = DaoFactory.createOfflineDao(mCache, useV2);
        } else {
            log.debug("Creating online Manager");
            mProxy = createServerProxy(useV2);
            mDao = DaoFactory.createOnlineDao(mProxy, mCache, mDrivingState, useV2);
        }
    }

    private ServerProxy createServerProxy(boolean useV2) throws URISyntaxException {
        // NETWORK_SERVERS may be a single String or a String[]; the createDefault configs store a
        // one-element array.
        Object o = mConfig.get(Config.NETWORK_SERVERS);
        log.debug("Server URLs: {}", o);
        if (o instanceof String) {
            return new LightHouseServerProxy((String) o, useV2);
        } else if (o instanceof String[]) {
            // Only the first URL is used; an empty array throws ArrayIndexOutOfBoundsException.
            String[] urls = (String[]) o;
            // just one for now
            return new LightHouseServerProxy(urls[0], useV2);
        } else {
            // A missing key reads as null, which matches neither type and ends here.
            throw new IllegalArgumentException("Invalid URL config");
        }
    }

    private WebCache createWebCache() throws IOException {
        GZip gzip = new GZip();
        try {
            // The memory flag wins over CACHE_FILE; ":memory:" is SQLite's name for an in-memory
            // database.
            if (mConfig.getBoolean(Config.CACHE_MEMORY)) {
                return new SqliteWebCache(":memory:", gzip, mConfig.getBoolean(Config.USE_V2));
            } else {
                Object o = mConfig.get(Config.CACHE_FILE);
                String filename;
                // A File is turned into its absolute path; a missing or other-typed CACHE_FILE
                // throws IllegalArgumentException.
                if (o instanceof File) {
                    File f = (File) o;
                    filename = f.getAbsolutePath();
                } else if (o instanceof String) {
                    filename = mConfig.getString(Config.CACHE_FILE);
                } else {
                    throw new IllegalArgumentException("Unable to interpet CACHE_FILE property, should be String or File");
                }
                return new SqliteWebCache(filename, gzip, mConfig.getBoolean(Config.USE_V2));
            }
        } catch (SQLException ex) {
            // Wraps SQL failures so that callers deal only with IOException for cache setup.
            throw new IOException("Failed to create cache", ex);
        }
    }

    @Override
    public Config getConfig() {
        return mConfig;
    }

    @Override
    public Dao getDao() {
        return mDao;
    }

    @Override
    public ServerProxy getServerProxy() {
        return mProxy;
    }

    @Override
    public DrivingState getDrivingState() {
        return mDrivingState;
    }

    @Override
    public void dispose() {
        // The dao is released before the cache it was built over.
        if (mDao instanceof Disposable) {
            log.debug("Dao implements Disposable, closing it");
            ((Disposable) mDao).dispose();
        }
        if (mCache instanceof Disposable) {
            log.debug("Cache implements Disposeable, closing it");
            ((Disposable) mCache).dispose();
        }
    }

}
