package no.qualaza.foglight;

import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.data.Dao;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.tracking.DrivingState;

/**
 * Manager owns the community of objects that make up a tracker and otherwise servers
 * clients that use the framework.
 */
public interface ResourceManager extends Disposable {

    Config getConfig();

    Dao getDao();

    /**
     * Null when the manager was configured offline.
     */
    ServerProxy getServerProxy();

    DrivingState getDrivingState();

}
