// Stand-in for Play services' fused location provider (Play services can't run here): the last
// location is Android's own LocationManager's last known network location, or null.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new Task<>(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }
}
