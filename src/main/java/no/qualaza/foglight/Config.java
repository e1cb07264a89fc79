package no.qualaza.foglight;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration for Tracker Manager.
 */
public class Config {

    /**
     * File used to cache downloaded data (Dao cache). Value is either String filename or File.
     */
    public static final String CACHE_FILE = "cache.file";

    /**
     * Flag indicating that downloaded data should be cached in memory (Dao cache).
     */
    public static final String CACHE_MEMORY = "cache.memory";

    /**
     * Set to true to enable offline tracker.
     */
    public static final String NETWORK_OFFLINE = "net.offline";

    /**
     * URLs to data servers for Dao or tracker. String or String[].
     */
    public static final String NETWORK_SERVERS = "net.servers";
    
    /**
     * Set to true to enable V2 API for servers.
     */
    public static final String USE_V2 = "v2.enabled";

    private static final String MASTER_URI = "http://maps.example/";

    /**
     * JVM system property that, when set, replaces MASTER_URI as the default server.
     */
    public static final String SERVER_PROPERTY = "foglight.server";

    /**
     * Untyped property bag. The getters cast, so a value of the wrong type fails with
     * ClassCastException when read.
     */
    private final Map<String, Object> mProperties;
    
    
    public Config() {
        mProperties = new HashMap<String,Object>();
    }
        
    /**
     * Online, file-backed cache with the single default server.
     */
    public static Config createDefault(String cacheFile) {
        Config cfg = new Config();
        cfg.mProperties.put(CACHE_FILE, cacheFile);
        cfg.mProperties.put(NETWORK_SERVERS, new String[] {System.getProperty(SERVER_PROPERTY, MASTER_URI)});
        return cfg;
    }

    public static Config createDefault(File cacheFile) {
        return createDefault(cacheFile.getAbsolutePath());
    }
    
    /**
     * Manager checks CACHE_MEMORY before CACHE_FILE, so a file name is ignored when both are set.
     */
    public static Config createMemoryCache() {
        Config cfg = new Config();
        cfg.mProperties.put(CACHE_MEMORY, true);
        cfg.mProperties.put(NETWORK_SERVERS, new String[] {System.getProperty(SERVER_PROPERTY, MASTER_URI)});
        return cfg;
    }

    /**
     * No server list; Manager reads servers only when online.
     */
    public static Config createOffline(String cacheFile) {
        Config cfg = new Config();
        cfg.mProperties.put(CACHE_FILE, cacheFile);
        cfg.mProperties.put(NETWORK_OFFLINE, true);
        return cfg;
    }
    
        public static Config createOffline(File cacheFile) {
            return createOffline(cacheFile.getAbsolutePath());
    }

        public Object get(String key) {
        return mProperties.get(key);
    }

    public void set(String key, Object value) {
        mProperties.put(key, value);
    }
    
    /**
     * A missing key reads as false. A non-Boolean value throws ClassCastException, and a stored
     * null throws NullPointerException on unboxing.
     */
    public boolean getBoolean(String key) {
        if (mProperties.containsKey(key)) {
            return (Boolean)mProperties.get(key);
        } else {
            return false;
        }
    }

    /**
     * A missing key gives null. A File stored here would throw ClassCastException, so Manager
     * checks the type first.
     */
    public String getString(String key) {
        if (mProperties.containsKey(key)) {
            return (String)mProperties.get(key);
        } else {
            return null;
        }
    }

}
