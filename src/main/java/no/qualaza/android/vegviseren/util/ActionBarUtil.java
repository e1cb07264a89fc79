/*
 * Static helpers for an AppCompat ActionBar, each of which does nothing when the action bar is
 * null. The initActionBar overloads all lead to the three-argument version, which uses "" as the
 * default title and null as the default window.
 */
package no.qualaza.android.vegviseren.util;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import java.util.Objects;

import no.qualaza.android.vegviseren.R;

public class ActionBarUtil {

    public static void initActionBar(ActionBar actionBar) {
        initActionBar(actionBar, "");
    }

    public static void initActionBar(ActionBar actionBar, String title) {
        initActionBar(actionBar, title, null);
    }

    public static void initActionBar(ActionBar actionBar, Window window) {
        initActionBar(actionBar, "", window);
    }

    public static void initActionBar(ActionBar actionBar, String title, Window window) {
        if (actionBar != null) {
            // The status bar is styled only when a window is given and the build is above the
            // Lollipop limit. Clearing the translucent flag and adding the draw-backgrounds flag
            // are needed for setStatusBarColor to take effect.
            if (Objects.nonNull(window) && VersionCheck.isBuildVersionAboveLimit(Build.VERSION_CODES.LOLLIPOP)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
            setTitle(actionBar, title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void setTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }


    public static void setIcon(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.icon);
        }
    }

    public static void setSubtitle(ActionBar actionBar, String subtitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * The subtitle is cleared by setting an empty string rather than null.
     */
    public static void removeSubtitle(ActionBar actionBar) {
        setSubtitle(actionBar, "");
    }

}
