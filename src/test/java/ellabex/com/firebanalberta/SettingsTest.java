/*
 * Robolectric tests of the Settings screen reached through MainActivity's bottom bar. Online, a
 * SpotsDialog shows while update_jurisdiction.php is fetched with the device token. One Switch per
 * served jurisdiction then follows its flag, and flipping a switch sends notifications.php with
 * the ANDROID_ID, y or n, and the jurisdiction id. The privacy link opens a browser. Offline, a
 * toast warns, no rows appear and no request reaches the server.
 */
package ellabex.com.firebanalberta;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import dmax.dialog.SpotsDialog;

import static ellabex.com.firebanalberta.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open(), and used afterwards to find the policy view and the started activity.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    /**
     * Builds MainActivity and selects the Settings tab, then returns the layout that receives one
     * Switch per jurisdiction.
     */
    private LinearLayout open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        return main.findViewById(R.id.cs_lnrCategoryServices);
    }

    @Test
    public void switchesFollowTheServedFlagsAndAFlipReachesTheServer() {
        // The jurisdiction request carries the Firebase token, but notification requests carry
        // this ANDROID_ID. The test sets both so it can tell them apart.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        bodies.put("update_jurisdiction.php", "[{\"id\":\"7\",\"name\":\"North County\",\"flag\":\"1\"},"
                + "{\"id\":\"9\",\"name\":\"South County\",\"flag\":\"0\"}]");
        bodies.put("notifications.php", "[]");
        // A Wi-Fi-only tablet: no mobile network at all.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile entry at all, the app's online check must cope with null and accept Wi-Fi
        // alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LinearLayout rows = open();
        // Taken straight after open(), so it is the progress dialog shown during the fetch.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof SpotsDialog && wait.isShowing());

        // The ternary gives null rather than false, because waitFor stops on any non-null value
        // and Boolean false would end the wait at once.
        waitFor(() -> rows.getChildCount() == 2 ? true : null);
        assertFalse(wait.isShowing());
        // TestSupport logs each request without its leading slash and with its query string.
        assertEquals("update_jurisdiction.php?device=" + FirebaseInstanceId.getInstance().getToken(), requests.get(0));
        Switch north = (Switch) rows.getChildAt(0);
        Switch south = (Switch) rows.getChildAt(1);
        assertEquals("North County", north.getText().toString());
        assertTrue(north.isChecked());
        assertFalse(south.isChecked());

        // Turning a switch on sends AllowNotification=y with that row's id, 9. Turning one off
        // sends n, here with id 7.
        south.setChecked(true);
        waitFor(() -> requests.contains("notifications.php?device=android-7&AllowNotification=y&id=9") ? true : null);
        north.setChecked(false);
        waitFor(() -> requests.contains("notifications.php?device=android-7&AllowNotification=n&id=7") ? true : null);

        main.findViewById(R.id.policy).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.alerts.example/privacy/", browser.getDataString());
    }

    @Test
    public void offlineWarnsAndShowsNoRows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so both are marked
        // disconnected.
        for (int type = 0; type < 2; type++) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        LinearLayout rows = open();

        assertEquals("You Are Not Connected To Internet. Access Offline Data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getChildCount());
        // Offline, the screen must not even try the server.
        assertTrue(requests.isEmpty());
    }
}
