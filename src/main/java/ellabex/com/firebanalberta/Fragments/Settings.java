/*
 * Fragment that shows notification settings, one switch per jurisdiction, and keeps them in sync
 * with a server over HTTP GET. onCreateView prepares the inflater and an empty row container. When
 * isInternetOn reports a connection, it then runs GetSettings, whose onPostExecute parses the JSON
 * array and calls row for each object. Toggling a switch writes that row's id into the shared
 * field jurisdictionid and runs AllowNotification or StopNotification, which read the field on a
 * background thread to build their request. Each task shows a blocking "Please Wait" dialog in
 * onPreExecute and dismisses it in onPostExecute.
 */
package ellabex.com.firebanalberta.Fragments;

import ellabex.com.firebanalberta.Adapter.SettingsAdapter;
import ellabex.com.firebanalberta.Models.SettingsModel;
import ellabex.com.firebanalberta.R;
import ellabex.com.firebanalberta.Utils.Urls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valdesekamdem.library.mdtoast.MDToast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Settings extends Fragment {
    RelativeLayout fragmentContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    Typeface font;
    LayoutInflater linf;
    SettingsAdapter adapter;
    ListView listView;
    List<SettingsModel> fl;
    /**
     * jurisdictionid is written by a switch listener just before a notification task starts and
     * read inside that task's doInBackground. device_token_id is overwritten with the ANDROID_ID
     * by each task.
     */
    String LastUpdated,device_token_id,jurisdictionid;
    TextView policy;

    LinearLayout cs_lnrCategoryServices;
    /**
     * Raw body returned to GetSettings; it stays null if the request throws, and parsing it then
     * fails inside onPostExecute's try, so no rows appear.
     */
    String response;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings, container, false);

        fragmentContainer = rootView.findViewById(R.id.content_id);
        policy = rootView.findViewById(R.id.policy);

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.alerts.example/privacy/"));
                startActivity(browserIntent);
            }
        });

        linf = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);


        // row() inflates every settings item with this inflater, so it must be assigned before
        // GetSettings reaches onPostExecute.
        linf = LayoutInflater.from(getContext());
        cs_lnrCategoryServices = rootView.findViewById(R.id.cs_lnrCategoryServices);
        // Starts the container empty; rows are only ever appended by row(), one per JSON object
        // that GetSettings receives.
        cs_lnrCategoryServices.removeAllViews();

        // With no connection nothing is requested and the list stays empty; isInternetOn may show
        // its own warning in that case.
        if (isInternetOn()) {
            new GetSettings().execute();
        }


        return rootView;
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting.
     * Otherwise, if either reports DISCONNECTED, it shows a warning toast and returns false. If
     * neither case applies, for example when both infos are null, it returns false with no toast.
     * Example: Wi-Fi CONNECTED and mobile null gives true; mobile DISCONNECTED and Wi-Fi null
     * gives the toast and false.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        boolean isConnected=false;
        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections; a device without a mobile or Wi-Fi radio has no info for it
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ( (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED ||
                mobile.getState() == NetworkInfo.State.CONNECTING)) ||
                (wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTING ||
                wifi.getState() == NetworkInfo.State.CONNECTED)) ) {

            isConnected=true;

            return true;

        }else if (
                (mobile != null && mobile.getState() == NetworkInfo.State.DISCONNECTED) ||
                        (wifi != null && wifi.getState() == NetworkInfo.State.DISCONNECTED) ) {

            MDToast.makeText(getActivity(),"You Are Not Connected To Internet. Access Offline Data",MDToast.LENGTH_LONG,MDToast.TYPE_WARNING).show();
            isConnected=false;
            return false;

        }
        return isConnected;
    }


    /**
     * Fades the root container in; the null check skips the animation when this is called before
     * onCreateView has set fragmentContainer.
     */
    public void willBeDisplayed() {
        // Animación de entrada al mostrar el fragmento
        if (fragmentContainer != null) {

            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }

    }

    /**
     * Same guard as willBeDisplayed, with the fade-out animation.
     */
    public void willBeHidden() {
        // Animación de salida al ocultar el fragmento
        if (fragmentContainer != null) {

            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }

    }

    /**
     * Returns the TelephonyManager device id, or "not available" when it is null. Every branch of
     * the switch returns that same id, so the phone type never changes the result.
     */
    public static String getDeviceID(TelephonyManager phonyManager){

        String id = phonyManager.getDeviceId();
        if (id == null){
            id = "not available";
        }

        int phoneType = phonyManager.getPhoneType();
        switch(phoneType){
            case TelephonyManager.PHONE_TYPE_NONE:
                return id;

            case TelephonyManager.PHONE_TYPE_GSM:
                return id;

            case TelephonyManager.PHONE_TYPE_CDMA:
                return id;

            default:
                return id;
        }

    }

    /**
     * Inflates one settings_list_item, sets its switch title, font and check state, attaches the
     * toggle listener and appends the item to cs_lnrCategoryServices. It needs linf and the
     * container from onCreateView, and an attached activity for the font asset.
     */
    private void row(final String id, String title, String flag){


        // Loaded from assets on every call and outside the try below, so a missing asset throws
        // into GetSettings.onPostExecute, which then stops adding further rows.
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "BEBASNEUE_BOLD.TTF");
        View v = linf.inflate(R.layout.settings_list_item,null);
        try{
            Switch simpleSwitch=v.findViewById(R.id.switch1);
            simpleSwitch.setText(title);
            simpleSwitch.setTypeface(font,Typeface.NORMAL);
            simpleSwitch.setTextSize(16);




            // Only "1", in either case, checks the switch; any other flag leaves it unchecked. The
            // state is set before the listener is attached, so the initial state sends no request.
            if(flag.equalsIgnoreCase("1"))
            {
                simpleSwitch.setChecked(true);
            }

            simpleSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // Both branches store this row's id first because the task reads
                        // jurisdictionid from the field rather than from an argument.
                        jurisdictionid=id;




                        // When offline the switch still flips but no request is sent.
                        if (isInternetOn()) {
                            new AllowNotification().execute();
                        }


                    }else{



                        jurisdictionid=id;




                        if (isInternetOn()) {
                            new StopNotification().execute();
                        }




                    }

                }
            });

        }catch (Exception e)
        {

            // A failure while configuring the switch is only logged; the item is still added
            // below, possibly without its listener.
            e.printStackTrace();

        }


        cs_lnrCategoryServices.addView(v);
    }

    /**
     * Sends AllowNotification=n for the current jurisdictionid. Example: device abc and id 7
     * request Urls.notifications + "?device=abc&AllowNotification=n&id=7".
     */
    private class StopNotification extends AsyncTask<String, Void, Boolean> {
        String responsedd = "";
        AlertDialog alertDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity() is used here and again in doInBackground, so the fragment must still
            // be attached when the task starts; a detached fragment gives null and a
            // NullPointerException.
            alertDialog = new SpotsDialog(getActivity(), "Please Wait", R.style.MyAlertDialog);
            alertDialog.show();


        }

        @Override
        protected Boolean doInBackground(String... f_url) {

            Boolean success = false;


            device_token_id = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            System.out.println("DEVEICE TOKEN SETTINGS:"+device_token_id);


            String token = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);


            try {
                {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(Urls.notifications + "?device=" + device_token_id+"&AllowNotification="+"n"+"&id="+jurisdictionid);
                    Log.d("FINAL S NOTIFIC URL",Urls.notifications + "?device=" + device_token_id+"&AllowNotification="+"n"+"&id="+jurisdictionid);
                    try {


                        HttpResponse httpresponse = httpClient.execute(httpGet);

                        // responsedd keeps its initial empty string if execute throws, because
                        // both exceptions are only logged.
                        responsedd = EntityUtils.toString(httpresponse.getEntity());


                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Response String :::::" + responsedd);

                }



            } catch (Exception e) {
                e.printStackTrace();

            }

            return success;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            fl = new ArrayList<SettingsModel>();



            JSONArray jArray;
            try {
                // An empty or non-array body makes this constructor throw, and the exception is
                // ignored. For example, responsedd "" after a failed request ends up here.
                jArray = new JSONArray(responsedd);

            } catch (Exception e) {
            }

            // Reached after either parse outcome, since parse errors are caught above.
            alertDialog.dismiss();
        }
    }


    /**
     * Same flow as StopNotification, but it sends AllowNotification=y for the current
     * jurisdictionid.
     */
    private class AllowNotification extends AsyncTask<String, Void, Boolean> {
        String responsedd = "";
        AlertDialog alertDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog = new SpotsDialog(getActivity(), "Please Wait", R.style.MyAlertDialog);
            alertDialog.show();


        }

        @Override
        protected Boolean doInBackground(String... f_url) {

            Boolean success = false;


            device_token_id = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            System.out.println("DEVEICE TOKEN SETTINGS:"+device_token_id);




            try {
                {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(Urls.notifications + "?device=" + device_token_id+"&AllowNotification="+"y"+"&id="+jurisdictionid);
                    Log.d("FINAL A NOTIFIC URL",Urls.notifications + "?device=" + device_token_id+"&AllowNotification="+"y"+"&id="+jurisdictionid);
                    try {


                        HttpResponse httpresponse = httpClient.execute(httpGet);

                        responsedd = EntityUtils.toString(httpresponse.getEntity());


                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Response String :::::" + responsedd);

                }



            } catch (Exception e) {
                e.printStackTrace();

            }

            return success;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            fl = new ArrayList<SettingsModel>();



            JSONArray jArray;
            try {
                jArray = new JSONArray(responsedd);

            } catch (Exception e) {
            }

            alertDialog.dismiss();
        }
    }

    /**
     * Fetches this device's jurisdictions and their current flags, and builds one switch row per
     * entry.
     */
    private class GetSettings extends AsyncTask<String, Void, Boolean> {
        AlertDialog alertDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog = new SpotsDialog(getActivity(), "Please Wait", R.style.MyAlertDialog);
            alertDialog.show();


        }

        @Override
        protected Boolean doInBackground(String... f_url) {

            Boolean success = false;


            device_token_id = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            System.out.println("DEVEICE TOKEN  :"+device_token_id);


            try {




                {

                    HttpClient httpClient = new DefaultHttpClient();
                    // The device parameter here is the Firebase instance token, not the ANDROID_ID
                    // stored just above, which only goes to the log.
                    HttpGet httpGet = new HttpGet(Urls.update_jurisdiction + "?device=" + FirebaseInstanceId.getInstance().getToken());
                    Log.d("Fetch Settings",Urls.update_jurisdiction + "?device=" + FirebaseInstanceId.getInstance().getToken());
                    try {


                        HttpResponse httpresponse = httpClient.execute(httpGet);

                        response = EntityUtils.toString(httpresponse.getEntity());


                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Response String :::::" + response);

                }



            } catch (Exception e) {
                e.printStackTrace();

            }

            return success;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            fl = new ArrayList<SettingsModel>();



            try {
                // Expects a JSON array of objects whose id, name and flag can be read as strings.
                // Example: [{"id":"3","name":"North","flag":"1"}] gives one checked switch titled
                // North whose toggle sends id 3. A missing key throws JSONException and ends the
                // loop; rows already added stay.
                JSONArray ja = new JSONArray(response);
                System.out.println(ja.length());
                SettingsModel fm = new SettingsModel();
                for (int i = 0; i < ja.length(); i++) {

                    JSONObject json_data = ja.getJSONObject(i);

                    row(json_data.getString("id"),json_data.getString("name"),json_data.getString("flag"));


                }

            } catch (Exception e) {
            }

            // Runs after the loop or after a caught parse error, so the dialog closes in both
            // cases.
            alertDialog.dismiss();
        }
    }

}
