/*
 * Runs every test once for each of the Bans, Restrictions and Advisory screens, taking the
 * screen's navigation item, list view and flag position as parameters. Areas are stored with this
 * screen's flag set to the given value and the other two set the opposite way, so a row missing
 * from one list sits on both others, and a filter that read the wrong column would fail. The tests
 * cover card content, the extras a tap sends, prefix search, the two empty-state messages, and
 * swipe refresh.
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.DB.DatabaseHandler;
import ellabex.com.firebanalberta.Models.Contact;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static ellabex.com.firebanalberta.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Bans, Restrictions and Advisory lists, each over its own flag. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListsTest {

    /**
     * {0} puts the screen name into each test name. The last value is the flag's position among
     * fire ban, restriction and advisory.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"Bans", R.id.navigation_bans, R.id.bans_list, 0},
                {"Restrictions", R.id.navigation_restrictions, R.id.restrictions_list, 1},
                {"Advisory", R.id.navigation_advisory, R.id.advisory_list, 2}});
    }

    private final int navigationId;
    private final int listId;
    private final int flag;
    private MainActivity main;

    public ListsTest(String screen, int navigationId, int listId, int flag) {
        this.navigationId = navigationId;
        this.listId = listId;
        this.flag = flag;
    }

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    /** Fire ban, restriction and advisory flags: value for this list's flag, the opposite for the others. */
    private String[] flags(String value) {
        String[] flags = new String[3];
        // For Restrictions (flag 1), value "Y" fills "n" and then sets index 1, giving n, Y, n;
        // value "n" gives y, n, y.
        Arrays.fill(flags, value.equalsIgnoreCase("y") ? "n" : "y");
        flags[flag] = value;
        return flags;
    }

    private void store(String name, String value) {
        String[] f = flags(value);
        TestSupport.store(name, f[0], f[1], f[2], "52.0", "-114.0");
    }

    private String area(String name, String value) {
        String[] f = flags(value);
        return TestSupport.area(name, f[0], f[1], f[2], "52.0", "-114.0");
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(navigationId);
        // Lets the selected list load its rows before a test reads them.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> names() {
        // Idles first so that a filter applied by search has reached the RecyclerView; textView3
        // holds each card's area name.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = main.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView3)).getText().toString());
        }
        return names;
    }

    /**
     * Changes the text without submitting it.
     */
    private void search(String query) {
        ((SearchView) main.findViewById(R.id.search_bar)).setQuery(query, false);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private SwipeRefreshLayout swipe() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // Turns the spinner on as the gesture would, then calls onRefresh directly on the visible
        // fragment.
        swipe.setRefreshing(true);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // MainActivity.show hides every other screen, so after open() only this list's
            // fragment is visible, and it must implement OnRefreshListener.
            if (fragment.isVisible()) {
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            }
        }
        return swipe;
    }

    @Test
    public void showsACardPerFlaggedAreaAndATapOpensTheDetails() {
        store("Alpha", "Y");
        store("Beta", "y");
        store("Gamma", "n");
        open();

        // Gamma's flag here is "n", so it shows on the other two lists and not on this one;
        // Alpha's "Y" counts as set.
        assertEquals(Arrays.asList("Alpha", "Beta"), names());
        View card = ((RecyclerView) main.findViewById(listId)).getChildAt(1);
        assertEquals("UPDATED", ((TextView) card.findViewById(R.id.textView4)).getText().toString());
        // textView13 shows the row's last column as stored.
        assertEquals("2026.01.01", ((TextView) card.findViewById(R.id.textView13)).getText().toString());

        card.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Index 1 relies on rows coming back in insertion order, with Beta stored second.
        Contact beta = new DatabaseHandler(main).getAllContacts().get(1);
        assertEquals(Map_Acxtivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Beta", intent.getStringExtra("name"));
        assertEquals(beta.getID(), intent.getIntExtra("id", -1));
        assertEquals("52.0", intent.getStringExtra("lat"));
        assertEquals("-114.0", intent.getStringExtra("long"));
        assertEquals(beta.get_fireban(), intent.getStringExtra("fireban"));
        assertEquals(beta.get_restriction(), intent.getStringExtra("restriction"));
        assertEquals(beta.get_advisory(), intent.getStringExtra("advisory"));
        // The description keeps its HTML markup, and the details screen renders it.
        assertEquals("<b>Beta</b> notice", intent.getStringExtra("desc"));
        assertEquals("2026-06-01", intent.getStringExtra("startdate"));
        assertEquals("2026-09-30", intent.getStringExtra("end_date"));
        assertEquals("https://example.org/Beta", intent.getStringExtra("link"));
        // The jurisdiction travels under the key "juri".
        assertEquals("County", intent.getStringExtra("juri"));
        assertEquals("", intent.getStringExtra("closure"));
        assertEquals("403-555-0100", intent.getStringExtra("phone_number"));
    }

    @Test
    public void searchKeepsNamesStartingWithTheQueryIgnoringCase() {
        store("Alpha Creek", "y");
        store("alpine", "y");
        store("Beta Alps", "y");
        open();

        search("AL");
        // "Beta Alps" contains "Al" but does not start with it, so it is left out.
        assertEquals(Arrays.asList("Alpha Creek", "alpine"), names());
        assertEquals(View.GONE, visibility(R.id.empty_item_view));
        search("  ");
        // A query of only spaces keeps every row.
        assertEquals(3, names().size());
        ((SearchView) main.findViewById(R.id.search_bar)).setQuery("zz", true);
        assertEquals(0, names().size());
        assertEquals(View.VISIBLE, visibility(R.id.empty_search_message));
        assertEquals(View.GONE, visibility(R.id.empty_item_message));
        search("");
        assertEquals(3, names().size());
        assertEquals(View.GONE, visibility(R.id.empty_item_view));
    }

    @Test
    public void anEmptyListShowsItsOwnMessageAndANoMatchTheSearchMessage() {
        store("Other", "n");
        open();

        // Other's flag is "n", so this list is empty before any search.
        assertEquals(View.VISIBLE, visibility(R.id.empty_item_message));
        assertEquals(View.GONE, visibility(R.id.empty_search_message));
        search("o");
        // With a query set, the search message shows even though the list was already empty.
        assertEquals(View.VISIBLE, visibility(R.id.empty_search_message));
        assertEquals(View.GONE, visibility(R.id.empty_item_message));
        search("");
        assertEquals(View.VISIBLE, visibility(R.id.empty_item_message));
        assertEquals(View.GONE, visibility(R.id.empty_search_message));
    }

    @Test
    public void aSwipeReplacesTheTableAndKeepsTheQuery() {
        store("Old Brook", "y");
        // The feed has three rows flagged for this list, plus Burnt, which is not flagged for it.
        bodies.put("update_bans3.php", "[" + area("Brook", "y") + "," + area("Bend", "Y") + ","
                + area("Cold", "y") + "," + area("Burnt", "n") + "]");
        open();
        search("b");

        SwipeRefreshLayout swipe = swipe();
        waitFor(() -> swipe.isRefreshing() ? null : true);
        // Old Brook is gone, so the table was replaced, and the kept query "b" leaves out Cold.
        assertEquals(Arrays.asList("Brook", "Bend"), names());
        search("");
        assertEquals(Arrays.asList("Brook", "Bend", "Cold"), names());
        List<Contact> rows = new DatabaseHandler(main).getAllContacts();
        assertEquals(4, rows.size());
        assertEquals("Brook", rows.get(0).getName());
        // Each downloaded row's last column is set to the day of the refresh, formatted as
        // yyyy.MM.dd.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), rows.get(0).get_last());
    }

    @Test
    public void aSwipeOnABadFeedAServerErrorOrOfflineStopsAndKeepsTheList() {
        store("Alpha", "y");
        // The second element has only a name, so the whole feed is rejected.
        bodies.put("update_bans3.php", "[" + area("Brook", "y") + ",{\"name\":\"Bend\"}]");
        open();

        SwipeRefreshLayout swipe = swipe();
        waitFor(() -> swipe.isRefreshing() ? null : true);
        assertEquals(Arrays.asList("Alpha"), names());
        // Still one row: a bad feed does not clear the table.
        assertEquals(1, new DatabaseHandler(main).getAllContacts().size());
        // With no body set for the feed, the refresh ends with the network-error toast.
        bodies.clear();
        swipe();
        waitFor(() -> "There was a network error".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(swipe.isRefreshing());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the refresh stops at once, with the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(swipe().isRefreshing());
        assertEquals("You are not connected to the internet. Accessing offline data", ShadowToast.getTextOfLatestToast());
        // Three swipes but only two requests: the offline swipe sent none.
        assertEquals(2, requests.size());
        assertEquals(Arrays.asList("Alpha"), names());
    }
}
