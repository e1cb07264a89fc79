package no.qualaza.android.vegviseren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.Supplier;

import no.qualaza.android.vegviseren.service.VegViserenService;
import no.qualaza.foglight.Config;
import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;
import no.qualaza.stubs.RoadDataServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** GPS fixes at UTM33 positions, and the stand-in road-data server, for the app's tests. */
public final class Fixes {

    /** On Storgata (K 1234 section 1), 400 m from its start; the footway runs 12 m north. */
    public static final double E = 262200, N = 6649876;

    private Fixes() {
    }

    /** The stand-in road-data server and the started tracking service, for each test of a class. */
    public static class App extends ExternalResource {
        private RoadDataServer server;
        private ServiceController<VegViserenService> service;

        @Override
        protected void before() throws Exception {
            server = startServer();
            service = startService();
        }

        @Override
        protected void after() {
            service.destroy();
            stopServer(server);
        }

        public VegViserenService service() {
            return service.get();
        }
    }

    /** Writes one setting as the settings screen would. */
    public static void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putString(key, (String) value);
        editor.commit();
    }

    /** FileProvider keeps the folders of the first app it served; each test's app has folders of its own. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the road-data stand-in, points foglight at it and grants the location permission. */
    public static RoadDataServer startServer() throws Exception {
        RoadDataServer server = RoadDataServer.start();
        System.setProperty(Config.SERVER_PROPERTY, server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        return server;
    }

    public static void stopServer(RoadDataServer server) {
        server.stop();
        System.clearProperty(Config.SERVER_PROPERTY);
    }

    /** Creates and starts the tracking service, and lets bindService reach it as Android would. */
    public static ServiceController<VegViserenService> startService() {
        ServiceController<VegViserenService> controller = Robolectric.buildService(VegViserenService.class).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VegViserenService.class),
                controller.get().onBind(new Intent()));
        return controller;
    }

    /** Sends one GPS fix at the UTM33 position, with 5 m accuracy, and runs the main looper. */
    public static void fix(double easting, double northing) {
        // the service asks for a fix a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GpsCoordinates gps = Converter.toGps(easting, northing);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(gps.getLatitude());
        location.setLongitude(gps.getLongitude());
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started of that class; the intents started before it are passed over. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> screen) {
        ComponentName wanted = new ComponentName(from, screen);
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!wanted.equals(intent.getComponent())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Repeats the call, running the main looper, until it answers: map areas arrive in the background. */
    public static <T> T waitFor(Supplier<T> call) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T value = call.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }
}
