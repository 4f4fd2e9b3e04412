// Stand-in for Google Maps' BitmapDescriptor (Play services can't run here): a marker's colour.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }
}
