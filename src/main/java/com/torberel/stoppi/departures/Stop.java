/*
 * Holds a stop's id, name and coordinates as filled in by the stop parser; getLatLng builds a new
 * LatLng from the two doubles on each call, giving 0,0 if they were never set.
 */
package com.torberel.stoppi.departures;

import com.google.android.gms.maps.model.LatLng;

public class Stop {
    private String id;
    private double latitude;
    private double longitude;
    private String name;

    public String getId() {
        return id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
