/*
 * Startup screen that refreshes the local table from a remote JSON array and then opens
 * MainActivity. When a network is connected or connecting, a Volley GET to Urls.update fetches the
 * array. GetCategoryList parses it off the main thread, clears the DatabaseHandler table and
 * inserts one row per element stamped with today's date, then opens MainActivity. With no network,
 * a warning toast shows and MainActivity opens after three seconds. A request error opens it at
 * once, so in both cases the app starts on the data already stored.
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.DB.DatabaseHandler;
import ellabex.com.firebanalberta.Utils.Urls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends Activity {

    /**
     * Marks the refresh request so onDestroy can cancel it by tag.
     */
    private final String VOLLEY_TAG = "volleyTag";
    /**
     * Built when the field is set up; the background task reaches it only through the activity.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Set in onCreate as year, month and day joined by dots, and passed as the last insert
     * argument for every row of a refresh.
     */
    String formatteddate;
    SharedPreferences settings;
    private RequestQueue requestQueue;
    /**
     * Static with a weak reference so a running task does not keep a closed Splash in memory; it
     * reaches db and formatteddate through that reference.
     */
    private static class GetCategoryList extends AsyncTask<String, Void, Boolean> {
        /**
         * Parallel lists, one per JSON field: index i in each list comes from the same array
         * element.
         */
        List<String> list1, list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13;

        private JSONArray jArray;
        private WeakReference<Splash> activityReference;

        GetCategoryList(Splash activity, JSONArray jArray) {
            activityReference = new WeakReference<>(activity);
            this.jArray = jArray;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            list1 = new ArrayList<>();
            list2 = new ArrayList<>();
            list3 = new ArrayList<>();
            list4 = new ArrayList<>();
            list5 = new ArrayList<>();
            list6 = new ArrayList<>();
            list7 = new ArrayList<>();
            list8 = new ArrayList<>();
            list9 = new ArrayList<>();
            list10 = new ArrayList<>();
            list11 = new ArrayList<>();
            list12 = new ArrayList<>();
            list13 = new ArrayList<>();

            try {
                // getString throws when an element lacks the key, so one incomplete element stops
                // parsing.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list1.add(jObject.getString("name"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list2.add(jObject.getString("contact_number"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list3.add(jObject.getString("desc"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list4.add(jObject.getString("startdate"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list5.add(jObject.getString("enddate"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list6.add(jObject.getString("jurisdiction"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list7.add(jObject.getString("link"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list8.add(jObject.getString("fireban"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list9.add(jObject.getString("restriction"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list11.add(jObject.getString("advisory"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list12.add(jObject.getString("longitude"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    list13.add(jObject.getString("latitude"));
                }

            } catch (Exception e) {
                // A missing key or bad element ends parsing here and leaves the table as it is;
                // onPostExecute still opens MainActivity.
                e.printStackTrace();
                return false;
            }
            Splash activity = activityReference.get();
            // The activity may have been closed while parsing ran, so the database is not touched
            // through a finishing activity.
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            // The table is cleared only after every field of every element has parsed. For
            // example, if the third of five elements lacks "link", the method returns false before
            // this line and the previous rows stay.
            activity.db.deleteAll();

            for (int value = 0; value < list1.size(); value++) {
                // The tenth argument is always an empty string; the rest come from the lists at
                // the same index.
                activity.db.insert(list1.get(value), list2.get(value), list3.get(value), list4.get(value), list5.get(value), list6.get(value), list7.get(value), list8.get(value), list9.get(value), "", list11.get(value), list12.get(value), list13.get(value), activity.formatteddate);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Splash activity = activityReference.get();
            // If the splash closed meanwhile, nothing is started from it.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
            activity.startActivity(i);
            // Finishing removes the splash, so Back from MainActivity does not return to it.
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar c = Calendar.getInstance();
        setContentView(R.layout.splash);
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        formatteddate = df.format(c.getTime());
        settings = getBaseContext().getSharedPreferences(getBaseContext().getPackageName(), Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(Splash.this);

        if (isInternetOn()) {
            getCategoryList();
        } else {

            // The Handler posts to the main thread, so the delayed run can start an activity
            // directly.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 3000); // 3000 is the delayed time in milliseconds.
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(VOLLEY_TAG);
            requestQueue.stop();
        }
    }

    public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no default connection; a network that is still connecting
        // already counts as online.
        if (connec.getActiveNetworkInfo() != null && (connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTED || connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTING)) {
            return true;
        } else {

            // The toast is shown every time the check fails, and it is the only offline message
            // the user sees before MainActivity opens.
            MDToast.makeText(getBaseContext(), "You are not connected to the internet. Accessing offline data",
                    MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();

        }
        return false;
    }

    private void getCategoryList() {
        // No request body is sent; Volley delivers the parsed array on the main thread, and
        // parsing and database writes are then moved off it.
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, Urls.update,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        new GetCategoryList(Splash.this, response).execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure, such as a timeout or an HTTP error, skips the refresh and
                // opens MainActivity straight away.
                Intent i = new Intent(Splash.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        req.setTag(VOLLEY_TAG);
        requestQueue.add(req);
    }

}
