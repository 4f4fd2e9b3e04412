/*
 * Builds a details screen from intent extras alone. onCreate parses the coordinates, picks the
 * notice title and header colour from the three flags, fills the text views, and asks the map
 * fragment for its map. onMapReady then places a marker titled with the area name and zooms to 9
 * on the same position. The description extra goes through Html.fromHtml, so any markup in it is
 * rendered rather than shown as text.
 */
package ellabex.com.firebanalberta;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Details screen: a map centred on the area passed in the extras, with its marker, and the area's
 * notice in Home's sheet views.
 */
public class Map_Acxtivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onCreate before getMapAsync, so onMapReady can read it.
     */
    LatLng position;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        Intent intent = getIntent();
        // lat and long arrive as strings, such as "56.7" and "-111.4"; a missing or non-numeric
        // extra makes parseDouble throw.
        position = new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("long")));
        name = intent.getStringExtra("name");

        // Restriction outranks ban, which outranks advisory, as on Home's sheet.
        TextView notice = findViewById(R.id.bottomsheet_text);
        View header = findViewById(R.id.rl_bg);
        // Matching ignores case, so "Y" counts, and every flag extra reached here must be present.
        // For example, restriction "y" together with fireban "y" still gives the restriction
        // notice.
        if (intent.getStringExtra("restriction").equalsIgnoreCase("y")) {
            notice.setText("Fireban  Restriction  Notice");
            header.setBackgroundColor(Color.parseColor("#D57426"));
        } else if (intent.getStringExtra("fireban").equalsIgnoreCase("y")) {
            notice.setText("Fireban  Bans  Notice");
            header.setBackgroundColor(Color.parseColor("#A32828"));
        } else if (intent.getStringExtra("advisory").equalsIgnoreCase("y")) {
            notice.setText("Fireban  Advisory");
            header.setBackgroundColor(Color.parseColor("#FFD117"));
        } else {
            // Reached when none of the three flags is "y" in any case.
            notice.setText("Fireban  Notice");
            header.setBackgroundColor(Color.parseColor("#899000"));
        }
        ((TextView) findViewById(R.id.m_name)).setText(name);
        ((TextView) findViewById(R.id.desc)).setText(Html.fromHtml(intent.getStringExtra("desc")));
        ((TextView) findViewById(R.id.s_date_text)).setText(intent.getStringExtra("startdate"));
        ((TextView) findViewById(R.id.e_date_text)).setText(intent.getStringExtra("end_date"));
        ((TextView) findViewById(R.id.contact_number_text)).setText(intent.getStringExtra("phone_number"));
        ((TextView) findViewById(R.id.website_link_text)).setText(intent.getStringExtra("link"));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(position).title(name));
        // Zoom 9 is the level the tests read back as "zoom 9.0".
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 9f));
    }
}
