package no.qualaza.android.vegviseren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.service.IVegviserenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for triggering database download for a certain county
 */
public class CountyDownloader {

	private static final Logger log = LoggerFactory.getLogger("CountyDownloader");

	/**
	 * Triggers the download of a county
	 * 
	 * @param countyID
	 *            The ID of the county to download
	 * @param ctx
	 *            The current Context
	 * @param service
	 *            The VegviserenService
	 */
	public static void downloadCounty(int countyID, final Context ctx,

	final IVegviserenService service) {
		// When offline, nothing is downloaded unless the user accepts the dialog.
		Storage sP = new SharedPreferenceStorage(ctx);
		if (sP.isOffline()) {
			buildAndShowOfflineAlert(countyID, ctx, service);
		} else {
			doDownloadCounty(countyID, ctx, service);
		}
	}

	private static void doDownloadCounty(final int countyID, final Context ctx,

	IVegviserenService service) {
		log.info("Download county {}", countyID);
		// A null service returns quietly, with a log line but no toast.
		if (service == null) {
			return;
		}

		try {
			if (isConnected(ctx)) {
				// The name is looked up before queuing. Any failure here, including a null county,
				// is caught below, and the download is not queued.
				CharSequence toast = ctx.getString(R.string.downloading_county, service.getCounty(countyID)
						.getName());

				Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
				service.downloadCounty(countyID);
			} else {
				// Without a network only the long toast is shown. Nothing is queued and nothing
				// retries later.
				CharSequence toast = ctx.getString(R.string.downloading_county_no_network, service.getCounty(countyID)
						.getName());

				Toast.makeText(ctx, toast, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			log.error("Unable to queue county for download", e);
		}
	}

	/**
	 * Create {@link AlertDialog} which is shown before the download is
	 * started if tracker is in offline mode
	 * 
	 * @param countyID
	 *            county id
	 * @param ctx
	 *            The current Context
	 * @param service
	 *            The VegviserenService
	 */
	private static void buildAndShowOfflineAlert(final int countyID, final Context ctx,
	

			final IVegviserenService service) {
		final Storage sP = new SharedPreferenceStorage(ctx);

		// The "no" button has no listener: the dialog closes and nothing is downloaded.
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(ctx.getString(R.string.download_county))
				.setMessage(ctx.getString(R.string.download_offline))
				.setPositiveButton(ctx.getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This clears the offline flag, then re-enters downloadCounty. That call
						// checks isOffline again, so it downloads only if isOffline reads this
						// key.
						SharedPreferences.Editor editor = sP.getSharedPreferences().edit();
						editor.putBoolean(VegViserenApp.PREFERENCE_TRACKER_OFFLINE, false);
						editor.apply();

						downloadCounty(countyID, ctx, service);

					}
				}).setNegativeButton(ctx.getString(R.string.no), null).show();
	}

	private static boolean isConnected(Context ctx) {
		ConnectivityManager mgr;

		mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = mgr.getActiveNetworkInfo();

		// A network that is still connecting counts as connected.
		return (network != null && network.isConnectedOrConnecting());

	}
}
