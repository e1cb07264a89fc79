package no.qualaza.android.vegviseren.service;

import android.content.Context;

import java.io.File;

import no.qualaza.android.vegviseren.RoadNetType;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.foglight.AndroidConfig;
import no.qualaza.foglight.Config;

/**
 * Builds the tracker configuration from the settings: offline or online, and the old or the new
 * road net, each with its own cache file since their curve tables differ.
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    public static Config createConfig(Context context, Storage storage) {
        boolean useV2 = usesV2(storage);
        Config config = storage.isOffline() ? AndroidConfig.createOffline(context) : AndroidConfig.createDefault(context);
        config.set(Config.USE_V2, useV2);
        config.set(Config.CACHE_FILE, new File(context.getExternalFilesDir("vegnett"), useV2 ? "cache_v2.db" : "cache.db").toString());
        return config;
    }

    static boolean usesV2(Storage storage) {
        RoadNetType type = RoadNetType.fromString(storage.getRoadNetAndFormat());
        return type == RoadNetType.NEW_SYSTEM_LONG || type == RoadNetType.NEW_SYSTEM_SHORT;
    }
}
