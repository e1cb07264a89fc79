/*
 * Asks the user to confirm logging out, naming the current license key in the question. On
 * confirmation, doLogOut wipes the cached license data, starts CheckLicenseActivity and finishes
 * the activity that was passed in. Cancelling only closes the dialog.
 */
package no.qualaza.android.vegviseren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import no.qualaza.android.vegviseren.CheckLicenseActivity;
import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.util.wall.LicenseUtil;

public class LogOutUtil {

    public static void logOut(final Activity activity, final Context currentContext) {
        // The license key is read once, when the dialog is built, and shown as the user name in
        // the question.
        String username = LicenseUtil.getLicenseKey(currentContext);
        new AlertDialog.Builder(currentContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirm_logout_title)
                .setMessage(currentContext.getString(R.string.confirm_logout_question, username))
                .setPositiveButton(currentContext.getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogOut(activity, currentContext);
                    }
                })
                .setNegativeButton(currentContext.getString(R.string.cancel), null).show();
    }

    /**
     * The cache is wiped before CheckLicenseActivity starts, so that activity never sees the old
     * cached license. Finishing the caller keeps the user from returning to it with the back
     * button.
     */
    private static void doLogOut(Activity activity, Context currentContext) {
        LicenseUtil.wipeCache(currentContext);
        Intent newIntent = new Intent(currentContext, CheckLicenseActivity.class);
        currentContext.startActivity(newIntent);
        activity.finish();
    }

}
