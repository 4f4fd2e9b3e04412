/*
 * Robolectric tests of Splash, which refreshes the stored areas and then opens MainActivity. Each
 * test starts with one stored row, Old Area. Online, update_bans3.php replaces the whole table
 * with the feed's areas, each stamped with today's date. Offline, a toast warns, nothing is
 * requested, the table stays, and MainActivity opens about three seconds later. A feed with an
 * incomplete entry, or a 500 answer, also keeps the table and still opens MainActivity.
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.DB.DatabaseHandler;
import ellabex.com.firebanalberta.Models.Contact;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static ellabex.com.firebanalberta.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Reads the same table that Splash writes.
     */
    DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        resetServer();
        // A row that must vanish on a good refresh and stay otherwise.
        store("Old Area", "y", "n", "n", "53.5", "-113.5");
    }

    /**
     * Starts Splash and idles the main looper until it starts an activity, then returns that
     * intent.
     */
    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlineReplacesTheTableWithTheFeedStampedTodayThenOpensMain() {
        bodies.put("update_bans3.php", "[" + area("North", "y", "n", "n", "55.1", "-118.8") + ","
                + area("South", "n", "Y", "n", "49.7", "-112.8") + "]");

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        List<Contact> rows = db.getAllContacts();
        // Two rows, not three, so Old Area was removed rather than kept alongside the feed.
        assertEquals(2, rows.size());
        Contact north = rows.get(0);
        assertEquals("North", north.getName());
        assertEquals("403-555-0100", north.getPhoneNumber());
        assertEquals("<b>North</b> notice", north.get_desc());
        assertEquals("2026-06-01", north.get_startdate());
        assertEquals("2026-09-30", north.get_enddate());
        assertEquals("County", north.get_jurisdiction());
        assertEquals("https://example.org/North", north.get_link());
        assertEquals("y", north.get_fireban());
        assertEquals("n", north.get_restriction());
        // The feed's areas carry no closure field, and the row stores an empty closure.
        assertEquals("", north.get_closure());
        assertEquals("n", north.get_advisory());
        assertEquals("55.1", north.get_latitude());
        assertEquals("-118.8", north.get_longitude());
        // Stamped with today's date as yyyy.MM.dd, unlike store()'s fixed 2026.01.01.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), north.get_last());
        assertEquals("South", rows.get(1).getName());
        // The capital "Y" is stored as served.
        assertEquals("Y", rows.get(1).get_restriction());
    }

    @Test
    public void offlineWarnsKeepsTheTableAndOpensMainAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is how this test makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals("You are not connected to the internet. Accessing offline data", ShadowToast.getTextOfLatestToast());
        // Nothing has started at 2.9 s but something has by 3.1 s, which pins the delay between
        // the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(requests.isEmpty());
        assertEquals("Old Area", db.getAllContacts().get(0).getName());
    }

    @Test
    public void aBadFeedOrAServerErrorKeepsTheTableAndOpensMain() {
        // The second entry has only a name, which must make the whole feed unusable.
        bodies.put("update_bans3.php", "[" + area("North", "y", "n", "n", "55.1", "-118.8") + ",{\"name\":\"South\"}]");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("Old Area", db.getAllContacts().get(0).getName());
        // With no bodies, the server answers update_bans3.php with status 500.
        bodies.clear();
        requests.clear();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // The request was still made, so the table is kept because of the error and not because of
        // a skipped call.
        assertEquals("update_bans3.php", requests.get(0));
        // One row means neither launch added feed areas.
        assertEquals(1, db.getAllContacts().size());
        assertEquals("Old Area", db.getAllContacts().get(0).getName());
    }
}
