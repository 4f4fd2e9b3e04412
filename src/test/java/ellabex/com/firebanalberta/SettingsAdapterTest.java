/*
 * Tests SettingsAdapter on its own in a RecyclerView. Each SettingsModel becomes a Switch labelled
 * with its name, and it is checked only when the flag is "1". A click flips the model's flag and
 * only then calls the callback. toggleItem turns "0" into "1" and any other flag into "0".
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.Adapter.SettingsAdapter;
import ellabex.com.firebanalberta.Models.SettingsModel;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdapterTest {

    @Test
    public void rowsShowAsSwitchesAndAClickStoresTheFlagBeforeTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third flag, "x", checks a value that is neither "0" nor "1".
        ArrayList<SettingsModel> rows = new ArrayList<>(Arrays.asList(new SettingsModel("1", "North", "1"),
                new SettingsModel("2", "South", "0"), new SettingsModel("3", "East", "x")));
        List<String> calls = new ArrayList<>();
        // Records the position, id and flag passed, plus the model's flag at call time. That last
        // value shows whether the flag was stored before the callback ran.
        SettingsAdapter adapter = new SettingsAdapter(activity, (position, id, flag) ->
                calls.add(position + " " + id + " " + flag + " " + rows.get(position).getFlag()));
        adapter.setRows(rows);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs pending main-thread work so the RecyclerView has laid out its rows before
        // getChildAt reads them.
        shadowOf(getMainLooper()).idle();

        Switch north = list.getChildAt(0).findViewById(R.id.switch1);
        Switch south = list.getChildAt(1).findViewById(R.id.switch1);
        assertEquals("North", north.getText().toString());
        assertTrue(north.isChecked());
        assertFalse(south.isChecked());
        // A flag of "x" shows as unchecked.
        assertFalse(((Switch) list.getChildAt(2).findViewById(R.id.switch1)).isChecked());

        south.performClick();
        // South's flag "0" becomes "1" before the callback, which gets position 1, id "2" and
        // true, giving "1 2 true 1".
        assertEquals(Arrays.asList("1 2 true 1"), calls);
        north.performClick();
        // North goes from "1" to "0", and its callback sees "0" already stored.
        assertEquals("0", rows.get(0).getFlag());
        assertEquals("0 1 false 0", calls.get(1));
    }

    @Test
    public void toggleItemTurnsZeroOnAndAnythingElseOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<SettingsModel> rows = new ArrayList<>(Arrays.asList(new SettingsModel("1", "North", "0"),
                new SettingsModel("2", "South", "1"), new SettingsModel("3", "East", "x")));
        // No callback is given, so toggleItem must run without one; only the flags are checked.
        SettingsAdapter adapter = new SettingsAdapter(activity, null);
        adapter.setRows(rows);

        for (int i = 0; i < 3; i++) {
            adapter.toggleItem(i);
        }
        // Traced: "0" becomes "1", "1" becomes "0", and "x" becomes "0".
        assertEquals("1", rows.get(0).getFlag());
        assertEquals("0", rows.get(1).getFlag());
        assertEquals("0", rows.get(2).getFlag());
    }
}
