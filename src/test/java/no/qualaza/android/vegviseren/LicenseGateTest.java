/*
 * Robolectric tests that drive the licence gate, the registration form, the licence manager and
 * the about screen against a local licence server. Before each test the server is started and its
 * URL is placed in the system property named by LicenseManager.SERVER_PROPERTY. Afterwards the
 * server stops and the property is cleared, so every test begins with no recorded logins. Logins
 * finish off the main thread, so any assertion that waits on a reply first polls through
 * idleUntil. storeLicense seeds a saved licence so that a screen starts on its stored-licence path
 * instead of asking for an id.
 */
package no.qualaza.android.vegviseren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.qualaza.android.vegviseren.util.wall.LicenseManager;
import no.qualaza.android.vegviseren.util.wall.LicenseUtil;
import no.qualaza.android.vegviseren.util.wall.model.AppInfo;
import no.qualaza.android.vegviseren.util.wall.model.License;
import no.qualaza.android.vegviseren.util.wall.model.LicenseStatus;
import no.qualaza.android.vegviseren.util.wall.model.LicenseType;
import no.qualaza.android.vegviseren.util.wall.model.User;
import no.qualaza.stubs.LicenseServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {

    /**
     * Recreated for each test. The assertions read each entry from getLogins as the request path
     * and query followed by the JSON body.
     */
    private LicenseServer server;

    @Before
    public void start() throws Exception {
        server = LicenseServer.start();
        // The property is set before the test builds any activity, so code that reads it sees this
        // server. Clearing it in stop keeps a stopped server's URL out of the next test.
        System.setProperty(LicenseManager.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(LicenseManager.SERVER_PROPERTY);
    }

    /** Runs the main looper until the condition holds: logins run in the background. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 100 rounds of 50 ms, about five seconds in all. Each round idles
        // the main looper, so replies posted from the background are handled before the condition
        // is checked again.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop timed out the condition is still false, so this assertion fails the test
        // instead of letting it go on.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void storeLicense(String key) {
        storeLicense(key, null);
    }

    /**
     * A null expiry is passed on unchanged. The same key also fills one of the User fields, and
     * the licence type and device name are fixed.
     */
    static void storeLicense(String key, java.time.Instant expires) {
        LicenseUtil.storeLicense(RuntimeEnvironment.getApplication(), new License(key, "header.payload.signature",
                LicenseType.STANDARD, "device", expires, new User("Kari Nordmann", "Vegvesenet", key, "12345678")));
    }

    @Test
    public void withNothingStoredTheGateAsksForALicenceId() {
        // With no licence stored, taking the gate through create, start and resume must not
        // contact the server.
        CheckLicenseActivity gate = Robolectric.setupActivity(CheckLicenseActivity.class);
        assertTrue(visible(gate, R.id.userid_text));
        assertTrue(visible(gate, R.id.login_button));
        assertTrue(!visible(gate, R.id.error_message));
        assertEquals("Versjon 2025.1", text(gate, R.id.app_version));
        assertTrue(server.getLogins().isEmpty());
    }

    @Test
    public void aLoginIsRefusedAndTheGateStaysShut() throws Exception {
        CheckLicenseActivity gate = Robolectric.setupActivity(CheckLicenseActivity.class);
        ((EditText) gate.findViewById(R.id.userid_text)).setText("not an id");
        gate.findViewById(R.id.login_button).performClick();
        // An id in a form the gate does not accept is refused on the device: the extended hint
        // appears in a dialog and no request is made.
        assertEquals(gate.getString(R.string.extended_license_id_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.getLogins().isEmpty());

        ((EditText) gate.findViewById(R.id.userid_text)).setText(" Kari@Example.NO ");
        // The padded, mixed-case address passes the local check. The assertions below expect it
        // trimmed and lower-cased in the request body.
        gate.findViewById(R.id.login_button).performClick();
        idleUntil(() -> visible(gate, R.id.error_message));
        // The message is the license_messages entry at index INVALID_CREDENTIALS.toInt().
        assertEquals(gate.getResources().getStringArray(R.array.license_messages)[LicenseStatus.INVALID_CREDENTIALS.toInt()],
                text(gate, R.id.error_message));
        assertTrue(visible(gate, R.id.login_button));
        // A plain login sends start_eval=false.
        assertTrue(server.getLogins().get(0).startsWith("/api/v3/login?start_eval=false"));
        assertTrue(server.getLogins().get(0).contains("\"key\":\"kari@example.no\""));
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertNull(LicenseUtil.getLicenseInfo(gate));

        // A second gate instance logs in again. The guid taken from both request bodies must
        // match, so the device identifier outlives the first activity.
        CheckLicenseActivity again = Robolectric.setupActivity(CheckLicenseActivity.class);
        ((EditText) again.findViewById(R.id.userid_text)).setText("kari@example.no");
        again.findViewById(R.id.login_button).performClick();
        idleUntil(() -> server.getLogins().size() == 2);
        assertEquals("the device keeps its id", guid(server.getLogins().get(0)), guid(server.getLogins().get(1)));
    }

    private static String guid(String login) {
        // Greedy matching makes the whole string match and keeps only the last guid value, so
        // {"guid":"ab"} yields ab. If there is no guid field, the login comes back unchanged.
        return login.replaceAll(".*\"guid\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void aStoredLicenceIsCheckedAgainAndRefused() throws Exception {
        // A stored licence is checked again at start-up without any click: its key is sent, the
        // server refuses it, and the gate stays on the error.
        storeLicense("12345678");
        CheckLicenseActivity gate = Robolectric.setupActivity(CheckLicenseActivity.class);
        idleUntil(() -> visible(gate, R.id.error_message));
        assertTrue(server.getLogins().get(0).contains("\"key\":\"12345678\""));
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void registeringChecksEachFieldAndSendsTheDetails() throws Exception {
        // The extra prefills the email field. That is why, once the name is filled, only the
        // mismatch with the empty repeat field is reported.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterUserActivity.class)
                .putExtra("email", "kari@example.no");
        RegisterUserActivity form = Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
        // Each row sets one field, presses register and expects the named error. Each row clears
        // the current error and exposes the next, so the rows follow the form's order of checks. A
        // bad or empty email is reported ahead of a missing phone number.
        String[][] steps = {
                {"name_text", "", "error_missing_name"},
                {"name_text", "Kari Nordmann", "error_email_mismatch"},
                {"repeat_email_text", "kari@example.no", "error_missing_company"},
                {"company_text", "Vegvesenet", "error_missing_phonenum"},
                {"email_text", "kari.example.no", "error_invalid_email"},
                {"email_text", "", "error_missing_email"},
        };
        for (String[] step : steps) {
            // getIdentifier turns the field and string names into resource ids at run time. It
            // returns 0 for an unknown name.
            int field = form.getResources().getIdentifier(step[0], "id", form.getPackageName());
            ((EditText) form.findViewById(field)).setText(step[1]);
            form.findViewById(R.id.register_button).performClick();
            int error = form.getResources().getIdentifier(step[2], "string", form.getPackageName());
            assertEquals(step[0], form.getString(error), text(form, R.id.error_message));
        }
        ((EditText) form.findViewById(R.id.email_text)).setText("kari@example.no");
        ((EditText) form.findViewById(R.id.phonenumber_text)).setText("12345678");
        form.findViewById(R.id.register_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation's work run. The form then finishes with RESULT_OK and the
        // details in its result intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        Intent details = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Vegvesenet", details.getStringExtra("company"));

        CheckLicenseActivity gate = Robolectric.setupActivity(CheckLicenseActivity.class);
        // getDeclaredMethod with setAccessible reaches the handler whatever its visibility. It is
        // fed the form's result intent directly, in place of a launcher delivering it.
        Method handler = CheckLicenseActivity.class.getDeclaredMethod("handleRegistrationResult", ActivityResult.class);
        handler.setAccessible(true);
        handler.invoke(gate, new ActivityResult(Activity.RESULT_OK, details));
        idleUntil(() -> visible(gate, R.id.error_message));
        String login = server.getLogins().get(0);
        // Registration asks for an evaluation, so start_eval=true. The body carries the form's
        // four fields in name, email, company, phone order.
        assertTrue(login, login.startsWith("/api/v3/login?start_eval=true"));
        assertTrue(login, login.contains("\"reg_details\":{\"name\":\"Kari Nordmann\",\"email\":\"kari@example.no\",\"company\":\"Vegvesenet\",\"phone\":\"12345678\"}"));
    }

    @Test
    public void anEvaluationIsRequestedAndRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A different base URL is passed here, yet the assertions below expect the request at the
        // local server.
        LicenseManager manager = new LicenseManager(context, "https://licensing.example/api/v3", "not a key",
                new AppInfo("device", "no.qualaza.android.vegviseren", "2025.1", 101, "0d88d03"));
        List<LicenseStatus> statuses = new ArrayList<>();
        // Only the new status of each change is kept. The first two must be PENDING and then
        // INVALID_CREDENTIALS.
        manager.setStatusChangeListener((before, after) -> statuses.add(after));
        manager.requestEvaluation("12345678");
        idleUntil(() -> statuses.size() == 2);
        assertEquals(LicenseStatus.PENDING, statuses.get(0));
        assertEquals(LicenseStatus.INVALID_CREDENTIALS, statuses.get(1));
        assertTrue(server.getLogins().get(0).startsWith("/api/v3/login?start_eval=true"));
        // The key given to requestEvaluation is stored even though the server refused it.
        assertEquals("12345678", LicenseUtil.getLicenseKey(context));
    }

    @Test
    public void aboutShowsTheStoredLicenceAndOpensThePolicy() {
        // The extra 60 seconds keep the expiry beyond 30 whole days while the test runs, so the
        // screen can read 30 rather than 29.
        storeLicense("kari@example.no", java.time.Instant.now().plus(java.time.Duration.ofDays(30)).plusSeconds(60));
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The name joins version name and code with a hyphen: 2025.1 and 101 give 2025.1-101. The
        // licence fields come from the licence stored above.
        assertEquals("VegViseren 2025.1-101", text(about, R.id.about_name));
        assertEquals("Bygg 0d88d03", text(about, R.id.about_build));
        assertEquals("Dato 2025-01-08 10:21:05", text(about, R.id.about_date));
        assertEquals("kari@example.no", text(about, R.id.about_license_id));
        assertEquals("Kari Nordmann", text(about, R.id.about_license_name));
        assertEquals("Vegvesenet", text(about, R.id.about_license_company));
        assertEquals("Lisensen utløper om 30 dager", text(about, R.id.about_expiry));
        // The policy menu item starts ShowPolicyActivity. Building that activity from the same
        // intent shows its content.
        shadowOf(about).clickMenuItem(R.id.showPolicy);
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(ShowPolicyActivity.class.getName(), policy.getComponent().getClassName());
        ShowPolicyActivity shown = Robolectric.buildActivity(ShowPolicyActivity.class, policy).setup().get();
        assertTrue(shown.findViewById(android.R.id.content).isShown());
    }
}
