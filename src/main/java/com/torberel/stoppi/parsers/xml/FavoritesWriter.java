package com.torberel.stoppi.parsers.xml;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class FavoritesWriter {

    /**
     * Writes the favourite positions as XML. Double.toString gives the shortest text that parses
     * back to the same double, so the positions read back compare equal.
     */
    public String write(List<LatLng> favorites) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<favorites>\n");
        for (LatLng favorite : favorites) {
            xml.append("  <favorite lat=\"").append(favorite.latitude)
                    .append("\" lng=\"").append(favorite.longitude).append("\"/>\n");
        }
        return xml.append("</favorites>\n").toString();
    }
}
