/*
 * Reads the live vehicle feed into Departure objects keyed by blockref, so callers can find the
 * vehicle serving a given block. Only the route, monitored flag, destination, position and
 * blockref are filled in; all times are 0 and the journey reference is empty.
 */
package com.torberel.stoppi.parsers;

import com.google.android.gms.maps.model.LatLng;
import com.torberel.stoppi.departures.Departure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleParser {

    public static Map<String, Departure> parseVehicles(String rawJson) throws JSONException {

        Map<String, Departure> map = new HashMap<>();

        if (rawJson != null && !rawJson.isEmpty()) {

            JSONObject rawObject = new JSONObject(rawJson);
            JSONObject vehicles = rawObject.getJSONObject("result").getJSONObject("vehicles");
            JSONArray names = vehicles.names();
            // names() can be null for an object with no keys, which the loop guard handles.
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject rawVehicle = vehicles.getJSONObject(names.get(i).toString());

                // Vehicles without a lineref are skipped entirely.
                if (rawVehicle.has("lineref")) {
                    Departure vehicle = new Departure(rawVehicle.getString("lineref"),
                            rawVehicle.getBoolean("monitored"),
                            rawVehicle.getString("destinationname"),
                            0, 0, 0, 0,
                            new LatLng(rawVehicle.getDouble("latitude"), rawVehicle.getDouble("longitude")),
                            rawVehicle.getString("blockref"), "");

                    // A later vehicle with the same blockref replaces the earlier one.
                    map.put(rawVehicle.getString("blockref"), vehicle);
                }

            }
        }
        return map;
    }
}
