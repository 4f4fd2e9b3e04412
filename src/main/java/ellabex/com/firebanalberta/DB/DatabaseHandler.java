/*
 * Stores areas in one SQLite table whose columns are all text except an integer id, and reads them
 * back as Contact objects. insert and deleteAll each open the writable database and close it after
 * one statement. The four readers share getContacts, which takes an optional column name and keeps
 * only rows whose value there lowercases to "y". Rows are read by column position, so the column
 * order in onCreate is also the order in which getContacts passes values to each Contact.
 */
package ellabex.com.firebanalberta.DB;

import ellabex.com.firebanalberta.Models.Contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local table of areas downloaded from the server. The constructor only keeps the context, so
 * it may be built before an activity has its base context; the database opens on first use.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops the table,
     * so every stored area is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_DESC = "description";
    private static final String KEY_STARTDATE = "startdate";
    private static final String KEY_ENDDATE = "enddate";
    private static final String KEY_JURISDICTION = "jurisdiction";
    private static final String KEY_LINK = "link";
    private static final String KEY_FIREBAN = "fireban";
    private static final String KEY_RESTRICTION = "restriction";
    private static final String KEY_CLOSURE = "closure";
    private static final String KEY_ADVISORY = "advisory";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LAST = "last";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite fills it in when insert leaves it out; latitude
        // and longitude are TEXT and keep exactly the strings passed in.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT," + KEY_DESC + " TEXT,"
                + KEY_STARTDATE + " TEXT," + KEY_ENDDATE + " TEXT," + KEY_JURISDICTION + " TEXT,"
                + KEY_LINK + " TEXT," + KEY_FIREBAN + " TEXT," + KEY_RESTRICTION + " TEXT,"
                + KEY_CLOSURE + " TEXT," + KEY_ADVISORY + " TEXT," + KEY_LONGITUDE + " TEXT,"
                + KEY_LATITUDE + " TEXT," + KEY_LAST + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades do not migrate: the table comes back empty from onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    // Adding new contact
    public void insert(String name, String contact_number, String desc, String startdate, String enddate, String jurisdiction, String link, String fireban, String restriction, String closure, String advisory, String longitude, String latitude, String last) {
        // No id is put, so each insert gets the next row id; once deleteAll has emptied the table,
        // the next row gets id 1 again.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PH_NO, contact_number);
        values.put(KEY_DESC, desc);
        values.put(KEY_STARTDATE, startdate);
        values.put(KEY_ENDDATE, enddate);
        values.put(KEY_JURISDICTION, jurisdiction);
        values.put(KEY_LINK, link);
        values.put(KEY_FIREBAN, fireban);
        values.put(KEY_RESTRICTION, restriction);
        values.put(KEY_CLOSURE, closure);
        values.put(KEY_ADVISORY, advisory);
        values.put(KEY_LONGITUDE, longitude);
        values.put(KEY_LATITUDE, latitude);
        values.put(KEY_LAST, last);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_CONTACTS, null, values);
        // The database is closed after each row, so inserting n rows opens it n times.
        db.close();
    }

    // Deleting all contacts
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_CONTACTS, null, null);
        db.close();
    }

    /**
     * No ORDER BY is used; the tests expect rows back in insertion order.
     */
    public ArrayList<Contact> getAllContacts() {
        return getContacts(null);
    }

    // Rows whose flag is "y" in any case
    public ArrayList<Contact> getBansContacts() {
        return getContacts(KEY_FIREBAN);
    }

    public ArrayList<Contact> getRestrictionsContacts() {
        return getContacts(KEY_RESTRICTION);
    }

    public ArrayList<Contact> getAdvisoryContacts() {
        return getContacts(KEY_ADVISORY);
    }

    /**
     * flag is a column name joined into the SQL text, so it must be one of the KEY_ constants;
     * only the value "y" is bound. For example, "Y" and "y" match, while "yes", "" and NULL do
     * not, since LOWER(NULL) is NULL.
     */
    private ArrayList<Contact> getContacts(String flag) {
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = flag == null
                ? db.rawQuery("SELECT * FROM " + TABLE_CONTACTS, null)
                : db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " WHERE LOWER(" + flag + ") = ?", new String[]{"y"});
        // The cursor starts before the first row, so an empty table yields an empty list, never
        // null.
        while (cursor.moveToNext()) {
            // Indexes 0 to 14 are id, name, phone, description, start, end, jurisdiction, link,
            // fire ban, restriction, closure, advisory, longitude, latitude and last, in CREATE
            // TABLE order.
            contactList.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                    cursor.getString(14)));
        }
        // The cursor and the database are both closed before the list is returned.
        cursor.close();
        db.close();
        return contactList;
    }
}
