/*
 * Parses the favourites XML with an Android pull parser. Each start tag named "favorite", at any
 * depth, becomes a LatLng built from its lat and lng attributes, and every other element is
 * skipped.
 */
package com.torberel.stoppi.parsers.xml;

import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavoritesReader {

    /**
     * Reads the favourite positions that FavoritesWriter wrote, in file order.
     */
    public List<LatLng> read(InputStream in) throws XmlPullParserException, IOException {
        List<LatLng> favorites = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the stream and its XML
        // declaration.
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("favorite")) {
                // A missing attribute gives null, and Double.parseDouble(null) throws
                // NullPointerException, which aborts the whole read.
                favorites.add(new LatLng(Double.parseDouble(parser.getAttributeValue(null, "lat")),
                        Double.parseDouble(parser.getAttributeValue(null, "lng"))));
            }
        }
        return favorites;
    }
}
