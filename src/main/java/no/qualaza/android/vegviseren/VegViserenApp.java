/*
 * Holds the preference keys and intent extra keys shared across the app, plus a static handle to
 * the running instance. On process start it sets the working directory, then logging, then applies
 * preference defaults and deletes leftover zip and KML files from internal storage. The working
 * directory is set before logging because the log file path is built from it.
 */
package no.qualaza.android.vegviseren;

import android.app.Application;

import androidx.preference.PreferenceManager;

import java.io.File;

import no.qualaza.android.blackbox.BlackBox;
import no.qualaza.android.blackbox.LogLevel;
import no.qualaza.android.blackbox.handlers.AndroidLogHandler;
import no.qualaza.android.blackbox.handlers.RotatingFileLogHandler;
import no.qualaza.android.vegviseren.util.ShareUtil;
import no.qualaza.android.vegviseren.util.ZipUtil;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VegViserenApp extends Application {

	/**
	 * Key strings for SharedPreferences entries; changing a value leaves settings stored under the
	 * old key unread.
	 */
	public static final String PREFERENCE_TRACKER_ROADNET = "tracker_roadnet";

	public static final String PREFERENCE_TRACKER_OFFLINE = "tracker_offline";

	public static final String PREFERENCE_SEARCH_RANGE = "search_range";

	public static final String COORDINATE_SYSTEM = "coordinate_system";
	public static final String NEW_SYSTEM_SHORT = "new_system_short";
	public static final String NEW_SYSTEM_LONG = "new_system_long";

	public static final String EXTRAKEY_ROADREF = "RoadRef";

	public static final String PREFERENCE_SHOW_EXISTING_ROADS = "filter_include_existing_roads";

	public static final String PREFERENCE_SHOW_CAR_ROADS = "filter_include_car_roads";

	public static final String PREFERENCE_SHOW_PEDESTRIAN_ROADS = "filter_include_pedestrian_roads";

	public static final String PREFERENCE_SHOW_UNDER_CONSTRUCTION_ROADS = "filter_include_under_construction_roads";

	public static final String PREFERENCE_SHOW_K = "filter_include_k";

	public static final String PREFERENCE_SHOW_P = "filter_include_p";

	public static final String PREFERENCE_SHOW_E = "filter_include_e";

	public static final String PREFERENCE_SHOW_F = "filter_include_f";

	public static final String PREFERENCE_SHOW_R = "filter_include_r";

	public static final String PREFERENCE_SHOW_S = "filter_include_s";

	public static final String AUTO_SAVE = "autosave_vegfoto";

	public static final String PREFERENCE_NIGHT_MODE = "night_mode";

	private static final Logger log = LoggerFactory.getLogger("VegViserenApp");

	public static final String SHARE_APP = "share_app";

	/**
	 * Assigned in onCreate; getInstance returns null before that.
	 */
	private static VegViserenApp sInstance;
	public static final String IMAGE_SIZE = "image_size";
	/**
	 * Comes from getExternalFilesDir, which can return null when shared storage is not available.
	 */
	private static File WorkDirectory;

	/**
	 * Only read and written through the accessors below; nothing in this class sets it.
	 */
	private boolean initDone = false;

	public static VegViserenApp getInstance() {
		return sInstance;
	}

	public boolean isInitDone() {
		return initDone;
	}

	public void setInitDone(boolean initDone) {
		this.initDone = initDone;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;

		setupWorkDirectory();
		setupLogging();
		// readAgain false means the XML defaults are applied only once, so values the user has
		// chosen are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Removes temporary zip and KML files left in the internal files directory by earlier
		// runs.
		ZipUtil.findAndDeleteZipFiles(getApplicationContext().getFilesDir());
		ShareUtil.findAndDeleteKmlFiles(getApplicationContext().getFilesDir());

		log.info("VegViseren started, build {} ({})", "0d88d03", "2025-01-08 10:21:05");
		log.info("Working dir: {}", WorkDirectory);

		//Preload Joda-Time
		log.debug("Loading joda-time...");
		// Building a DateTime here loads Joda-Time's time zone data at startup instead of on first
		// use elsewhere.
		new DateTime();
		log.debug("Done loading joda-time");
	}

	private void setupWorkDirectory() {
		WorkDirectory = getExternalFilesDir(null);
	}

	private void setupLogging() {
		BlackBox.enable();
		// Log output goes to both the Android log and a rotating file in the working directory.
		BlackBox.addHandler(new AndroidLogHandler());
		BlackBox.setLogLevel(LogLevel.INFO);

		File logFile = new File(WorkDirectory, "vegviseren.log");
		BlackBox.addHandler(new RotatingFileLogHandler(logFile.toString()));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated processes, never on production devices, so
		// this line is seldom logged.
		log.info("VegViseren terminated");
	}

}
