/*
 * Shows one departure's route on a map: the route number, block reference and stop position come
 * from the intent, and the activity loads an ad unless told not to. The map fragment calls
 * onMapReady, which centres the camera on the stop and only then starts RouteLoadTask. That task
 * downloads and parses the trips, the stops and the vehicle feed off the UI thread into a list of
 * lists. Its onPostExecute draws the first list as the route line and every later list as markers.
 * Because the task starts from onMapReady, mMap is set before onPostExecute uses it.
 */
package com.torberel.stoppi.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.c;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torberel.stoppi.R;
import com.torberel.stoppi.departures.Departure;
import com.torberel.stoppi.network.HttpDownloader;
import com.torberel.stoppi.parsers.RouteParser;
import com.torberel.stoppi.parsers.VehicleParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows the route of a tapped departure: its shape, its stops and its live bus.
 */
public class BusRouteActivity extends c implements OnMapReadyCallback {

    /**
     * Set only in onMapReady. The task that draws on it is started there, so it is never null when
     * drawn on.
     */
    private GoogleMap mMap;
    private String routeNumber;
    /**
     * Used twice: to pick the trip when the route is parsed, and as the key for this departure's
     * bus in the vehicle map.
     */
    private String blockRef;
    /**
     * The camera target on open. Also passed to the route parser.
     */
    private LatLng stopLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reitti);

        Intent i = getIntent();
        routeNumber = i.getStringExtra("nro");
        blockRef = i.getStringExtra("blockref");
        double[] latlng = i.getDoubleArrayExtra("latlng");
        // The caller must put a double array of at least two items, latitude then longitude, under
        // "latlng". Without it, this line throws and onCreate fails.
        stopLocation = new LatLng(latlng[0], latlng[1]);

        // An absent "mainokseton" extra counts as false, so the default is to show the ad.
        if (!i.getBooleanExtra("mainokseton", false)) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // When "personalized" is missing or false, the request carries the AdMob extra npa=1,
            // which asks for non-personalised ads. When it is true, no extras bundle is added.
            if (!i.getBooleanExtra("personalized", false)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdView adView = findViewById(R.id.adViewKaikki);
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(builder.build());
        }

        a(findViewById(R.id.toolbar));
        android.support.v7.app.a actionBar = e();
        // The text is the route number, a space, then the "kohde" extra. For example, "1" and
        // "Satama" give "1 Satama".
        actionBar.a(routeNumber + " " + i.getStringExtra("kohde"));
        actionBar.a(true);

        ((SupportMapFragment) d().a(R.id.mappi)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // CameraPosition takes target, zoom, tilt and bearing, so this gives zoom 14 with no tilt
        // or rotation.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(stopLocation, 14, 0, 0)));
        new RouteLoadTask().execute();
    }

    /**
     * Downloads and parses the route and the vehicles. The result holds the shape points, the stop
     * markers and, when this departure's bus is on the move, its marker.
     */
    private class RouteLoadTask extends AsyncTask<Void, Void, List<List>> {

        @Override
        protected List<List> doInBackground(Void... params) {
            try {
                String trips = HttpDownloader.download("http://data.foli.fi/gtfs/trips/route/" + routeNumber);
                String stops = HttpDownloader.download("http://data.foli.fi/gtfs/stops");
                List<List> route = new RouteParser().parseRoute(blockRef, trips, stops, BusRouteActivity.this, stopLocation, routeNumber);
                // A vehicle feed with no bus for this block gives null here. An empty download
                // parses to an empty map, so the route is still drawn, just without a bus.
                Departure bus = VehicleParser.parseVehicles(HttpDownloader.download("http://data.foli.fi/siri/vm")).get(blockRef);
                List<MarkerOptions> busMarker = new ArrayList<>();
                if (bus != null) {
                    busMarker.add(new MarkerOptions().position(bus.getPosition()).title(bus.getRouteNumber() + " " + bus.getDestination()));
                }
                // The bus list is appended even when empty, so it is always the last list and its
                // marker is drawn after the stop markers.
                route.add(busMarker);
                return route;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(List<List> route) {
            // Null only comes from a JSONException in doInBackground. Nothing is drawn, and the
            // stop-centred camera stays as it was.
            if (route == null) {
                Snackbar.a(findViewById(R.id.toolbar), R.string.ei_yhteytta, Snackbar.LENGTH_LONG).e();
                return;
            }
            // Index 0 must be the list of shape LatLngs that parseRoute puts first.
            mMap.addPolyline(new PolylineOptions().addAll(route.get(0)));
            // Starts at 1 to skip the shape. Each later list is drawn as MarkerOptions through an
            // unchecked cast, in list order.
            for (int i = 1; i < route.size(); i++) {
                for (Object marker : route.get(i)) {
                    // Each marker lands on the map in the order it is added: the stops first, then
                    // the bus.
                    mMap.addMarker((MarkerOptions) marker);
                }
            }
        }
    }
}
