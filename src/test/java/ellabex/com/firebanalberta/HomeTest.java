/*
 * Tests Home's map and bottom sheet through MainActivity. Every stored area gets a pin, and the
 * sheet shows the area nearest the camera or whichever pin was tapped. Notice and colours follow
 * the flag order, the sheet hides when there are no areas, and My location picks again from a new
 * fix. Pins are read as views inside the map whose text is the area name.
 */
package ellabex.com.firebanalberta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static ellabex.com.firebanalberta.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    private View sheet() {
        return main.findViewById(R.id.design_bottom_sheet);
    }

    private String sheetText(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the camera position these tests see without a location permission, which appears
     * once Home has loaded the areas.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main.findViewById(R.id.map), "Camera at 53.5557956, -113.6340294, zoom 9.0"));
    }

    private static Location at(double latitude, double longitude) {
        // A network fix fits the coarse location permission the app asks for.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void pinsEveryAreaShowsTheNearestInTheSheetAndATappedPin() {
        store("Leduc", "y", "n", "n", "53.27", "-113.55");
        store("Banff", "n", "y", "n", "51.18", "-115.57");
        start();

        assertEquals(View.VISIBLE, sheet().getVisibility());
        // Leduc wins: from the start camera it is about 0.29 degrees of latitude away, while Banff
        // is about 2.38 away.
        assertEquals("Leduc", sheetText(R.id.m_name));
        assertEquals("Fireban  Bans  Notice", sheetText(R.id.bottomsheet_text));
        assertEquals("Leduc notice", sheetText(R.id.desc).trim());
        assertEquals("2026-06-01", sheetText(R.id.s_date_text));
        assertEquals("2026-09-30", sheetText(R.id.e_date_text));
        assertEquals("403-555-0100", sheetText(R.id.contact_number_text));
        assertEquals("https://example.org/Leduc", sheetText(R.id.website_link_text));

        // Tapping a pin replaces the sheet's area even though that area is not the nearest.
        text(main.findViewById(R.id.map), "Banff").performClick();
        assertEquals("Banff", sheetText(R.id.m_name));
        assertEquals("Fireban  Restriction  Notice", sheetText(R.id.bottomsheet_text));
    }

    @Test
    public void restrictionOutranksBanWhichOutranksAdvisoryOnPinAndSheet() {
        // Each row holds a name, the fire ban, restriction and advisory flags, then the expected
        // notice and header colour.
        String[][] areas = {
                {"Both", "Y", "y", "n", "Fireban  Restriction  Notice", "#D57426"},
                {"BanAdvisory", "y", "n", "Y", "Fireban  Bans  Notice", "#A32828"},
                {"AdvisoryOnly", "n", "n", "y", "Fireban  Advisory", "#FFD117"},
                {"None", "n", "n", "n", "Fireban  Notice", "#899000"}};
        // Expected marker hue for each row, in the same order.
        float[] hues = {26.74f, BitmapDescriptorFactory.HUE_RED, 48.1f, BitmapDescriptorFactory.HUE_ROSE};
        for (String[] area : areas) {
            // All rows share one point, so each row reaches the sheet by a tap on its pin, not by
            // distance.
            store(area[0], area[1], area[2], area[3], "52.0", "-114.0");
        }
        start();

        for (int i = 0; i < areas.length; i++) {
            TextView pin = text(main.findViewById(R.id.map), areas[i][0]);
            // The pin's text colour carries its marker colour and is compared with defaultMarker
            // for the expected hue.
            assertEquals(BitmapDescriptorFactory.defaultMarker(hues[i]).color, pin.getCurrentTextColor());
            pin.performClick();
            assertEquals(areas[i][4], sheetText(R.id.bottomsheet_text));
            assertEquals(Color.parseColor(areas[i][5]), ((ColorDrawable) main.findViewById(R.id.rl_bg).getBackground()).getColor());
        }
    }

    @Test
    public void withNoAreasTheSheetIsHidden() {
        start();
        // With nothing stored there is no nearest area, so the sheet is gone rather than empty.
        assertEquals(View.GONE, sheet().getVisibility());
    }

    @Test
    public void theMyLocationButtonShowsTheAreaNearestTheNewLocation() {
        store("Leduc", "y", "n", "n", "53.27", "-113.55");
        store("Banff", "n", "y", "n", "51.18", "-115.57");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix and the grant come before the activity starts, so Home centres on 53.5, -113.5
        // instead of its default camera.
        shadowOf(manager).simulateLocation(at(53.5, -113.5));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main.findViewById(R.id.map), "Camera at 53.5, -113.5, zoom 9.0"));
        // Leduc is about 0.23 degrees of latitude from that fix; Banff is more than 2 away.
        assertEquals("Leduc", sheetText(R.id.m_name));

        // The new fix lies beside Banff; the button is then tapped, and the sheet change is waited
        // for rather than asserted at once.
        shadowOf(manager).simulateLocation(at(51.2, -115.5));
        text(main.findViewById(R.id.map), "My location").performClick();
        waitFor(() -> "Banff".equals(sheetText(R.id.m_name)) ? true : null);
    }
}
