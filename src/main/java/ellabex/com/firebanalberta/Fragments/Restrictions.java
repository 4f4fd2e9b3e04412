/*
 * Shows the restrictions list, starting from rows already stored in the local database, and
 * narrows it to contacts whose names start with the search text as the user types. A
 * swipe-to-refresh checks connectivity and, if online, fetches a JSON array with Volley. A
 * background task then parses that array, replaces the database table and reads it back. Back on
 * the main thread the task swaps the fragment's source list and reapplies the current search. The
 * contacts field always holds the full unfiltered list that every filter starts from, while the
 * adapter holds only what is on screen.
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

public class Restrictions extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Receives either the full contacts list or a filtered copy; filtering never changes contacts
     * itself, so clearing the query restores every row.
     */
    ContactAdapter adapter;
    SearchView searchView;
    ArrayList<Contact> contacts;
    View emptyView ;
    TextView emptyRestrictionsView ;
    TextView emptySearchView;
    RelativeLayout fragmentContainer ;
    /**
     * Today's date as a four-digit year, two-digit month and two-digit day separated by dots,
     * computed once when the view is created; the refresh task copies it and stores it with every
     * row it inserts.
     */
    String formatteddate;
    private RequestQueue requestQueue;
    /**
     * Set on each Volley request so onDestroy can cancel every request still in flight with one
     * call.
     */
    private final String VOLLEY_TAG = "volleyTag";
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.restrictions, container, false);
        // Stored rows are read synchronously before any network call, so the list shows offline
        // data as soon as the view appears.
        DatabaseHandler db = new DatabaseHandler(getContext());
        contacts = db.getRestrictionsContacts();
        requestQueue = Volley.newRequestQueue(view.getContext());


        // Calendar.getInstance gives the current time in the device's default time zone, and the
        // pattern uses the default locale.
        SimpleDateFormat dateformatJava = new SimpleDateFormat("yyyy.MM.dd");
        Calendar cal = Calendar.getInstance();
        formatteddate  = dateformatJava.format(cal.getTime());
        System.out.println(formatteddate);

        // emptyView is the container, and the two messages inside it tell "no restrictions stored"
        // apart from "no name matches the search".
        emptyView = view.findViewById(R.id.empty_item_view);
        emptyRestrictionsView = view.findViewById(R.id.empty_item_message);
        emptySearchView = view.findViewById(R.id.empty_search_message);
        fragmentContainer = view.findViewById(R.id.content_id);
        RecyclerView rv = view.findViewById(R.id.restrictions_list);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        rv.setLayoutManager(llm);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ContactAdapter(view.getContext());
        // A tap opens the map screen and passes the tapped contact's fields as string-keyed
        // extras; renaming a key here changes what the receiving activity finds under it.
        adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onClick(Contact contact) {
                Intent maps_intent = new Intent(getActivity(), Map_Acxtivity.class);
                maps_intent.putExtra("restriction", contact.get_restriction());
                maps_intent.putExtra("lat", contact.get_latitude());
                maps_intent.putExtra("long", contact.get_longitude());
                maps_intent.putExtra("name", contact.getName());
                maps_intent.putExtra("id", contact.getID());
                maps_intent.putExtra("advisory", contact.get_advisory());
                maps_intent.putExtra("desc", contact.get_desc());
                maps_intent.putExtra("fireban", contact.get_fireban());
                maps_intent.putExtra("end_date", contact.get_enddate());
                maps_intent.putExtra("startdate", contact.get_startdate());
                maps_intent.putExtra("link", contact.get_link());
                maps_intent.putExtra("juri", contact.get_jurisdiction());
                maps_intent.putExtra("closure", contact.get_closure());
                maps_intent.putExtra("link", contact.get_link());
                maps_intent.putExtra("phone_number", contact.getPhoneNumber());
                startActivity(maps_intent);
            }
        });
        rv.setAdapter(adapter);
        // The adapter gets the full list first, and the empty check picks which message, if any,
        // is shown.
        adapter.newData(contacts);
        if(contacts.isEmpty()){
            showEmptyRestrictionsView();
        }else{
            hideEmptyView();
        }
        searchView =  view.findViewById(R.id.search_bar);
        // Both callbacks run the same filter, onQueryTextChange on every keystroke and
        // onQueryTextSubmit on submit. A query "re" keeps "Red Deer" but not "Fire Red", because
        // matching is a lowercase prefix test on the name.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {

                // A blank or whitespace-only query restores the full list. A non-blank query is
                // matched untrimmed, so a leading space becomes part of the prefix.
                if(newText.trim().isEmpty()){
                    adapter.newData(contacts);
                    if(contacts.isEmpty()){
                        showEmptyRestrictionsView();
                    }
                    else{
                        hideEmptyView();
                    }
                } else{
                    List<Contact> filteredModelList = new ArrayList<>();
                    for (Contact contact : contacts) {
                        final String text = contact.getName().toLowerCase();
                        if (text.startsWith(newText.toLowerCase())) {
                            filteredModelList.add(contact);
                        }
                    }
                    adapter.newData(filteredModelList);
                    // An empty filtered result shows the search message rather than the
                    // no-restrictions message, even when contacts itself is not empty.
                    if(filteredModelList.isEmpty()){
                        showEmptySearchView();
                    } else{
                        hideEmptyView();
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Same logic as onQueryTextSubmit, so the list and empty state follow the text as
                // it is typed.
                if(newText.trim().isEmpty()){
                    adapter.newData(contacts);
                    if(contacts.isEmpty()){
                        showEmptyRestrictionsView();
                    }
                    else{
                        hideEmptyView();
                    }
                } else{
                    List<Contact> filteredModelList = new ArrayList<>();
                    for (Contact contact : contacts) {
                        final String text = contact.getName().toLowerCase();
                        if (text.startsWith(newText.toLowerCase())) {
                            filteredModelList.add(contact);
                        }
                    }
                    adapter.newData(filteredModelList);
                    if(filteredModelList.isEmpty()){
                        showEmptySearchView();
                    } else{
                        hideEmptyView();
                    }
                }

                return true;
            }
        });
        // Together these leave the search field expanded but without focus, so the keyboard does
        // not open when the fragment is created.
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        return  view;
    }
    @Override
    public void onRefresh() {
        if(isInternetOn()){
            getCategoryList();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(VOLLEY_TAG);
            requestQueue.stop();
        }
    }
    /**
     * Each of the three helpers below sets the container and exactly one message (or none), so the
     * two messages never appear together.
     */
    private void hideEmptyView(){
        emptyView.setVisibility(View.GONE);
        emptyRestrictionsView.setVisibility(View.GONE);
        emptySearchView.setVisibility(View.GONE);
    }

    private void showEmptyRestrictionsView(){
        emptyView.setVisibility(View.VISIBLE);
        emptyRestrictionsView.setVisibility(View.VISIBLE);
        emptySearchView.setVisibility(View.GONE);
    }

    private void showEmptySearchView(){
        emptyView.setVisibility(View.VISIBLE);
        emptySearchView.setVisibility(View.VISIBLE);
        emptyRestrictionsView.setVisibility(View.GONE);
    }
    /**
     * Treats a connecting network as online as well as a connected one. Whenever it returns false
     * it shows a warning toast as a side effect, so callers don't show their own.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The null check must come first, because the state checks dereference the result of
        // getActiveNetworkInfo again.
        if (connec.getActiveNetworkInfo() != null && (connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTED ||
                connec.getActiveNetworkInfo().getDetailedState() == NetworkInfo.DetailedState.CONNECTING)) {
            return true;
        }
        MDToast mdToast = MDToast.makeText(getActivity(), "You are not connected to the internet. Accessing offline data", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);
        mdToast.show();
        return false;
    }

    /**
     * GETs Urls.update and expects a JSON array. On success, parsing and database writes are
     * handed to a background task, so the spinner stays on until that task finishes or is
     * cancelled. A network error stops the spinner and shows an error toast.
     */
    private void getCategoryList(){
            JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.GET,Urls.update,null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // A new task is created for each response, because an AsyncTask can
                            // execute only once.
                            GetCategoryList2 getCategoryList2 = new GetCategoryList2(Restrictions.this,response);
                            getCategoryList2.execute();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            swipeRefreshLayout.setRefreshing(false);
                            String message = "There was a network error";
                            MDToast mdToast = MDToast.makeText(getContext(), message, MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR);
                            mdToast.show();

                        }
                    });
        jsObjRequest.setTag(VOLLEY_TAG);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Parses the response on a background thread into parallel lists, replaces the database table
     * with them and rereads it. onPostExecute or onCancelled then updates the fragment on the main
     * thread.
     */
    private static class GetCategoryList2 extends AsyncTask<String, Void, Boolean> {
        /**
         * Held weakly so a pending task does not keep a destroyed fragment in memory; both
         * callbacks check for null before use.
         */
        private WeakReference<Restrictions> fragmentWeakReference;
        private JSONArray jArray;
        DatabaseHandler db;
        List<Contact> contacts = new ArrayList<>();
        /**
         * The lists are index-aligned: position i in each holds one field of array element i.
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
        /**
         * Copied from the fragment at construction, so rows carry the date the fragment's view was
         * created, not the date of the refresh.
         */
        String formatteddate ;

        GetCategoryList2(Restrictions fragment, JSONArray array) {
            fragmentWeakReference = new WeakReference<>(fragment);
            db  = new DatabaseHandler(fragmentWeakReference.get().getContext());
            formatteddate = fragment.formatteddate;
            this.jArray = array;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // New lists are made on each run, so nothing left over from an earlier parse can
            // misalign the indexes.
            list1 = new ArrayList<String>();
            list2 = new ArrayList<String>();
            list3 = new ArrayList<String>();
            list4 = new ArrayList<String>();
            list5 = new ArrayList<String>();
            list6 = new ArrayList<String>();
            list7 = new ArrayList<String>();
            list8 = new ArrayList<String>();
            list9 = new ArrayList<String>();
            list10 = new ArrayList<String>();
            list11 = new ArrayList<String>();
            list12= new ArrayList<String>();
            list13= new ArrayList<String>();
            try {
                // Each field is read in its own pass over the array. A missing key or a non-object
                // element throws, and the catch below cancels the task before the table is touched.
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
            } catch (Exception exce) {
                exce.printStackTrace();
                // Because the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute, which stops the spinner. The database table is left untouched
                // because this return comes before deleteAll.
                cancel(false);
                return false;
            }

            // The table is cleared first so it holds only the latest response. An empty array
            // leaves the table empty, and the list then shows the no-restrictions message. Every
            // list covers the whole array, so indexing all of them by list1's size stays in range.
            db.deleteAll();
            for (int i = 0; i < list1.size(); i++) {
                // Arguments are positional: the name, number, description, dates, jurisdiction,
                // link, fire ban and restriction values come in that order, then advisory,
                // longitude, latitude and the saved date.
                db.insert(list1.get(i), list2.get(i),
                        list3.get(i),
                        list4.get(i),
                        list5.get(i),
                        list6.get(i),
                        list7.get(i),
                        list8.get(i),
                        list9.get(i),
                        "",list11.get(i),
                        list12.get(i), list13.get(i),
                        formatteddate);
            }

             // Rereading gives the list the rows and order the database returns, rather than the
             // raw order of the JSON.
             contacts = db.getRestrictionsContacts();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Restrictions fragment = fragmentWeakReference.get();
            // The fragment may have been collected or be in the middle of removal by the time the
            // background work ends; the UI is then left alone.
            if (fragment == null || fragment.isRemoving()) {
                return;
            }
            // A copy replaces the fragment's source list, so later typing filters the refreshed
            // data.
            fragment.contacts = new ArrayList<>(contacts);
            if(fragment.swipeRefreshLayout.isRefreshing()){
                fragment.swipeRefreshLayout.setRefreshing(false);
            }

            // Reapplies the current query with the same prefix rule as the search callbacks, so
            // the refreshed list still matches what the user has typed.
            if(!fragment.searchView.getQuery().toString().trim().isEmpty()){
                String query = fragment.searchView.getQuery().toString();
                ArrayList<Contact> filteredModelList = new ArrayList<>();
                for (Contact contact : contacts) {
                    final String text = contact.getName().toLowerCase();
                    if (text.startsWith(query.toLowerCase())) {
                        filteredModelList.add(contact);
                    }
                }
                fragment.adapter.newData(filteredModelList);
                if(filteredModelList.isEmpty()){
                    fragment.showEmptySearchView();
                } else{
                    fragment.hideEmptyView();
                }
            }else{
                fragment.adapter.newData(contacts);
                if(contacts.isEmpty()){
                    fragment.showEmptyRestrictionsView();
                }
                else{
                    fragment.hideEmptyView();
                }
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Restrictions fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.isRemoving()) {
                return;
            }
            if(fragment.swipeRefreshLayout.isRefreshing()){
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
