/*
 * Opens BusRouteActivity for route 1, block B1 at stop 1, while FoliServer serves stubs/data. It
 * then checks the title, the route line, the stop and bus markers, and the ad request. Tasks run
 * in place, so every download finishes during setup and the idle inside the server block. The map
 * is fetched afterwards through a second getMapAsync call.
 */
package com.torberel.stoppi.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torberel.stoppi.R;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import foli.FoliServer;

@RunWith(RobolectricTestRunner.class)
public class BusRouteActivityTest {

    @Test
    public void drawsTheRouteItsStopsAndItsBus() throws Exception {
        // Runs the route task synchronously so its downloads hit the server before it closes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusRouteActivity.class)
                .putExtra("nro", "1").putExtra("kohde", "Satama").putExtra("blockref", "B1")
                .putExtra("datedvehiclejourneyref", "T1").putExtra("mainokseton", false).putExtra("personalized", false)
                .putExtra("latlng", new double[]{60.45143, 22.26727});
        GoogleMap[] map = new GoogleMap[1];
        BusRouteActivity activity;
        // The server is needed only while the downloads run, and they all finish before this block
        // ends.
        try (FoliServer server = new FoliServer(Paths.get("stubs/data"))) {
            activity = Robolectric.buildActivity(BusRouteActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.mappi)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1 Satama", activity.getActionBar().getTitle());
        // The stub shape for this trip has five points.
        assertEquals(5, map[0].polylines.get(0).getPoints().size());
        List<MarkerOptions> markers = map[0].markers;
        // Four stop markers plus the bus marker last, matching the order onPostExecute adds them.
        assertEquals(5, markers.size());
        // Stop markers come in departure-time order, each with a "Klo" time snippet and its own
        // hue.
        assertMarker(markers.get(0), "Pysäkki nro 2, Ylioppilaskylä", "Klo 11:58", BitmapDescriptorFactory.HUE_GREEN);
        assertMarker(markers.get(1), "Pysäkki nro 4, Yliopisto", "Klo 12:01", BitmapDescriptorFactory.HUE_ORANGE);
        assertMarker(markers.get(2), "Pysäkki nro 1, Kauppatori", "Klo 12:05", BitmapDescriptorFactory.HUE_AZURE);
        assertMarker(markers.get(3), "Pysäkki nro 3, Satama", "Klo 12:14", BitmapDescriptorFactory.HUE_ROSE);
        // The bus marker takes its position from the vehicle feed stub and its title from route
        // number plus destination.
        assertEquals(new LatLng(60.4552, 22.2761), markers.get(4).getPosition());
        assertEquals("1 Satama", markers.get(4).getTitle());
        AdView ad = activity.findViewById(R.id.adViewKaikki);
        // "personalized" is false, so the ad request must carry npa=1.
        assertEquals("1", ad.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    private static void assertMarker(MarkerOptions marker, String title, String snippet, float hue) {
        assertEquals(title, marker.getTitle());
        assertEquals(snippet, marker.getSnippet());
        // Hue is compared with a delta of 0, so it must be exact.
        assertEquals(hue, marker.getIcon().hue, 0);
    }
}
