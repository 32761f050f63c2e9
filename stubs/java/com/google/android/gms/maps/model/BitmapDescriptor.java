package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's marker image: the default marker in one hue. */
public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
