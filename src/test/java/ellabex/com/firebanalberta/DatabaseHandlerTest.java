/*
 * Checks DatabaseHandler's flag filters on the Robolectric application's database. Three rows are
 * inserted, each mixing "y", "Y", "Yes", "yes" and "n" across its flags, and each filter must
 * return only its own row.
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.DB.DatabaseHandler;
import ellabex.com.firebanalberta.Models.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }

    @Test
    public void eachFlagFilterKeepsRowsWhoseFlagIsYInAnyCase() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Ban's advisory value is "yes", which lowercases to "yes" rather than "y", so Ban stays
        // off the advisory list.
        db.insert("Ban", "1", "d", "s", "e", "j", "l", "Y", "n", "", "yes", "-113.5", "53.5", "2026.01.01");
        db.insert("Restriction", "2", "d", "s", "e", "j", "l", "yes", "y", "", "n", "-113.5", "53.5", "2026.01.01");
        db.insert("Advisory", "3", "d", "s", "e", "j", "l", "n", "Yes", "", "Y", "-113.5", "53.5", "2026.01.01");

        assertEquals(List.of("Ban"), names(db.getBansContacts()));
        assertEquals(List.of("Restriction"), names(db.getRestrictionsContacts()));
        assertEquals(List.of("Advisory"), names(db.getAdvisoryContacts()));
        // The unfiltered read comes back in insertion order.
        assertEquals(List.of("Ban", "Restriction", "Advisory"), names(db.getAllContacts()));
    }
}
