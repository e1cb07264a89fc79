package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import no.qualaza.android.vegviseren.service.VegViserenService;

/**
 * Starts the tracking service, so that a later bindService with no flags finds it running.
 */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    /**
     * @return the Intent to bind the service with.
     */
    public static Intent startVegViserenService(Context context) {
        Intent intent = new Intent(context, VegViserenService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return intent;
    }
}
