// Stand-in for Google Maps' BitmapDescriptorFactory (Play services can't run here): a default
// marker is its hue at full saturation, dark enough to read on white.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_ROSE = 330.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1f, 0.75f}));
    }
}
