/*
 * Launcher screen. On create it downloads every stop into a plain ListView. When a row is tapped,
 * it downloads that stop's departures and hands the raw JSON, with the stop's name, id and
 * coordinates, to BusListActivity. StopsLoadTask replaces the stops field and sets the adapter
 * from it in the same order, so a row position indexes straight into stops. DeparturesLoadTask is
 * created for each tap and does not parse what it downloads.
 */
package com.torberel.stoppi.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.c;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torberel.stoppi.R;
import com.torberel.stoppi.departures.Stop;
import com.torberel.stoppi.network.HttpDownloader;
import com.torberel.stoppi.parsers.StopParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The launcher: lists the stops and opens BusListActivity with the departures of the tapped one.
 */
public class StopListActivity extends c implements AdapterView.OnItemClickListener {

    private ListView stopList;
    /**
     * Empty until the first successful load. A failed load leaves it and the list unchanged.
     */
    private List<Stop> stops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopList = new ListView(this);
        setContentView(stopList);
        stopList.setOnItemClickListener(this);
        new StopsLoadTask().execute("http://data.foli.fi/gtfs/stops");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after an adapter built from this same list has been set, so the position
        // is always in range.
        Stop stop = stops.get(position);
        new DeparturesLoadTask(stop).execute("http://data.foli.fi/siri/stops/" + stop.getId());
    }

    private class StopsLoadTask extends AsyncTask<String, String, List<Stop>> {

        @Override
        protected List<Stop> doInBackground(String... params) {
            try {
                return StopParser.parseStops(HttpDownloader.download(params[0]));
            } catch (JSONException e) {
                // An empty download is not a JSON object either.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Stop> result) {
            if (result == null) {
                Snackbar.a(stopList, R.string.ei_yhteytta, Snackbar.LENGTH_LONG).e();
                return;
            }
            // Replaced before the adapter is built, so the row indexes and the list indexes agree.
            stops = result;
            List<String> names = new ArrayList<>();
            for (Stop stop : stops) {
                // Row text is the name followed by the id in brackets. Stop 1 named Kauppatori
                // shows as "Kauppatori (1)".
                names.add(stop.getName() + " (" + stop.getId() + ")");
            }
            stopList.setAdapter(new ArrayAdapter<>(StopListActivity.this, android.R.layout.simple_list_item_1, names));
        }
    }

    private class DeparturesLoadTask extends AsyncTask<String, String, String> {

        private final Stop stop;

        DeparturesLoadTask(Stop stop) {
            this.stop = stop;
        }

        @Override
        protected String doInBackground(String... params) {
            // Gives "" on failure, never null, so onPostExecute can call isEmpty without a null
            // check.
            return HttpDownloader.download(params[0]);
        }

        @Override
        protected void onPostExecute(String departuresJson) {
            // Only emptiness is checked here. Malformed JSON still reaches BusListActivity.
            if (departuresJson.isEmpty()) {
                Snackbar.a(stopList, R.string.ei_yhteytta, Snackbar.LENGTH_LONG).e();
                return;
            }
            Intent intent = new Intent(StopListActivity.this, BusListActivity.class);
            intent.putExtra("StopData", stop.getName());
            // The departures travel as one string extra, and BusListActivity parses them itself.
            intent.putExtra("Vuorot", departuresJson);
            intent.putExtra("Lat", stop.getLatLng().latitude);
            intent.putExtra("Lng", stop.getLatLng().longitude);
            intent.putExtra("Pysanro", stop.getId());
            startActivity(intent);
        }
    }
}
