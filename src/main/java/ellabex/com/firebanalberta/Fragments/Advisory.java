/*
 * Shows a searchable list of advisory contacts read from the local database, and lets a
 * swipe-to-refresh gesture replace that table with records fetched as a JSON array over the
 * network. onCreateView loads the stored rows and wires up the adapter, the click handler and the
 * search box. onRefresh checks connectivity and, when online, getCategoryList queues a Volley GET
 * whose response is handed to the GetCategoryList1 background task. That task parses the array,
 * clears and refills the database, and reads it back; then, on the main thread, it replaces the
 * fragment's contact list and reapplies any search text still in the box. The three show/hide
 * helpers keep the empty-state views in step with whatever list the adapter holds.
 */
package ellabex.com.firebanalberta.Fragments;

import ellabex.com.firebanalberta.Adapter.ContactAdapter;
import ellabex.com.firebanalberta.DB.DatabaseHandler;
import ellabex.com.firebanalberta.Map_Acxtivity;
import ellabex.com.firebanalberta.Models.Contact;
import ellabex.com.firebanalberta.R;
import ellabex.com.firebanalberta.Utils.Urls;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Advisory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ContactAdapter adapter;
    /**
     * Full, unfiltered list that every search filters from; onPostExecute replaces it with a fresh
     * copy after a successful refresh.
     */
    ArrayList<Contact> contacts;
    /**
     * Today's date, formatted once when the view is created and copied by the refresh task, which
     * stores it with every inserted row.
     */
    String formatteddate;
    RelativeLayout fragmentContainer;
    TextView emptyAdvisories;
    TextView emptySearchView;
    View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Every request this fragment queues carries this tag, so onDestroy can cancel all of them at
     * once.
     */
    private final String VOLLEY_TAG = "volleyTag";
    private RequestQueue requestQueue;
    SearchView searchView;

    public Advisory() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advisory, container, false);
        DatabaseHandler db = new DatabaseHandler(getContext());
        // Reads the stored rows synchronously on the main thread; this is the list shown until a
        // refresh succeeds.
        contacts = db.getAdvisoryContacts();

        // The pattern gives a four-digit year, then a two-digit month and day, separated by dots.
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Calendar cal = Calendar.getInstance();
        formatteddate = dateFormat.format(cal.getTime());
        System.out.println(formatteddate);

        // The queue belongs to this fragment and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(view.getContext());

        fragmentContainer = view.findViewById(R.id.content_id);
        emptyView = view.findViewById(R.id.empty_item_view);
        emptyAdvisories = view.findViewById(R.id.empty_item_message);
        emptySearchView = view.findViewById(R.id.empty_search_message);
        RecyclerView recyclerView = view.findViewById(R.id.advisory_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ContactAdapter(view.getContext());
        adapter.newData(contacts);

        // An empty table shows the "no advisories" message instead of the "no search match" one.
        if (contacts.isEmpty()) {
            showEmptyAdvisoriesView();
        } else {
            hideEmptyView();
        }

        adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onClick(Contact contact) {
                // Copies the tapped contact's fields into extras under string keys; the map
                // activity must read them back under the same names.
                Intent intent = new Intent(getActivity(), Map_Acxtivity.class);
                intent.putExtra("restriction", contact.get_restriction());
                intent.putExtra("lat", contact.get_latitude());
                intent.putExtra("long", contact.get_longitude());
                intent.putExtra("name", contact.getName());
                intent.putExtra("id", contact.getID());
                intent.putExtra("advisory", contact.get_advisory());
                intent.putExtra("desc", contact.get_desc());
                intent.putExtra("fireban", contact.get_fireban());
                intent.putExtra("end_date", contact.get_enddate());
                intent.putExtra("startdate", contact.get_startdate());
                intent.putExtra("link", contact.get_link());
                intent.putExtra("juri", contact.get_jurisdiction());
                intent.putExtra("closure", contact.get_closure());
                intent.putExtra("link", contact.get_link());
                intent.putExtra("phone_number", contact.getPhoneNumber());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        searchView = view.findViewById(R.id.search_bar);

        // Both callbacks apply the same rule. A query that is blank after trimming restores the
        // full list. Otherwise the list keeps contacts whose lower-cased name starts with the
        // lower-cased query, so "ca" keeps "Camp North" and drops "North Camp". The trim is only
        // used for the blank check, so "ca " with a trailing space does not match "Camp North".
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (newText.trim().isEmpty()) {
                    adapter.newData(contacts);
                    if (contacts.isEmpty()) {
                        showEmptyAdvisoriesView();
                    } else {
                        hideEmptyView();
                    }
                } else {
                    List<Contact> filteredNameContacts = new ArrayList<Contact>();
                    for (Contact contact : contacts) {
                        if (contact.getName().toLowerCase().startsWith(newText.toLowerCase())) {
                            filteredNameContacts.add(contact);
                        }
                    }

                    adapter.newData(filteredNameContacts);
                    if (filteredNameContacts.isEmpty()) {
                        showEmptySearchView();
                    } else {
                        hideEmptyView();
                    }

                }
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, so the list narrows as the user types without needing a
                // submit.
                if (newText.trim().isEmpty()) {
                    adapter.newData(contacts);
                    if (contacts.isEmpty()) {
                        showEmptyAdvisoriesView();
                    } else {
                        hideEmptyView();
                    }
                } else {
                    List<Contact> filteredNameContacts = new ArrayList<Contact>();
                    for (Contact contact : contacts) {
                        if (contact.getName().toLowerCase().startsWith(newText.toLowerCase())) {
                            filteredNameContacts.add(contact);
                        }
                    }

                    adapter.newData(filteredNameContacts);
                    if (filteredNameContacts.isEmpty()) {
                        showEmptySearchView();
                    } else {
                        hideEmptyView();
                    }
                }
                return true;
            }
        });
        // Together these show the search field expanded, without giving it focus or opening the
        // keyboard when the screen first appears.
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null if onCreateView never ran. Cancelling by tag stops pending listeners
        // from firing after destruction, and stop() halts the queue's dispatch threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(VOLLEY_TAG);
            requestQueue.stop();
        }
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped at once. When online, onPostExecute stops it after
        // the data is reloaded, or the error listener when the request fails.
        if (isInternetOn()) {
            getCategoryList();
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * emptyView is the container. The two messages inside it tell apart "no stored advisories" and
     * "no match for the search".
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        emptyAdvisories.setVisibility(View.GONE);
        emptySearchView.setVisibility(View.GONE);
    }

    private void showEmptyAdvisoriesView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyAdvisories.setVisibility(View.VISIBLE);
        emptySearchView.setVisibility(View.GONE);
    }

    private void showEmptySearchView() {
        emptyView.setVisibility(View.VISIBLE);
        emptySearchView.setVisibility(View.VISIBLE);
        emptyAdvisories.setVisibility(View.GONE);
    }

    public final boolean isInternetOn() {
        // A network that is still CONNECTING counts as online, so a request can go out before the
        // link is fully up.
        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connec.getActiveNetworkInfo() != null && (
                connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTED ||
                connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTING))
            return true;

        // Being offline also shows a warning toast as a side effect of this check, so each offline
        // refresh shows one.
        MDToast mdToast = MDToast.makeText(getActivity(), "You are not connected to the internet. Accessing offline data", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);
        mdToast.show();
        return false;
    }

    private void getCategoryList() {

        // Sends a GET with no body. Volley calls onResponse on the main thread, so onResponse
        // hands the array to an AsyncTask to keep parsing and database writes off that thread.
        JsonArrayRequest jsObjRequest = new JsonArrayRequest
                (Request.Method.GET, Urls.update, null, new Response.Listener<JSONArray>() {
                    public void onResponse(JSONArray jsonArray) {
                        new GetCategoryList1(Advisory.this, jsonArray).execute();

                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves the stored table and the current list untouched
                        // and only stops the spinner.
                        swipeRefreshLayout.setRefreshing(false);
                        MDToast mdToast = MDToast.makeText(getContext(), "There was a network error", MDToast.LENGTH_SHORT,MDToast.TYPE_ERROR);
                        mdToast.show();
                    }
                });
        jsObjRequest.setTag(VOLLEY_TAG);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Static, and holds the fragment through a WeakReference, so a running task does not keep a
     * destroyed fragment in memory.
     */
    private static class GetCategoryList1 extends AsyncTask<String, Void, Boolean> {
        private WeakReference<Advisory> fragmentWeakReference;
        DatabaseHandler db;
        /**
         * Each list holds one JSON field, and entry i of every filled list comes from array
         * element i.
         */
        List<String> list1;
        List<String> list2;
        List<String> list3;
        List<String> list4;
        List<String> list5;
        List<String> list6;
        List<String> list7;
        List<String> list8;
        List<String> list9;
        List<String> list10;
        List<String> list11;
        List<String> list12;
        List<String> list13;
        String formatteddate;
        /**
         * Rows read back from the database after the rewrite; onPostExecute publishes these to the
         * fragment.
         */
        List<Contact> contacts = new ArrayList<>();
        private JSONArray jArray;

        GetCategoryList1(Advisory fragment, JSONArray jsonArray) {
            fragmentWeakReference = new WeakReference<>(fragment);
            // The handler and the date are taken from the fragment here, on the main thread, while
            // the fragment is still reachable.
            db = new DatabaseHandler(fragment.getContext());
            formatteddate = fragment.formatteddate;
            jArray = jsonArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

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

                // Each field gets its own pass over the array. getString throws on a missing key,
                // and the single catch below cancels the task, leaving the stored table as it is.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list1.add(json_data.getString("name"));

                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list2.add(json_data.getString("contact_number"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list3.add(json_data.getString("desc"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list4.add(json_data.getString("startdate"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list5.add(json_data.getString("enddate"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list6.add(json_data.getString("jurisdiction"));
                }


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list7.add(json_data.getString("link"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list8.add(json_data.getString("fireban"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list9.add(json_data.getString("restriction"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list11.add(json_data.getString("advisory"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list12.add(json_data.getString("longitude"));
                }

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    list13.add(json_data.getString("latitude"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so a
                // parse failure only stops the spinner.
                cancel(false);
                return false;
            }

            // Closure is not fetched; it is stored as an empty string
            db.deleteAll();
            // Every loop above finished, so each filled list has the array's length and indexing
            // by list1's size stays in bounds. An array of three objects gives three inserts after
            // the delete; an empty array leaves the table empty.
            for (int i = 0; i < list1.size(); i++) {
                db.insert(list1.get(i), list2.get(i), list3.get(i), list4.get(i), list5.get(i), list6.get(i),
                        list7.get(i), list8.get(i), list9.get(i), "", list11.get(i), list12.get(i), list13.get(i), formatteddate);
            }

            // Reading back rather than building contacts from the lists returns the rows in the
            // form the database stores them.
            contacts = db.getAdvisoryContacts();


            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Advisory fragment = fragmentWeakReference.get();
            // Skips every UI update if the fragment has been collected or is being removed,
            // because its views may be gone.
            if (fragment == null || fragment.isRemoving()) return;
            // A new ArrayList, so the fragment's list is not the same object the task holds.
            fragment.contacts = new ArrayList<>(contacts);
            // Stops the pull-to-refresh spinner that onRefresh left running.
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            // Reapplies any text still in the search box, using the same prefix rule as the search
            // listeners, so a refresh does not drop the user's filter. As in those listeners, only
            // the blank check is trimmed.
            if (!fragment.searchView.getQuery().toString().trim().isEmpty()) {
                String newText = fragment.searchView.getQuery().toString();
                ArrayList<Contact> filteredNameContacts = new ArrayList<>();
                for (Contact contact : contacts) {
                    if (contact.getName().toLowerCase().startsWith(newText.toLowerCase())) {
                        filteredNameContacts.add(contact);
                    }
                }
                fragment.adapter.newData(filteredNameContacts);
                if (filteredNameContacts.isEmpty()) {
                    fragment.showEmptySearchView();
                } else {
                    fragment.hideEmptyView();
                }
            } else {
                // With no query, the whole refreshed list is shown and the empty message follows
                // its size.
                fragment.adapter.newData(contacts);
                if (contacts.isEmpty()) {
                    fragment.showEmptyAdvisoriesView();
                } else {
                    fragment.hideEmptyView();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Advisory fragment = fragmentWeakReference.get();
            // Only the spinner is reset here; the list and the stored table stay as they were
            // before the refresh.
            if (fragment == null || fragment.isRemoving()) return;
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
