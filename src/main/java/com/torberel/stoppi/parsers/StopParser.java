/*
 * Turns a JSON object keyed by stop id into a list of Stop objects, one per key, in the order
 * names() returns them. Each entry must have stop_name, stop_lat and stop_lon, or a JSONException
 * ends the whole parse.
 */
package com.torberel.stoppi.parsers;

import com.torberel.stoppi.departures.Stop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopParser {
    public static List<Stop> parseStops(String rawJson) throws JSONException {
        List<Stop> stopsList = new ArrayList<>();

        JSONObject stopsJSON = new JSONObject(rawJson);
        JSONArray stopsArray = stopsJSON.names();

        for(int i = 0; i < stopsArray.length(); i++) {
            JSONObject stopObject = stopsJSON.getJSONObject(stopsArray.get(i).toString());
            Stop stop = new Stop();
            stop.setId(stopsArray.get(i).toString());
            stop.setName(stopObject.getString("stop_name"));
            stop.setLatitude(stopObject.getDouble("stop_lat"));
            stop.setLongitude(stopObject.getDouble("stop_lon"));
            stopsList.add(stop);
        }
        return stopsList;
    }
}
