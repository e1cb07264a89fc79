/*
 * Chooses the tracker implementation from the manager's config: the offline tracker when
 * NETWORK_OFFLINE is set, otherwise the online tracker built from the manager's dao, downloader,
 * server proxy and parser. withFilter is optional, and the filter is null if it is not called.
 */
package no.qualaza.foglight;

import no.qualaza.foglight.data.OnlineDao;
import no.qualaza.foglight.data.ThreadedBackgroundCacher;
import no.qualaza.foglight.filtering.Filter;

/**
 * Builder for AndroidTrackers. Use this.
 */
public class AndroidTrackerBuilder {

    private Filter filter;
    private final AndroidManager manager;

    public AndroidTrackerBuilder(AndroidManager manager) {
        this.manager = manager;
    }

    public AndroidTrackerBuilder withFilter(Filter filter) {
        this.filter = filter;
        return this;
    }

    public AndroidTracker build() {
        Config cfg = manager.getConfig();
        // getBoolean returns false for a missing key, so a config without the flag builds the
        // online tracker.
        if (cfg.getBoolean(Config.NETWORK_OFFLINE)) {
            return new AndroidOfflineTracker(manager.getDao(), 
                                             manager.getDrivingState(),
                                             filter);
        } else {
            // These casts need a manager in online mode whose dao is an OnlineDao and whose
            // downloader is a ThreadedBackgroundCacher; otherwise a ClassCastException is thrown.
            return new AndroidOnlineTracker((OnlineDao)manager.getDao(), 
                                         manager.getDrivingState(), 
                                    (ThreadedBackgroundCacher)manager.getDownloader(),
                                    manager.getServerProxy(),
                                    manager.getParser(),
                                    filter);
        }
    }

}
