/*
 * Builds the map data for one trip: the path line and a marker for each stop. parseRoute finds the
 * trip for the given block and route in the trips JSON, downloads that trip's shape points and
 * stop times, and places each stop at the shape point with the same travelled distance. The result
 * list holds the path points at index 0 and the stop markers at index 1.
 */
package com.torberel.stoppi.parsers;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torberel.stoppi.R;
import com.torberel.stoppi.network.HttpDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteParser {

    /**
     * Set by each parseRoute call that finds a matching trip; otherwise it keeps the value from
     * the previous call.
     */
    private String shapeId;

    public ArrayList<List> parseRoute(String blockRef, String tripsData, String stopsData,
                                      Context context, LatLng position, String routeid) throws JSONException {

        ArrayList<List> routeItems = new ArrayList<>();

        JSONArray routeInfo = new JSONArray(tripsData);

        String tripId = "";
        // The first trip matching both ids wins. If none matches, tripId stays empty and shapeId
        // keeps its earlier value, and both still go into the request URLs.
        for (int i = 0; i < routeInfo.length(); i++) {
            if (routeInfo.getJSONObject(i).getString("block_id").equals(blockRef)
                    && routeInfo.getJSONObject(i).getString("route_id").equals(routeid)) {
                this.shapeId = routeInfo.getJSONObject(i).getString("shape_id");
                tripId = routeInfo.getJSONObject(i).getString("trip_id");
                break;
            }
        }

        // Keyed by travelled distance so that stops can be placed on the path by an exact key
        // match; when points share a distance, the last one is kept.
        HashMap<Double, LatLng> shapePointsByDistance = new HashMap<>();

        String shapesData = HttpDownloader.download("http://data.foli.fi/gtfs/shapes/" + shapeId);

        JSONArray routeJSON = new JSONArray(shapesData);
        ArrayList<LatLng> routeLocations = new ArrayList<>();

        for (int j = 0; j < routeJSON.length(); j++) {
            JSONObject point = routeJSON.getJSONObject(j);
            LatLng routePoint = new LatLng(point.getDouble("lat"), point.getDouble("lon"));
            routeLocations.add(routePoint);
            shapePointsByDistance.put(point.getDouble("traveled"), routePoint);
        }

        String stopTimesData = HttpDownloader.download("http://data.foli.fi/gtfs/stop_times/trip/" + tripId);

        ArrayList<MarkerOptions> stops = new ArrayList<>();

        JSONObject stopsJSON = new JSONObject(stopsData);
        JSONArray stopsArray = new JSONArray(stopTimesData);

        for (int i = 0; i < stopsArray.length(); i++) {
            JSONObject stopObject = stopsArray.getJSONObject(i);

            String time = stopObject.getString("departure_time");
            String[] split = time.split(":");
            String hours = split[0];
            String minutes = split[1];

            // Wrap hours past midnight back to the start of the day
            if (Integer.parseInt(hours) >= 24) {
                // Example: 25:10 becomes 01:10, with the leading zero added for the one-digit
                // hour.
                hours = "0" + Integer.toString(Integer.parseInt(hours) - 24);
            }
            time = hours + ":" + minutes;

            // Each stop_id must exist in stopsData, or getJSONObject throws.
            MarkerOptions marker = new MarkerOptions()
                    .position(shapePointsByDistance.get(stopObject.getDouble("shape_dist_traveled")))
                    .title(context.getString(R.string.pysakki_nro) + stopObject.getString("stop_id") + ", "
                            + stopsJSON.getJSONObject(stopObject.getString("stop_id")).getString("stop_name"))
                    .snippet(context.getString(R.string.kelloat) + " " + time);

            // The first stop is green and the last is rose, whatever their position.
            if (i == 0) {
                marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            } else if (i == stopsArray.length() - 1) {
                marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            } else {
                float color = BitmapDescriptorFactory.HUE_ORANGE;

                // Intermediate stops at exactly the given position are coloured azure; LatLng
                // equality compares coordinates, so only an exact match counts.
                if (marker.getPosition().equals(position)) {
                    color = BitmapDescriptorFactory.HUE_AZURE;
                }

                marker.icon(BitmapDescriptorFactory.defaultMarker(color));
            }

            stops.add(marker);
        }

        routeItems.add(routeLocations);

        routeItems.add(stops);

        return routeItems;
    }
}
