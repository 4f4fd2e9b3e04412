/*
 * Robolectric tests of MainActivity. One checks that the bottom bar shows one fragment at a time,
 * starting with Home, and that the Settings view fades in when selected and out when left. The
 * other checks that the app asks for coarse location at start. After a grant, the map camera moves
 * to the simulated last location, and the bottom sheet switches to the stored area nearest it.
 * Both rely on TestSupport's local server, text search and looper-driven waitFor.
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.Fragments.Bans;
import ellabex.com.firebanalberta.Fragments.Home;
import ellabex.com.firebanalberta.Fragments.Settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static ellabex.com.firebanalberta.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears bodies and requests left by earlier tests. The server is started only on the
        // first call.
        resetServer();
        // Without a body the server answers status 500, so the app's jurisdiction request gets an
        // empty JSON list instead.
        bodies.put("update_jurisdiction.php", "[]");
    }

    /**
     * Lists the classes of the fragments the support fragment manager holds that are currently
     * visible, in the manager's order. A one-element list therefore means exactly one screen is
     * showing.
     */
    private static List<Class<?>> shown(MainActivity main) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    /** The alpha that the view's last started animation ends at. */
    private static float endAlpha(View view) {
        // Throws a NullPointerException if the view has no animation, because getAnimation then
        // gives null.
        Animation animation = view.getAnimation();
        Transformation transformation = new Transformation();
        animation.setStartTime(0);
        // With the start time at 0, asking for the transformation at time duration gives the
        // animation's final frame. The result is the same whether or not the test clock has played
        // it.
        animation.getTransformation(animation.getDuration(), transformation);
        return transformation.getAlpha();
    }

    @Test
    public void theBottomBarSwitchesScreensHomeFirstAndSettingsFadesInAndOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(List.of(Home.class), shown(main));

        navigation.setSelectedItemId(R.id.navigation_settings);
        assertEquals(List.of(Settings.class), shown(main));
        // Kept so that, after switching away, the same view's newer animation can be read.
        View container = main.settings.getView();
        // A delta of 0 demands exactly 1.
        assertEquals(1f, endAlpha(container), 0f);

        navigation.setSelectedItemId(R.id.navigation_bans);
        assertEquals(List.of(Bans.class), shown(main));
        // Switching to Bans gives the Settings view a new animation that ends fully transparent.
        assertEquals(0f, endAlpha(container), 0f);
    }

    @Test
    public void asksForCoarseLocationAndOnAGrantHomeMovesToTheLastLocation() {
        // Edmonton Area lies at 53.6, -113.5 and Calgary Area at 51.0, -114.1. This gives two
        // candidates for the nearest-area choice.
        store("Edmonton Area", "y", "n", "n", "53.6", "-113.5");
        store("Calgary Area", "y", "n", "n", "51.0", "-114.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Until a location is known, the nearest area is the one nearest the fallback point.
        waitFor(() -> text(main.findViewById(R.id.design_bottom_sheet), "Edmonton Area"));

        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.05);
        location.setLongitude(-114.07);
        // Becomes the last known network location, which the FusedLocationProviderClient stub
        // returns from getLastLocation.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The grant is recorded before the callback is called by hand, so any permission check
        // made inside the callback passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The GoogleMap stub's camera line shows where moveCamera went; the float zoom 9 prints as
        // 9.0. The test passes only after the app moves the camera to the granted location.
        waitFor(() -> text(main.findViewById(R.id.map), "Camera at 51.05, -114.07, zoom 9.0"));
        // At 51.05, -114.07 Calgary Area is 0.05 degrees of latitude away and Edmonton Area 2.55,
        // so Calgary must now be shown.
        waitFor(() -> text(main.findViewById(R.id.design_bottom_sheet), "Calgary Area"));
    }
}
