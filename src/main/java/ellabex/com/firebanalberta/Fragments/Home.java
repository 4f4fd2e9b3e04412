/*
 * Shows stored fire-notice entries as coloured map markers and fills a bottom sheet with the entry
 * nearest a reference point. onViewCreated starts Initialize, which reads every Contact from
 * DatabaseHandler off the main thread. Its onPostExecute stores them in contacts and calls
 * setupMap, which requests the map, so onMapReady always sees a loaded list. The fields lat and
 * longi hold the reference point: preset defaults until a last-known location replaces them. Both
 * the camera and every nearest-entry search read that point. Location callbacks touch gm and
 * contacts only once gm is set, which happens after contacts is filled.
 */
package ellabex.com.firebanalberta.Fragments;

import ellabex.com.firebanalberta.DB.DatabaseHandler;
import ellabex.com.firebanalberta.Models.Contact;
import ellabex.com.firebanalberta.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the map, the bottom sheet and the reference point shared by all location and
 * distance code.
 */
public class Home extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady; location callbacks check it to tell whether markers and camera exist
     * yet.
     */
    GoogleMap gm;
    Context mContext;
    /**
     * Default reference latitude, used until a last-known location arrives; longi below is its
     * longitude.
     */
    double lat = 53.5557956;
    double longi = -113.6340294;
    /**
     * Null until Initialize finishes; onMapReady and the location callbacks rely on it being set
     * by then.
     */
    ArrayList<Contact> contacts;
    FusedLocationProviderClient fusedLocation;
    TextView title;
    TextView title_notice;
    TextView description;

    // Layouts
    View bottomSheet;
    /**
     * Bottom sheet background, recoloured by notice type in setBottomSheet.
     */
    RelativeLayout relativeLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext must be set here, before onViewCreated, because Initialize builds its
        // DatabaseHandler from it.
        View v = inflater.inflate(R.layout.home, container, false);
        mContext = v.getContext();
        fusedLocation = LocationServices.getFusedLocationProviderClient(v.getContext());
        relativeLayout = v.findViewById(R.id.rl_bg);

        bottomSheet = v.findViewById(R.id.design_bottom_sheet);
        // The state callback below only logs; sheet content is driven by setBottomSheet.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // set callback for changes
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });
        // Kept hidden until onMapReady finds at least one contact.
        bottomSheet.setVisibility(View.GONE);
        return v;
    }

    /**
     * Lets the host re-run the location lookup once permission is granted, since the call in
     * onViewCreated does nothing without it.
     */
    public void onLocationPermissionGranted() {
        // getting last known lat/long from Fused Location API
        getLastKnownLocationAndUpdateMap();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // load the contacts from the DB
        Initialize task = new Initialize(this);
        // Runs in the background; the map is requested only when it completes, not here.
        task.execute();

        // getting last known lat/long from Fused Location API
        getLastKnownLocationAndUpdateMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i("AlbertaFirebans","map ready");
        gm = googleMap;
        // contacts cannot be null here because setupMap is only called after Initialize assigns
        // it.
        if (contacts.size() > 0) {
            // Update the camera on the closest city
            Double minDist = -1.0;
            Marker closestMarker = null;
            Contact closestC = contacts.get(0);
            for (Contact c : contacts) {

                // Add marker to the map with a colour depending on the notice type
                MarkerOptions options = new MarkerOptions();
                // Coordinates are stored as strings and parsed here; a non-numeric value would
                // throw NumberFormatException.
                options.position(new LatLng(Double.parseDouble(c.get_latitude()), Double.parseDouble(c.get_longitude())));
                options.title(c.getName());
                // Priority is restriction, then fireban, then advisory, then default, matching the
                // order in setBottomSheet so a marker and its sheet agree. The numbers are hue
                // angles on defaultMarker's 0–360 scale.
                if (c.get_restriction().equalsIgnoreCase("y"))
                    options.icon(BitmapDescriptorFactory.defaultMarker(26.74f));
                else if (c.get_fireban().equalsIgnoreCase("y"))
                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                else if (c.get_advisory().equalsIgnoreCase("y"))
                    options.icon(BitmapDescriptorFactory.defaultMarker(48.1f));
                else
                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));

                //figure out which marker is the closest and add the marker to the map
                Double dist = distance(Double.parseDouble(c.get_latitude()), Double.parseDouble(c.get_longitude()), lat, longi);
                // The nearer marker is kept in closestMarker so its info window can be opened
                // after the loop; every other marker just gets its Contact as tag for the click
                // handler.
                if (minDist < 0 || dist < minDist) {
                    closestMarker = gm.addMarker(options);
                    closestMarker.setTag(c);
                    minDist = dist;
                    closestC = c;
                } else
                    gm.addMarker(options).setTag(c);
            }

            bottomSheet.setVisibility(View.VISIBLE);
            setBottomSheet(closestC);
            // Not null here: the list is non-empty and the first contact always passes the
            // sentinel test.
            closestMarker.showInfoWindow();

            gm.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker m) {

                    // Update the bottom sheet with the info from the marker clicked
                    Contact c = (Contact) m.getTag();
                    if (c != null)
                        setBottomSheet(c);
                    m.showInfoWindow();
                    // Returning true stops the map's default click handling (camera move and info
                    // window), which is why showInfoWindow is called explicitly above.
                    return true;
                }
            });
        } else {

            // Hide the bottomSheet if there are no contacts
            bottomSheet.setVisibility(View.GONE);
        }

        // If user gave previous permission, update the map and its UI settings (current location button, etc)
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer and button need location permission, hence the check just
            // above.
            gm.setMyLocationEnabled(true);
            gm.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    getLastKnownLocationAndUpdateBottomSheet();
                    // Returning false keeps the default behaviour of moving the camera to the
                    // user, so the handler only refreshes the sheet.
                    return false;
                }
            });
        }
        // Runs last so the camera uses whatever lat and longi hold at this point, defaults or an
        // earlier location fix.
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longi), 9f));
    }

    private void setupMap() {
        // Guards against the async load finishing after the fragment was detached, when
        // getChildFragmentManager is not usable.
        if (isAdded()) {
            SupportMapFragment fm = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // onMapReady on this fragment is called when the map is ready.
            fm.getMapAsync(this);
        }
    }

    @SuppressLint("MissingPermission") // Only reached from the my-location button, which is enabled after the permission check
    private void getLastKnownLocationAndUpdateBottomSheet() {
        fusedLocation.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                        // getLastLocation can succeed with null when no fix is cached; the old
                        // reference point is then kept.
                        if (location != null) {
                            lat = location.getLatitude();
                            longi = location.getLongitude();

                            // Recomputes the nearest entry for the sheet only; the camera is left
                            // to the button's default move.
                            if (null != gm && contacts.size() > 0) {

                                // Get the closest city and set the bottom sheet with it
                                Double minDist = -1.0;
                                // Same sentinel search as in onMapReady: the first contact is
                                // always taken, and later ones only if strictly nearer.
                                Contact closestC = contacts.get(0);
                                for (Contact c : contacts) {
                                    Double dist = distance(Double.parseDouble(c.get_latitude()), Double.parseDouble(c.get_longitude()), lat, longi);
                                    if (minDist < 0 || dist < minDist) {
                                        minDist = dist;
                                        closestC = c;
                                    }
                                }

                                setBottomSheet(closestC);
                            }
                        }
                    }
                });
    }

    private void getLastKnownLocationAndUpdateMap() {
        // Without permission nothing happens, and the default lat and longi stay in use.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocation.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        @SuppressLint("MissingPermission")
                        public void onSuccess(Location location) {
                            Log.i("AlbertaFirebans", "location ready");
                            if (location != null) {
                                lat = location.getLatitude();
                                longi = location.getLongitude();

                                // If the map is not ready yet, storing lat and longi is enough,
                                // because onMapReady reads them for its camera and its
                                // nearest-marker search.
                                if (null != gm) {

                                    // Move the camera to the current location & enable the current location button
                                    gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longi), 9f));
                                    gm.setMyLocationEnabled(true);

                                    // Only the sheet is updated here; markers were already placed
                                    // by onMapReady.
                                    if (contacts.size() > 0) {

                                        // Get the closest city, then show its info in the bottomSheet
                                        Double minDist = -1.0;
                                        Contact closestC = contacts.get(0);
                                        for (Contact c : contacts) {
                                            Double dist = distance(Double.parseDouble(c.get_latitude()), Double.parseDouble(c.get_longitude()), lat, longi);
                                            if (minDist < 0 || dist < minDist) {
                                                minDist = dist;
                                                closestC = c;
                                            }
                                        }

                                        setBottomSheet(closestC);
                                    } else
                                        bottomSheet.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Fills the bottom sheet from one Contact; getView() must be non-null, so this only works
     * while the fragment's view exists.
     */
    private void setBottomSheet(Contact c) {
        // Load the font into memory
        Typeface fontTitle = Typeface.createFromAsset(mContext.getAssets(), "BEBASNEUE_BOLD.TTF");
        Typeface fontDescription = Typeface.createFromAsset(mContext.getAssets(), "fireban.otf");

        // Views are looked up again on each call rather than cached, so the fields title,
        // title_notice and description always point at the current view.
        title = getView().findViewById(R.id.m_name);
        title.setText(c.getName());
        title.setTextSize(28);
        title.setTypeface(fontTitle, Typeface.NORMAL);

        title_notice = getView().findViewById(R.id.bottomsheet_text);

        // Same priority as the marker colours: restriction first, then fireban, then advisory,
        // otherwise the plain notice. Each branch sets both the notice text and the background
        // colour.
        if(c.get_restriction().equalsIgnoreCase("y")) {
            title_notice.setText("Fireban  Restriction  Notice");
            title_notice.setTextSize(17);
            title_notice.setTypeface(fontTitle, Typeface.NORMAL);
            relativeLayout.setBackgroundColor(Color.parseColor("#D57426"));

        }
        else if(c.get_fireban().equalsIgnoreCase("y")){
            title_notice.setText("Fireban  Bans  Notice");
            title_notice.setTextSize(17);
            title_notice.setTypeface(fontTitle, Typeface.NORMAL);
            relativeLayout.setBackgroundColor(Color.parseColor("#A32828"));
        }
        else if (c.get_advisory().equalsIgnoreCase("y")){
            title_notice.setText("Fireban  Advisory");
            relativeLayout.setBackgroundColor(Color.parseColor("#FFD117"));
            title_notice.setTextSize(17);
            title_notice.setTypeface(fontTitle, Typeface.NORMAL);
        }
        else {
            title_notice.setText("Fireban  Notice");

            relativeLayout.setBackgroundColor(Color.parseColor("#899000"));
            title_notice.setTextSize(17);
            title_notice.setTypeface(fontTitle, Typeface.NORMAL);
        }

        description = getView().findViewById(R.id.desc_title);
        description.setTextSize(16);
        description.setTypeface(fontTitle, Typeface.BOLD);


        TextView contactNumber = getView().findViewById(R.id.contact_number_text);
        contactNumber.setText(c.getPhoneNumber());
        contactNumber.setTextSize(15);
        contactNumber.setTypeface(fontDescription, Typeface.BOLD);

        // The description is stored as HTML
        TextView d = getView().findViewById(R.id.desc);

        // The flagged fromHtml overload exists only from API 24 (N); older devices use the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            d.setText(Html.fromHtml(c.get_desc(), Html.FROM_HTML_MODE_COMPACT));
        }
        else
            d.setText(Html.fromHtml(c.get_desc()));
        d.setTextSize(15);
        d.setTypeface(fontDescription, Typeface.BOLD);





        TextView start_date= getView().findViewById(R.id.s_date);
        start_date.setTextSize(16);
        start_date.setTypeface(fontTitle, Typeface.BOLD);


        TextView end_date= getView().findViewById(R.id.e_date);
        end_date.setTextSize(16);
        end_date.setTypeface(fontTitle, Typeface.BOLD);



        TextView contact_number= getView().findViewById(R.id.contact_number);
        contact_number.setTextSize(16);
        contact_number.setTypeface(fontTitle, Typeface.BOLD);




        TextView link= getView().findViewById(R.id.website_link);
        link.setTextSize(16);
        link.setTypeface(fontTitle, Typeface.BOLD);





        TextView start_date_val = getView().findViewById(R.id.s_date_text);
        start_date_val.setText(c.get_startdate());
        start_date_val.setTextSize(15);
        start_date_val.setTypeface(fontDescription, Typeface.BOLD);








        System.out.println("ENDDATE:"+c.get_enddate());
        TextView end_date_val = getView().findViewById(R.id.e_date_text);
        end_date_val.setText(c.get_enddate());
        end_date_val.setTextSize(15);
        end_date_val.setTypeface(fontDescription, Typeface.BOLD);


        TextView websitelink = getView().findViewById(R.id.website_link_text);
        websitelink.setText(c.get_link());
        websitelink.setTextSize(15);
        websitelink.setTypeface(fontDescription, Typeface.BOLD);

    }




    /**
     * Spherical law of cosines; returns kilometres. acos gives the angle in radians, which is
     * turned into degrees; times 60 gives nautical miles, times 1.1515 statute miles, then times
     * 1.609344 kilometres. Example: two points one degree of latitude apart on the same meridian
     * give theta 0 and an angle of 1°, so 60 × 1.1515 ≈ 69.09 miles ≈ 111.19 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist * 1.609344);
    }

    /*:::	This function converts decimal degrees to radians						 :*/
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*:::	This function converts radians to decimal degrees						 :*/
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Static nested class holding the fragment only through a WeakReference, so a pending load
     * does not keep a destroyed fragment in memory.
     */
    private static class Initialize extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<Home> fragmentWeakReference;
        /**
         * Starts empty, so if the query yields nothing the fragment still gets an empty list
         * rather than null.
         */
        List<Contact> result = new ArrayList<Contact>();
        DatabaseHandler db;

        Initialize(Home fragment) {
            fragmentWeakReference = new WeakReference<Home>(fragment);
            // Uses the fragment's mContext, so the task must be built after onCreateView.
            db = new DatabaseHandler(fragment.mContext);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The Boolean return value is not read by onPostExecute; only result matters.
            result = db.getAllContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean responseFromServer) {
            super.onPostExecute(responseFromServer);
            // onPostExecute runs on the main thread; if the fragment was collected or is being
            // removed, the map is never requested.
            Home fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.isRemoving()) {
                return;
            }
            // Copies result into a new list before setupMap, so contacts is in place before
            // onMapReady can run.
            fragment.contacts = new ArrayList<Contact>(result);
            fragment.setupMap();
        }
    }
}
