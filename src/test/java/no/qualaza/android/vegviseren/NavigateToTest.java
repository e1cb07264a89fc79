/*
 * Drives the navigate-to form under Robolectric. Each test reaches the form through the main
 * screen's navigate menu item, so the fields start filled from the road reference that the main
 * screen currently shows. submit clicks a button and idles until either an error message appears
 * or an activity has been started. It returns the error text, or null once the form has handed off
 * to navigation or the map. The tests then read the started intent's data or extras.
 */
package no.qualaza.android.vegviseren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigateToTest {

    @Rule
    public final Fixes.App app = new Fixes.App();
    private NavigateToActivity form;

    @Before
    public void open() throws Exception {
        // A main screen fixed three units north of Fixes.N is what makes the form start with road
        // 1234, section 1, subsection 1, meter 400.
        form = formFrom(MainScreenTest.mainScreenAt(Fixes.E, Fixes.N + 3));
    }

    private static NavigateToActivity formFrom(VegViserenActivity main) {
        // Clicking the menu item only records the intent in the shadow, so the form has to be
        // built from that recorded intent by hand.
        shadowOf(main).clickMenuItem(R.id.navigate);
        NavigateToActivity form = Robolectric.buildActivity(NavigateToActivity.class,
                Fixes.nextStarted(main, NavigateToActivity.class)).setup().get();
        // Idling runs the work the form posted during setup, so the fields are filled before
        // anything reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private String field(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private String submit(int button) throws InterruptedException {
        form.findViewById(button).performClick();
        // peekNextStartedActivity does not consume the intent, so a test can still take it with
        // getNextStartedActivity after submit returns.
        LicenseGateTest.idleUntil(() -> form.findViewById(R.id.error_message).getVisibility() == View.VISIBLE
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A null result means no error was shown, so the wait ended because an activity was
        // started.
        return form.findViewById(R.id.error_message).getVisibility() == View.VISIBLE ? field(R.id.error_message) : null;
    }

    @Test
    public void theFormIsFilledFromTheCurrentReferenceAndNavigates() throws Exception {
        assertEquals("1234", field(R.id.roadnumber_edit));
        assertEquals("1", field(R.id.roadsection_edit));
        assertEquals("1", field(R.id.roadsubsection_edit));
        assertEquals("400", field(R.id.roadmeter_edit));
        ((EditText) form.findViewById(R.id.roadmeter_edit)).setText("700");
        assertEquals(null, submit(R.id.navigate_button));
        Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The data string is passed as the message, so a failing check prints the actual URI.
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("google.navigation:ll=59.91"));
    }

    @Test
    public void navigatesToANationalRoadInTheOldRoadNet() throws Exception {
        // The road-net preference is set before the main screen is created.
        Fixes.setPreference("tracker_roadnet", "old_system");
        VegViserenActivity main = MainScreenTest.mainScreenAt(262500, 6649700);
        // Each poll sends the fix again and reads the second child of the reference view until it
        // shows road RV150.
        Fixes.waitFor(() -> {
            Fixes.fix(262500, 6649700);
            return MainScreenTest.child(main, R.id.vegreferanse, 1).startsWith("RV150");
        });
        form = formFrom(main);
        assertEquals("150", field(R.id.roadnumber_edit));
        assertEquals("1400", field(R.id.roadmeter_edit));
        assertEquals(null, submit(R.id.navigate_button));
        Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("google.navigation:ll=59.9"));
    }

    @Test
    public void eachFailureShowsItsMessage() throws Exception {
        ((EditText) form.findViewById(R.id.roadmeter_edit)).setText("");
        assertEquals(form.getString(R.string.invalid_field), submit(R.id.navigate_button));

        ((EditText) form.findViewById(R.id.roadmeter_edit)).setText("400");
        ((EditText) form.findViewById(R.id.roadnumber_edit)).setText("999");
        assertEquals(form.getString(R.string.no_coordinates_for_roadref), submit(R.id.navigate_button));

        ((EditText) form.findViewById(R.id.roadnumber_edit)).setText("1234");
        // With checkActivities on, Robolectric refuses intents that no activity resolves, so the
        // navigation intent fails and the form shows navigation_not_supported.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(form.getString(R.string.navigation_not_supported), submit(R.id.navigate_button));
    }

    @Test
    public void showInMapSendsTheReferenceToTheMap() throws Exception {
        assertEquals(null, submit(R.id.map_button));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map gets a list holding only the form's single reference.
        assertEquals(1, ((List<?>) map.getSerializableExtra("roadrefs")).size());
    }
}
