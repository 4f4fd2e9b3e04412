/*
 * Shows stored bans as a searchable list, loading them from the local database when the view is
 * built and replacing them with a fresh download on pull-to-refresh. A refresh checks connectivity
 * first, then a tagged Volley GET fetches a JSON array and hands it to a background task. That
 * task rewrites the database table, reads it back, and on the main thread swaps the fragment's
 * contacts field and re-applies any current search text. The contacts field is the unfiltered
 * master list shared by the search listeners and the task, and the adapter receives either it or a
 * filtered copy. Three helpers keep the empty-state views in step with what the adapter shows.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bans extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Set on every request this fragment queues, so onDestroy can cancel them all with a single
     * call.
     */
    private final String VOLLEY_TAG = "volleyTag";
    private RequestQueue requestQueue;
    SearchView searchView;
    /**
     * Today's date as a four-digit year, two-digit month and two-digit day joined by dots. It is
     * computed once in onCreateView and copied into each refresh task, which stores it with every
     * inserted row.
     */
    String formatteddate;
    /**
     * Unfiltered list as read from the database. Search builds filtered copies of it and a
     * finished refresh replaces it, so filtering always starts from the full set.
     */
    ArrayList<Contact> contacts;
    ContactAdapter adapter;

    RelativeLayout fragmentContainer;
    /**
     * Container shown whenever the list is empty; the helpers below keep at most one of the two
     * messages inside it visible.
     */
    View emptyView;
    TextView emptyBans;
    TextView emptySearch;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bans, container, false);

        // Reads the cached rows synchronously on the main thread, so the list is filled before any
        // network call. The result must be non-null because isEmpty is called on it below.
        DatabaseHandler db = new DatabaseHandler(getContext());
        contacts = db.getBansContacts();

        // Queue belongs to this fragment and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(v.getContext());

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd");
        formatteddate = dateformat.format(cal.getTime());
        System.out.println(formatteddate);

        emptyView = v.findViewById(R.id.empty_item_view);
        emptyBans = v.findViewById(R.id.empty_item_message);
        emptySearch = v.findViewById(R.id.empty_search_message);
        fragmentContainer = v.findViewById(R.id.content_id);
        RecyclerView recyclerView = v.findViewById(R.id.bans_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ContactAdapter(v.getContext());
        // Each tap opens the map screen with the tapped contact's fields passed as string-keyed
        // extras; the receiving activity must read the same keys.
        adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onClick(Contact contact) {
                Intent map = new Intent(getActivity(), Map_Acxtivity.class);
                map.putExtra("restriction", contact.get_restriction());
                map.putExtra("lat", contact.get_latitude());
                map.putExtra("long", contact.get_longitude());
                map.putExtra("name", contact.getName());
                map.putExtra("id",contact.getID());
                map.putExtra("advisory", contact.get_advisory());
                map.putExtra("desc", contact.get_desc());
                map.putExtra("fireban", contact.get_fireban());
                map.putExtra("end_date", contact.get_enddate());
                map.putExtra("startdate",contact.get_startdate());
                map.putExtra("link", contact.get_link());
                map.putExtra("juri",contact.get_jurisdiction());
                map.putExtra("closure",contact.get_closure());
                map.putExtra("link",contact.get_link());
                map.putExtra("phone_number",contact.getPhoneNumber());
                startActivity(map);
            }
        });
        recyclerView.setAdapter(adapter);
        // First display uses the whole cached list, and the empty view is chosen by whether that
        // list is empty.
        adapter.newData(contacts);
        if(contacts.isEmpty()) {
            showEmptyBansView();
        }
        else{
            hideEmptyView();
        }
        searchView = v.findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (newText.trim().isEmpty()) {
                    adapter.newData(contacts);
                    if (contacts.isEmpty()){
                        showEmptyBansView();
                    }
                    else {
                        hideEmptyView();
                    }
                } else {
                    List<Contact> filteredModelList = new ArrayList<>();
                    for (Contact model : contacts) {
                        if (model.getName().toLowerCase().startsWith(newText.toLowerCase())) {
                            filteredModelList.add(model);
                        }
                    }
                    adapter.newData(filteredModelList);
                    if (filteredModelList.isEmpty()){
                        showEmptySearchView();
                    }
                    else {
                        hideEmptyView();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                if(newText.trim().isEmpty()){
                    adapter.newData(contacts);
                    if (contacts.isEmpty()){
                        showEmptyBansView();
                    }
                    else {
                        hideEmptyView();
                    }
                }
                else{
                    List<Contact> filteredModelList = new ArrayList<>();
                    for (Contact model : contacts) {
                        if(model.getName().toLowerCase().startsWith(newText.toLowerCase())){
                            filteredModelList.add(model);
                        }
                    }
                    adapter.newData(filteredModelList);
                    if (filteredModelList.isEmpty()){
                        showEmptySearchView();
                    }
                    else{
                        hideEmptyView();
                    }
                }

                return true;
            }
        });
        // Shows the search field expanded but without focus, so the keyboard does not open when
        // the fragment appears.
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        return v;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending tagged requests so their listeners are not delivered after the fragment
        // is destroyed, then stops the queue's dispatch threads. The null check covers destruction
        // before onCreateView ran.
        if (requestQueue != null) {
            requestQueue.cancelAll(VOLLEY_TAG);
            requestQueue.stop();
        }
    }

    @Override
    public void onRefresh() {
        // When offline, isInternetOn shows the warning and the spinner is stopped here, leaving
        // the cached list on screen. When online, the spinner keeps running until the error
        // listener, onPostExecute or onCancelled clears it.
        if(isInternetOn()){
            getCategoryList();
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * Used whenever the adapter holds at least one row.
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        emptyBans.setVisibility(View.GONE);
        emptySearch.setVisibility(View.GONE);
    }

    private void showEmptyBansView(){
        emptyView.setVisibility(View.VISIBLE);
        emptyBans.setVisibility(View.VISIBLE);
        emptySearch.setVisibility(View.GONE);
    }
    private void showEmptySearchView(){
        emptyView.setVisibility(View.VISIBLE);
        emptySearch.setVisibility(View.VISIBLE);
        emptyBans.setVisibility(View.GONE);
    }
    /**
     * Treats the active network as usable when it is connected or still connecting. With no active
     * network, or any other state, it shows the offline warning as a side effect and returns
     * false. Requires an attached activity because getActivity is dereferenced.
     */
    public final boolean isInternetOn() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for network connections
        if (connec.getActiveNetworkInfo()!=null && (connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTED || connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTING)) {
            return true;
        }
        MDToast.makeText(getActivity(),"You are not connected to the internet. Accessing offline data", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
        return false;
    }
    private void getCategoryList() {

        // The response arrives on the main thread, so parsing and database writes are passed to
        // the task to keep the UI responsive. The error path only stops the spinner and leaves the
        // stored rows unchanged.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, Urls.update, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray output) {
                new GetCategoryList3(Bans.this, output).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                MDToast.makeText(getContext(), "There was a network error", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
            }
        });
        jsonRequest.setTag(VOLLEY_TAG);
        requestQueue.add(jsonRequest);
    }
    // Replaces the stored bans with the downloaded list, then refreshes the fragment's list.
    private static class GetCategoryList3 extends AsyncTask<String, Void, Boolean> {
        DatabaseHandler db;
        List<Contact> contacts = new ArrayList<>();
        /**
         * Parallel column lists: index i of each filled list holds one field of array element i,
         * so all filled lists reach the array's length together.
         */
        List<String> list1, list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13;
        String formatteddate;
        /**
         * Weak so a pending task does not keep a destroyed fragment alive; it is checked for null
         * before any UI work.
         */
        private WeakReference<Bans> fragmentWeakReference;

        GetCategoryList3(Bans fragment, JSONArray array) {
            fragmentWeakReference = new WeakReference<>(fragment);
            // The database handler and date are taken on the main thread at construction, so the
            // background thread never reads the fragment's fields.
            db = new DatabaseHandler(fragment.getContext());
            formatteddate = fragment.formatteddate;
            jArray = array;
        }

        /**
         * Although it is declared after the constructor, this initializer runs before the
         * constructor body, so the assignment made there is not overwritten.
         */
        private JSONArray jArray = null;
        @Override
        protected Boolean doInBackground(String... strings) {
            list1 = new ArrayList<>();
            list2 = new ArrayList<>();
            list3 = new ArrayList<>();
            list4 = new ArrayList<>();
            list5 = new ArrayList<>();
            list6 = new ArrayList<>();
            list7 = new ArrayList<>();
            list8= new ArrayList<>();
            list9= new ArrayList<>();
            list10= new ArrayList<>();
            list11= new ArrayList<>();
            list12= new ArrayList<>();
            list13= new ArrayList<>();
            // Each field is read in its own pass over the array. A missing key or a non-object
            // element throws and cancels the task, so the stored table is kept and onCancelled
            // stops the spinner.
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list1.add(json_data.getString("name"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list2.add(json_data.getString("contact_number"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list3.add(json_data.getString("desc"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list4.add(json_data.getString("startdate"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list5.add(json_data.getString("enddate"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list6.add(json_data.getString("jurisdiction"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list7.add(json_data.getString("link"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list8.add(json_data.getString("fireban"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list9.add(json_data.getString("restriction"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list11.add(json_data.getString("advisory"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list12.add(json_data.getString("longitude"));
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data;
                    json_data = jArray.getJSONObject(i);
                    list13.add(json_data.getString("latitude"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                cancel(false);
                return false;
            }
            // The table is cleared only after every column parsed, so a malformed response leaves
            // the old rows intact. From here on every filled list has the same size as list1.
            db.deleteAll();

            for (int i = 0; i < list1.size(); i++) {
                // Writes one row per array element in array order. The tenth argument is an empty
                // string for every row, and every row gets the same refresh date.
                db.insert(list1.get(i), list2.get(i), list3.get(i), list4.get(i), list5.get(i),
                        list6.get(i), list7.get(i), list8.get(i), list9.get(i),
                        "", list11.get(i), list12.get(i), list13.get(i),formatteddate);
            }

            // Reads back through the same query used at startup, so the refreshed list has
            // whatever ordering and filtering getBansContacts applies.
            contacts = db.getBansContacts();
            return true;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The fragment may already be collected, or it may be in the middle of removal; either
            // way the UI is left alone.
            Bans fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.isRemoving()) {
                return;
            }
            // A copy becomes the new master list, so later searches filter the fresh data rather
            // than the old cache.
            fragment.contacts = new ArrayList<>(contacts);
            if(fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            // Re-applies the current search text with the same prefix rule as the listeners, so a
            // refresh does not discard what the user typed. If the fresh list has no matches, the
            // no-results message is shown.
            if (!fragment.searchView.getQuery().toString().trim().isEmpty()) {
                String newText = fragment.searchView.getQuery().toString();
                ArrayList<Contact> filteredModelList = new ArrayList<>();
                for (Contact model : contacts) {
                    if (model.getName().toLowerCase().startsWith(newText.toLowerCase())) {
                        filteredModelList.add(model);
                    }
                }
                fragment.adapter.newData(filteredModelList);
                if (filteredModelList.isEmpty()){
                    fragment.showEmptySearchView();
                }
                else{
                    fragment.hideEmptyView();
                }
            } else {
                // With no search text, the full fresh list is shown, or the no-bans message if the
                // download held no rows.
                fragment.adapter.newData(contacts);
                if (contacts.isEmpty()){
                    fragment.showEmptyBansView();
                }
                else {
                    fragment.hideEmptyView();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Bans fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.isRemoving()) {
                return;
            }
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
