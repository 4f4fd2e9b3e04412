/*
 * Follows a tap from the Advisory list into Map_Acxtivity and checks that the map and every sheet
 * view show the tapped area. The test drives the real MainActivity and then builds the details
 * activity from the intent the click started, so the extras are exactly those the list card sends.
 */
package ellabex.com.firebanalberta;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static ellabex.com.firebanalberta.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    @Test
    public void aTappedCardOpensAMapOnTheAreaWithItsNotice() {
        // The flags are fire ban, restriction and advisory; only advisory is on, so the area
        // appears on the Advisory list and gets the advisory notice.
        store("Fort Area", "n", "n", "y", "56.7", "-111.4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_advisory);
        // Runs queued main-looper work so the list has its card before it is clicked.
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.advisory_list)).getChildAt(0).performClick();

        Map_Acxtivity details = Robolectric.buildActivity(Map_Acxtivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the map's ready callback run, which adds the marker and camera that the next
        // asserts read.
        shadowOf(getMainLooper()).idle();

        assertNotNull(text(details.findViewById(R.id.map), "Camera at 56.7, -111.4, zoom 9.0"));
        assertNotNull(text(details.findViewById(R.id.map), "Fort Area"));
        assertEquals("Fort Area", ((TextView) details.findViewById(R.id.m_name)).getText().toString());
        assertEquals("Fireban  Advisory", ((TextView) details.findViewById(R.id.bottomsheet_text)).getText().toString());
        // Only advisory is flagged, so the advisory header colour is expected.
        assertEquals(Color.parseColor("#FFD117"), ((ColorDrawable) details.findViewById(R.id.rl_bg).getBackground()).getColor());
        // The description is rendered from HTML, so only its text is compared, after trimming.
        assertEquals("Fort Area notice", ((TextView) details.findViewById(R.id.desc)).getText().toString().trim());
        assertEquals("2026-06-01", ((TextView) details.findViewById(R.id.s_date_text)).getText().toString());
        assertEquals("2026-09-30", ((TextView) details.findViewById(R.id.e_date_text)).getText().toString());
        assertEquals("403-555-0100", ((TextView) details.findViewById(R.id.contact_number_text)).getText().toString());
        assertEquals("https://example.org/Fort Area", ((TextView) details.findViewById(R.id.website_link_text)).getText().toString());
    }
}
