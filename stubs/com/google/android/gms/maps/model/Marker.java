// Stand-in for Google Maps' Marker (Play services can't run here): its info window is the map's
// line that shows the title of the marker last opened.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {
    private final String title;
    private final TextView infoWindow;
    private Object tag;

    public Marker(String title, TextView infoWindow) {
        this.title = title;
        this.infoWindow = infoWindow;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindow.setText(title);
    }
}
