/*
 * Shows a stop's upcoming departures in a list and its location on a map, with a button that
 * toggles the stop in a favorites file kept in app storage. onCreate reads the stop name,
 * departures JSON, coordinates, stop code and flags from the launching Intent, parses the JSON
 * into the list handed to the adapter, and sets up a banner ad unless the ad-free flag is set.
 * Each resume after the first downloads fresh departures for the stop code in a background task,
 * refills the same list on the UI thread and notifies the adapter. Map loading alone hides the
 * progress bar.
 */
package com.torberel.stoppi.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.c;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torberel.stoppi.R;
import com.torberel.stoppi.departures.Departure;
import com.torberel.stoppi.departures.DepartureAdapter;
import com.torberel.stoppi.network.HttpDownloader;
import com.torberel.stoppi.parsers.DepartureParser;
import com.torberel.stoppi.parsers.xml.FavoritesReader;
import com.torberel.stoppi.parsers.xml.FavoritesWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class BusListActivity extends c implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {


    private GoogleMap mMap;

    private RecyclerView recyclerView;

    /**
     * Replaced only in onCreate, before the adapter is built; later refreshes clear and refill
     * this same list.
     */
    private List<Departure> departures = new ArrayList<>();
    private String departuresJson;  //Kaikkien busseilla seisahduksen matkat
    private String stopCode;

    private DepartureAdapter busAdapter;

    private ProgressBar progressBar;

    /**
     * Set in onCreate so the onResume that directly follows creation skips a download, since the
     * departures already came in the Intent; that first resume clears it.
     */
    private boolean skipNextResume;

    private LatLng stopLocation = null;
    private Double longitude;
    private Double latitude;
    private Boolean isFavorite = false;
    /**
     * Favorites are kept as coordinates, so a stop is matched by equality of its LatLng, not by
     * its stop code.
     */
    private List<LatLng> favorites = new ArrayList<>();
    Boolean predictionsEnabled;
    private AdView adView;
    private boolean personalizedAds = false;
    private boolean adFree = true;


    /**
     * Starts the async task to receive the stop's next departures.
     * Only used on resume.
     */
    private void loadBuses() {
        // Without a connection nothing is downloaded and only a snackbar is shown, so the list
        // keeps its previous contents.
        if (isNetworkAvailable()) {
            DeparturesLoadTask task = new DeparturesLoadTask();
            task.execute("http://data.foli.fi/siri/stops/" + stopCode);
        } else {
            Snackbar.a(findViewById(R.id.kaikkiBussitLayout), R.string.ei_yhteytta, Snackbar.LENGTH_LONG).e();
        }
    }


    /**
     * This method tells if there is connection to the internet
     **/
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connectivity at all; a network that is still connecting
        // also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Rewrites the whole file with the serialized list on every toggle; any exception is only
     * printed.
     */
    private void saveFavorites() {
        String fileName = "suosikit";
        FileOutputStream fos;
        FavoritesWriter writer = new FavoritesWriter();
        String output = writer.write(favorites);
        try {
            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(output.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFavorites() {
        String filename = "suosikit";
        FileInputStream fis;
        // On first use the file does not exist yet, openFileInput throws FileNotFoundException (an
        // IOException), and favorites stays the empty list the field was created with.
        try {
            fis = openFileInput(filename);
            FavoritesReader reader = new FavoritesReader();
            try {
                favorites = reader.read(fis);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        skipNextResume = true;

        // Both flags default to false when absent, so a missing extra means ads are shown and are
        // not personalized.
        adFree = i.getBooleanExtra("Mainokseton", false);
        personalizedAds = i.getBooleanExtra("personalized", false);

        if (adFree) {
            setContentView(R.layout.infouus_ei_mainoksia);
        } else {
            setContentView(R.layout.infouus);

            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

            int ad_size = 32;

            // The banner height in dp is chosen from the screen height in dp: a 1920 px tall
            // screen at density 3.0 is 640 dp, which falls in the middle band and gives 50 dp.
            if (dpHeight <= 400) {
                ad_size = 32;
            } else if (dpHeight <= 720) {
                ad_size = 50;
            } else {
                ad_size = 90;
            }

            // Converted to pixels and rounded up so the list layout's bottom margin is at least
            // the banner height: 50 dp at density 3.0 gives 150 px.
            int px = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_size, displayMetrics));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, px);

            findViewById(R.id.kaikkiBussitLayout).setLayoutParams(params);

            View ad = findViewById(R.id.adViewKaikki);
            ad.setVisibility(View.VISIBLE);

            Bundle extras;

            AdRequest.Builder builder;

            // When personalized ads are not allowed, the request carries AdMob's npa extra set to
            // 1 to ask for non-personalized ads.
            if (personalizedAds) {
                builder = new AdRequest.Builder();
            } else {
                extras = new Bundle();
                extras.putString("npa", "1");
                builder = new AdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adReq = builder.build();

            adView = (AdView) ad;
            adView.loadAd(adReq);
        }

        progressBar = findViewById(R.id.progressBar11);
        progressBar.setVisibility(View.VISIBLE);


        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        String stopName = i.getStringExtra("StopData");
        departuresJson = i.getStringExtra("Vuorot");
        // These fallback coordinates apply only when the Intent lacks the extras.
        latitude = i.getDoubleExtra("Lat", 60.451497);
        longitude = i.getDoubleExtra("Lng", 22.267016);
        stopLocation = new LatLng(latitude, longitude);
        stopCode = i.getStringExtra("Pysanro");
        predictionsEnabled = i.getBooleanExtra("Ennusteet", true);


        android.support.v7.app.a actionBar = e();
        actionBar.a(stopName);
        actionBar.a(true);

        SupportMapFragment mapFragment = (SupportMapFragment) d()
                .a(R.id.mappi);
        // The map arrives later through onMapReady; until then the progress bar shown above stays
        // visible.
        mapFragment.getMapAsync(this);
        loadFavorites();
        // contains compares with LatLng equality, so the stop counts as a favorite only when its
        // coordinates exactly match a saved entry.
        if (favorites.contains(stopLocation)) {
            isFavorite = true;
        }
        final FloatingActionButton fab = findViewById(R.id.fabi);
        if (isFavorite) {
            fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp));
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon, the flag and the list change together, and the full list is written to
                // disk after each click.
                if (!isFavorite) {
                    Snackbar.a(view, R.string.pysakki_lisattiin_suosikkeihin, Snackbar.LENGTH_LONG)
                            .a("Action", null).e();
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp));
                    isFavorite = true;
                    favorites.add(stopLocation);
                } else {
                    Snackbar.a(view, R.string.pysakki_poistettiin_suosikeista, Snackbar.LENGTH_LONG)
                            .a("Action", null).e();
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_border_black_24dp));
                    isFavorite = false;
                    // remove drops the first saved entry equal to this stop's coordinates.
                    favorites.remove(stopLocation);
                }
                saveFavorites();
            }
        });

        try {
            // If parsing fails, departures stays the empty list created with the field, and that
            // empty list is what the adapter receives.
            departures = DepartureParser.parseDepartures(departuresJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * Recycler view
         * */
        recyclerView = findViewById(R.id.resykler);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        busAdapter = new DepartureAdapter(departures, predictionsEnabled, recyclerView, stopLocation, adFree, personalizedAds);


        // Two one-time hints: the first time the favorites hint is shown, a later time the route
        // hint, and afterwards neither; each flag is committed before its snackbar appears.
        SharedPreferences sp = getSharedPreferences(getString(R.string.snackbarit), Context.MODE_PRIVATE);
        int kaikkiSnackbar = sp.getInt(getString(R.string.kaikki_bussit_info), 0);
        int reittiSnackbar = sp.getInt(getString(R.string.inc), 0);
        if (kaikkiSnackbar == 0) {
            Snackbar s = Snackbar.a(findViewById(R.id.fabi), R.string.kaikista_suosikkeihin, Snackbar.LENGTH_LONG);
            SharedPreferences.Editor oEditor = sp.edit();
            oEditor.putInt(getString(R.string.kaikki_bussit_info), 1);
            oEditor.commit();
            s.e();
        } else if (reittiSnackbar == 0) {
            Snackbar s = Snackbar.a(findViewById(R.id.fabi), R.string.reitin, Snackbar.LENGTH_LONG);
            SharedPreferences.Editor oEditor = sp.edit();
            oEditor.putInt(getString(R.string.inc), 1);
            oEditor.commit();
            s.e();
        }
        recyclerView.setAdapter(busAdapter);

    }

    @Override
    public void onMapLoaded() {
        // Hides the progress bar from onCreate once map tiles have loaded; departure loading does
        // not touch it.
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapLoadedCallback(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Centres the stop at zoom 17 with no tilt or bearing.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(stopLocation, 17, 0, 0)));

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation only clears the flag; every later resume starts a
        // download.
        if (!skipNextResume) {

            loadBuses();
        } else {
            skipNextResume = false;
        }
    }


    /**
     * doInBackground downloads and parses on a worker thread and returns null; the list refill is
     * posted to the UI thread from there, so it is queued ahead of onPostExecute, which then
     * notifies the adapter.
     */
    private class DeparturesLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return downloadDepartures(params);
        }

        @Override
        protected void onPostExecute(String result) {
            refreshAdapter(result);
        }

        protected String downloadDepartures(String... params) {
            // The field is overwritten from the worker thread with the freshly downloaded JSON.
            departuresJson = HttpDownloader.download(params[0]);
            try {
                final List<Departure> downloaded = DepartureParser.parseDepartures(departuresJson);

                // The list is cleared and refilled in place rather than replaced, so the same
                // instance passed to DepartureAdapter in onCreate is the one updated before
                // notifyDataSetChanged(). This runs on the UI thread, which reads the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        departures.clear();
                        departures.addAll(downloaded);
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is not used by refreshAdapter beyond passing it to the superclass.
            return null;
        }

        protected void refreshAdapter(String result) {
            super.onPostExecute(result);
            // Tells the RecyclerView to redraw every row from the list refilled on the UI thread.
            busAdapter.notifyDataSetChanged();
        }
    }
}
