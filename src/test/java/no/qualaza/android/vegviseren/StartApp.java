/*
 * Runs the app end to end as a demo rather than a check. It starts a license server and a road
 * data server, and points LicenseManager at the license server through a system property. It then
 * logs in at the license gate, starts the service and a main screen, and prints the visible text.
 * Nothing is asserted, so the run fails only if a step throws or a wait times out. The service and
 * both servers are stopped at the end.
 */
package no.qualaza.android.vegviseren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import no.qualaza.android.vegviseren.service.VegViserenService;
import no.qualaza.android.vegviseren.util.wall.LicenseManager;
import no.qualaza.stubs.LicenseServer;
import no.qualaza.stubs.RoadDataServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app in its host, Robolectric, against the stand-in servers:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LicenseServer licenses = LicenseServer.start();
        // The property is set before the gate activity is built, so the gate contacts this server.
        System.setProperty(LicenseManager.SERVER_PROPERTY, licenses.getUrl());
        RoadDataServer roads = Fixes.startServer();

        CheckLicenseActivity gate = Robolectric.buildActivity(CheckLicenseActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) gate.findViewById(R.id.userid_text)).setText("kari@example.no");
        gate.findViewById(R.id.login_button).performClick();
        // Waits until the gate shows its error_message view. The printed gate is in that state.
        LicenseGateTest.idleUntil(() -> gate.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        System.out.println("Licence gate, after logging in as kari@example.no:");
        print(gate.getWindow().getDecorView());

        // The service starts before the main screen, which then shows the reference for the fix
        // three units north of Fixes.N.
        ServiceController<VegViserenService> service = Fixes.startService();
        VegViserenActivity main = MainScreenTest.mainScreenAt(Fixes.E, Fixes.N + 3);
        System.out.println("Main screen, behind the gate, after a GPS fix on a stand-in road:");
        print(main.findViewById(R.id.vegreferanse));
        print(main.findViewById(R.id.info));
        shadowOf(Looper.getMainLooper()).idle();

        service.destroy();
        Fixes.stopServer(roads);
        licenses.stop();
    }

    /**
     * Walks the view tree depth-first. It prints each visible, non-empty text view and skips
     * EditText, which is also a TextView. Groups have their children visited in order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !(view instanceof EditText)
                && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
