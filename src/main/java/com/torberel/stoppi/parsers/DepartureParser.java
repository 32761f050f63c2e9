/*
 * Turns the departures JSON into Departure objects, then drops stale or implausible ones.
 * parseDepartures reads the shared servertime and the result array, fills each entry with defaults
 * for absent keys, and hands the list to removeInvalid, which filters it in place. A null or empty
 * input yields an empty list without any parsing.
 */
package com.torberel.stoppi.parsers;

import com.google.android.gms.maps.model.LatLng;
import com.torberel.stoppi.departures.Departure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartureParser {

    public static ArrayList<Departure> parseDepartures(String rawJson) throws JSONException {

        ArrayList<Departure> departures = new ArrayList<>();

        if (rawJson != null && !rawJson.isEmpty()) {

            JSONObject rawObject = new JSONObject(rawJson);
            JSONArray rawDepartures = rawObject.getJSONArray("result");
            // Every departure gets the same server time, which the adapter and the filter below
            // use as the current moment.
            long serverTime = rawObject.getLong("servertime");

            for (int i = 0; i < rawDepartures.length(); i++) {

                // Only Error subclasses are caught here; a JSONException from a wrongly typed
                // field leaves this method.
                try {
                    JSONObject departureRaw = rawDepartures.getJSONObject(i);
                    Departure departure = new Departure();

                    departure.setServerTime(serverTime);

                    if (departureRaw.has("destinationdisplay"))
                        departure.setDestination(departureRaw.getString("destinationdisplay"));
                    else departure.setDestination("?");

                    if (departureRaw.has("aimeddeparturetime"))
                        departure.setAimedDeparture(departureRaw.getLong("aimeddeparturetime"));
                    else {
                        departure.setAimedDeparture(0);
                    }

                    if (departureRaw.has("expecteddeparturetime"))
                        departure.setExpectedDeparture(departureRaw.getLong("expecteddeparturetime"));
                    else {
                        departure.setExpectedDeparture(0);
                    }

                    if (departureRaw.has("monitored"))
                        departure.setMonitored(departureRaw.getBoolean("monitored"));
                    else
                        departure.setMonitored(false);

                    if (departureRaw.has("datedvehiclejourneyref"))
                        departure.setDatedVehicleJourneyRef(departureRaw.getString("datedvehiclejourneyref"));
                    else
                        departure.setDatedVehicleJourneyRef("?");

                    // There is no else branch, so an absent delay keeps the field's default of 0.
                    if (departureRaw.has("delay"))
                        departure.setDelay(departureRaw.getLong("delay"));

                    if (departureRaw.has("lineref"))
                        departure.setRouteNumber(departureRaw.getString("lineref"));
                    else {
                        departure.setRouteNumber("?");
                    }

                    if (departureRaw.has("blockref"))
                        departure.setBlockRef(departureRaw.getString("blockref"));
                    else {
                        departure.setBlockRef("?");
                    }

                    // A position is kept only for monitored entries that have both coordinates;
                    // all others get 0,0.
                    if (departure.isMonitored() && departureRaw.has("latitude") && departureRaw.has("longitude"))
                        departure.setPosition(new LatLng(departureRaw.getDouble("latitude"), departureRaw.getDouble("longitude")));
                    else departure.setPosition(new LatLng(0, 0));

                    departures.add(i, departure);
                } catch (Error ignored) {
                }
            }

            return removeInvalid(departures);
        }
        return departures;
    }

    private static ArrayList<Departure> removeInvalid(ArrayList<Departure> departures) {

        // Removing an entry shifts later entries down, so i is stepped back to recheck the same
        // index.
        for (int i = 0; i < departures.size(); i++) {

            Departure departure = departures.get(i);

            // Drops entries whose expected time is 1000 s or more in the past. An entry lacking an
            // expected time has 0 here, so it is dropped whenever servertime is at least 1000.
            if (departure.getExpectedDeparture() - departure.getServerTime() <= -1000) {
                departures.remove(i);
                i--;
                continue;
            }

            // A delay of 1000 s or more is kept only while the scheduled time is still ahead of
            // the server time.
            if (departure.getDelay() >= 1000) {
                if (departure.getAimedDeparture() - departure.getServerTime() <= 0) {
                    departures.remove(i);
                    i--;
                    continue;
                }
            }

            // Also drops entries scheduled 1000 s or more before the server time.
            if (departure.getAimedDeparture() - departure.getServerTime() <= -1000) {
                departures.remove(i);
                i--;
                continue;
            }
        }
        return departures;
    }
}
