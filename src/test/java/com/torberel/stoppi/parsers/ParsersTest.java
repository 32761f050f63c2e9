/*
 * Unit tests for the JSON parsers and the favourites XML round trip. Robolectric provides the
 * Android and Maps classes the parsers build. Departures are checked for defaults, position rules
 * and which ones are dropped. Vehicles are checked for keying by block, stops for keying by id
 * with every field required, and the route for trip selection and times past midnight, against
 * files served from a temporary folder.
 */
package com.torberel.stoppi.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torberel.stoppi.departures.Departure;
import com.torberel.stoppi.departures.Stop;
import com.torberel.stoppi.parsers.xml.FavoritesReader;
import com.torberel.stoppi.parsers.xml.FavoritesWriter;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import foli.FoliServer;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Builds one departure object. The route field carries a case label, so the expected list
     * reads as the surviving cases.
     */
    private static String departure(String route, long aimed, long expected, long delay) {
        return "{\"lineref\":\"" + route + "\",\"aimeddeparturetime\":" + aimed + ",\"expecteddeparturetime\":" + expected
                + ",\"delay\":" + delay + "}";
    }

    private static List<String> routes(List<Departure> departures) {
        List<String> routes = new ArrayList<>();
        for (Departure departure : departures) {
            routes.add(departure.getRouteNumber());
        }
        return routes;
    }

    @Test
    public void departuresGetDefaultsAndPositionsOnlyWhenMonitored() throws Exception {
        // Both null and "" give an empty list rather than an exception.
        assertTrue(DepartureParser.parseDepartures(null).isEmpty());
        assertTrue(DepartureParser.parseDepartures("").isEmpty());

        List<Departure> departures = DepartureParser.parseDepartures("{\"servertime\":500,\"result\":[{},"
                + "{\"monitored\":true,\"latitude\":60.5,\"longitude\":22.5},{\"latitude\":60.5,\"longitude\":22.5}]}");
        Departure empty = departures.get(0);
        // Missing strings default to "?" and missing numbers to 0. The server time is copied from
        // the top-level servertime of 500 into each departure.
        assertEquals(List.of("?", "?", "?", "?"), List.of(empty.getRouteNumber(), empty.getDestination(), empty.getBlockRef(), empty.getDatedVehicleJourneyRef()));
        assertEquals(List.of(0L, 0L, 0L, 500L), List.of(empty.getAimedDeparture(), empty.getExpectedDeparture(), empty.getDelay(), empty.getServerTime()));
        assertEquals(new LatLng(0, 0), empty.getPosition());
        assertEquals(new LatLng(60.5, 22.5), departures.get(1).getPosition());
        // Coordinates without "monitored":true are ignored and the position stays at 0,0.
        assertEquals(new LatLng(0, 0), departures.get(2).getPosition());
    }

    @Test
    public void departuresLongGoneOrLongDelayedAndDueAreDropped() throws Exception {
        // now is 100000. An estimate 1000 s past is dropped and one 999 s past is kept. Due now
        // but 1000 s late is dropped, while due 1 s later with the same delay is kept. Aimed 1000
        // s ago is dropped even with an estimate of now.
        long now = 100000;
        String json = "{\"servertime\":" + now + ",\"result\":["
                + departure("expected 1000 s ago", now, now - 1000, 0) + ","
                + departure("expected 999 s ago", now, now - 999, 0) + ","
                + departure("due, 1000 s late", now, now + 1000, 1000) + ","
                + departure("due in 1 s, 1000 s late", now + 1, now + 1001, 1000) + ","
                + departure("aimed 1000 s ago", now - 1000, now, 0) + "]}";

        assertEquals(List.of("expected 999 s ago", "due in 1 s, 1000 s late"), routes(DepartureParser.parseDepartures(json)));
    }

    @Test
    public void vehiclesAreKeyedByBlockAndNeedALine() throws Exception {
        // An empty download gives an empty map, not an exception.
        assertTrue(VehicleParser.parseVehicles("").isEmpty());
        assertTrue(VehicleParser.parseVehicles("{\"result\":{\"vehicles\":{}}}").isEmpty());
        String vehicle = "\"monitored\":true,\"destinationname\":\"Satama\",\"latitude\":60.1,\"longitude\":22.1,\"blockref\":\"B1\"";
        // Vehicles 1 and 2 share block B1 and vehicle 3 has no lineref. Only B1 survives, holding
        // 2's line "1A", the entry met later.
        Map<String, Departure> vehicles = VehicleParser.parseVehicles("{\"result\":{\"vehicles\":{"
                + "\"1\":{\"lineref\":\"1\"," + vehicle + "},\"2\":{\"lineref\":\"1A\"," + vehicle + "},\"3\":{" + vehicle.replace("B1", "B3") + "}}}}");

        assertEquals(List.of("B1"), new ArrayList<>(vehicles.keySet()));
        assertEquals("1A", vehicles.get("B1").getRouteNumber());
        assertEquals(new LatLng(60.1, 22.1), vehicles.get("B1").getPosition());
    }

    @Test
    public void stopsAreKeyedByIdAndNeedEveryField() throws Exception {
        // The object key "7" becomes the stop id.
        Stop stop = StopParser.parseStops("{\"7\":{\"stop_name\":\"Satama\",\"stop_lat\":60.4,\"stop_lon\":22.2}}").get(0);
        assertEquals(List.of("7", "Satama", new LatLng(60.4, 22.2)), List.of(stop.getId(), stop.getName(), stop.getLatLng()));

        // A stop without stop_lon makes the whole parse throw JSONException.
        assertThrows(JSONException.class, () -> StopParser.parseStops("{\"7\":{\"stop_name\":\"Satama\",\"stop_lat\":60.4}}"));
    }

    @Test
    public void routeTakesTheTripOfBothBlockAndRouteAndWrapsHoursPastMidnight() throws Exception {
        // Only shape S2 and trip T2 exist on the served folder, so reaching any other trip would
        // fail to download.
        Files.createDirectories(data.getRoot().toPath().resolve("gtfs/shapes"));
        Files.createDirectories(data.getRoot().toPath().resolve("gtfs/stop_times/trip"));
        Files.writeString(data.getRoot().toPath().resolve("gtfs/shapes/S2"), "[{\"lat\":1,\"lon\":2,\"traveled\":0},{\"lat\":3,\"lon\":4,\"traveled\":2.5}]");
        Files.writeString(data.getRoot().toPath().resolve("gtfs/stop_times/trip/T2"),
                "[{\"stop_id\":\"7\",\"departure_time\":\"24:10:00\",\"shape_dist_traveled\":0},{\"stop_id\":\"7\",\"departure_time\":\"25:05:00\",\"shape_dist_traveled\":2.5}]");
        // Three trips: B1 on route 2, B2 on route 1, and B1 on route 1. Only the last matches both
        // the block and the route.
        String trips = "[{\"route_id\":\"2\",\"block_id\":\"B1\",\"shape_id\":\"S1\",\"trip_id\":\"T1\"},"
                + "{\"route_id\":\"1\",\"block_id\":\"B2\",\"shape_id\":\"S3\",\"trip_id\":\"T3\"},"
                + "{\"route_id\":\"1\",\"block_id\":\"B1\",\"shape_id\":\"S2\",\"trip_id\":\"T2\"}]";

        List<List> route;
        try (FoliServer server = new FoliServer(data.getRoot().toPath())) {
            // Stop 7 has only a name. Both stop times refer to it.
            route = new RouteParser().parseRoute("B1", trips, "{\"7\":{\"stop_name\":\"Satama\"}}",
                    RuntimeEnvironment.getApplication(), new LatLng(0, 0), "1");
        }
        assertEquals(List.of(new LatLng(1, 2), new LatLng(3, 4)), route.get(0));
        // Hours past 24 lose 24: "24:10:00" becomes "Klo 00:10" and "25:05:00" becomes "Klo
        // 01:05".
        assertEquals("Klo 00:10", ((MarkerOptions) route.get(1).get(0)).getSnippet());
        assertEquals("Klo 01:05", ((MarkerOptions) route.get(1).get(1)).getSnippet());
        // The stop at shape distance 2.5 is placed at the shape point whose traveled value is 2.5,
        // which is 3,4.
        assertEquals(new LatLng(3, 4), ((MarkerOptions) route.get(1).get(1)).getPosition());
    }

    @Test
    public void favouritesReadBackEqualToThoseWritten() throws Exception {
        // 0.1 + 0.2 gives 0.30000000000000004, -1/3 a repeating fraction and 1e-7 the text
        // "1.0E-7". All three must survive the text round trip exactly.
        List<LatLng> favorites = List.of(new LatLng(0.1 + 0.2, -1.0 / 3), new LatLng(60.45143, 1e-7));
        String xml = new FavoritesWriter().write(favorites);

        // LatLng equality compares the doubles, so any digit lost while writing would fail this.
        assertEquals(favorites, new FavoritesReader().read(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
    }
}
