// Stand-in for Google Maps' GoogleMap (no map renderer or Play services here): it shows where the
// camera stands, a "My location" button once enabled, each marker as a plain label in its hue's
// colour, and last the title of the open info window; a tap on a label goes to the marker click
// listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final LinearLayout view;
    private final TextView camera;
    private final TextView infoWindow;
    private final Button myLocation;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        Context context = view.getContext();
        camera = new TextView(context);
        infoWindow = new TextView(context);
        myLocation = new Button(context);
        myLocation.setText("My location");
        myLocation.setVisibility(View.GONE);
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's return value is ignored and nothing else happens. The real
                // GoogleMap moves the camera to the user's location when the listener returns
                // false.
                if (onMyLocationButtonClickListener != null) {
                    onMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
        view.addView(camera);
        view.addView(myLocation);
        view.addView(infoWindow);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getTitle(), infoWindow);
        TextView label = new TextView(view.getContext());
        label.setText(options.getTitle());
        label.setTextColor(options.getIcon().color);
        label.setPadding(16, 16, 16, 16);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On false, or with no listener, this stub only opens the info window. The real
                // GoogleMap also moves the camera to the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        view.addView(label, view.getChildCount() - 1);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * This stub never checks location permission, while the real method throws a SecurityException
     * without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocation.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera.setText("Camera at " + update.target.latitude + ", " + update.target.longitude + ", zoom " + update.zoom);
    }
}
