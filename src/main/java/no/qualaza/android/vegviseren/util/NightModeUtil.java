/*
 * Applies the light or dark app theme to an activity, inflates its layout, and installs the
 * layout's toolbar as the action bar with a matching background.
 */
package no.qualaza.android.vegviseren.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import no.qualaza.android.vegviseren.R;

public class NightModeUtil {

    public static void setContentViewAndToolbar(AppCompatActivity activity, boolean nightMode, int contentViewId, int toolbarId) {
        if (nightMode) {
            activity.setTheme(R.style.Theme_VegViseren_Dark);
        } else {
            activity.setTheme(R.style.Theme_VegViseren);
        }
        // The theme is set before this call so the inflated views pick it up, and the toolbar
        // lookup below needs the layout already in place.
        activity.setContentView(contentViewId);

        Toolbar toolbar = activity.findViewById(toolbarId);
        if (nightMode) {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.background_dark));
        } else {
            toolbar.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }
        activity.setSupportActionBar(toolbar);
    }
}
