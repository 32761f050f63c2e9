/*
 * Robolectric tests for BusListActivity. Each one opens the activity with the intent the launcher
 * sends for sample stop 1, then reads back the card texts, the map camera, toasts, ad requests and
 * started intents. The @Before hook runs AsyncTasks in place. The refresh test swaps in a
 * thread-per-task executor and serves stubs/data through FoliServer. The favourite and tip tests
 * open the activity several times in one test, so what one opening saves must be seen by the next.
 */
package com.torberel.stoppi.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torberel.stoppi.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import foli.FoliServer;

@RunWith(RobolectricTestRunner.class)
public class BusListActivityTest {

    /** The intent that the launcher sends for sample stop 1. */
    static Intent stopIntent(String departures) throws Exception {
        // A null argument means the departures JSON is read from the stub file for stop 1;
        // otherwise the given text is passed as is.
        return new Intent(RuntimeEnvironment.getApplication(), BusListActivity.class)
                .putExtra("StopData", "Kauppatori")
                .putExtra("Vuorot", departures == null ? new String(Files.readAllBytes(Paths.get("stubs/data/siri/stops/1")), "UTF-8") : departures)
                .putExtra("Lat", 60.45143).putExtra("Lng", 22.26727).putExtra("Pysanro", "1");
    }

    static ActivityController<BusListActivity> open(Intent intent) {
        // setup() runs create, start and resume. The idle then drains the main looper, so posted
        // results are applied before any assertion.
        ActivityController<BusListActivity> controller = Robolectric.buildActivity(BusListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Each card's texts, joined by |. */
    static List<String> cards(BusListActivity activity) {
        // Reads the list's child views, so only rows that have been laid out are counted.
        ViewGroup list = activity.findViewById(R.id.resykler);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Fields in order are route, destination, departure time, time left and delay. For
            // example: "1|Satama|12:05|7 min| +2".
            cards.add(text(card, R.id.kortin_numero) + "|" + text(card, R.id.korttikohde) + "|" + text(card, R.id.korttiaika)
                    + "|" + text(card, R.id.korttiaikajalel) + "|" + text(card, R.id.viive));
        }
        return cards;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(BusListActivity activity) {
        // A one-item array holds the map, because the callback lambda cannot assign a local. The
        // callback fires during the idle below.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.mappi)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Before
    public void runTasksInPlace() {
        // Runnable::run makes each AsyncTask run in place, so tasks started during setup finish
        // before open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void showsTheStopsDeparturesAndMap() throws Exception {
        BusListActivity activity = open(stopIntent(null)).get();

        assertEquals("Kauppatori", activity.getActionBar().getTitle());
        // The departure 25 min in the past is dropped.
        assertEquals(List.of("1|Satama|12:05|7 min| +2", "32|Ylioppilaskylä|13:30|1 h 30 min|"), cards(activity));
        assertEquals(new LatLng(60.45143, 22.26727), map(activity).getCameraPosition().target);
        // The stop screen uses zoom 17. The delta of 0 demands that exact value.
        assertEquals(17, map(activity).getCameraPosition().zoom, 0);
        // After loading, the progress bar is expected invisible rather than gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar11).getVisibility());

        // Up navigates to the parent that the manifest names.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(StopListActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void uncertainEstimatesFallBackToTheSchedule() throws Exception {
        // servertime is 1000000. Route 1 is aimed 300 s later and shown as 5 min. Route 2's
        // estimate is 120 s before servertime and shown as 0 min. Neither has a destination, so
        // both show "?".
        String departures = "{\"servertime\":1000000,\"result\":["
                // Not monitored but delayed: the schedule says 5 min.
                + "{\"lineref\":\"1\",\"aimeddeparturetime\":1000300,\"expecteddeparturetime\":1000600,\"delay\":300,\"monitored\":false},"
                // Estimate 2 min in the past: 0 min.
                + "{\"lineref\":\"2\",\"aimeddeparturetime\":999700,\"expecteddeparturetime\":999880,\"delay\":180,\"monitored\":true}]}";
        BusListActivity activity = open(stopIntent(departures)).get();

        assertEquals(List.of("1|?|15:51|5 min| +?", "2|?|15:41|0 min| +?"), cards(activity));
    }

    @Test
    public void refreshesOnReturnOrSaysThereIsNoConnection() throws Exception {
        // One departure whose times equal servertime, so exactly one card shows before the
        // refresh.
        ActivityController<BusListActivity> controller = open(stopIntent(
                "{\"servertime\":1781600400,\"result\":[{\"lineref\":\"99\",\"aimeddeparturetime\":1781600400,\"expecteddeparturetime\":1781600400}]}"));
        assertEquals(1, cards(controller.get()).size());

        try (FoliServer server = new FoliServer(Paths.get("stubs/data"))) {
            // Each task runs on its own thread and is joined. doInBackground therefore completes
            // before resume() returns, while onPostExecute waits on the main looper.
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                Thread worker = new Thread(task);
                worker.start();
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            // A pause and resume triggers a fresh download of the stop's departures.
            controller.pause().resume();
            // The download runs on its own thread; the shown list changes only on the UI thread.
            assertEquals(1, ((ListView) controller.get().findViewById(R.id.resykler)).getAdapter().getCount());
            // Idling delivers onPostExecute, which swaps in the stub departures. This must happen
            // before the server closes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1|Satama|12:05|7 min| +2", cards(controller.get()).get(0));

        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next resume must not download and must show the
        // no-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals("Ei yhteyttä", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteStaysMarkedOnTheNextOpening() throws Exception {
        BusListActivity activity = open(stopIntent(null)).get();
        ImageButton fab = activity.findViewById(R.id.fabi);
        // The first tap adds the stop, shows the added toast and switches to the filled heart.
        fab.performClick();
        assertEquals("Pysäkki lisättiin suosikkeihin", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());

        // A new activity for the same stop must read the saved favourite and start with the filled
        // heart. Tapping it removes the favourite.
        fab = open(stopIntent(null)).get().findViewById(R.id.fabi);
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertEquals("Pysäkki poistettiin suosikeista", ShadowToast.getTextOfLatestToast());

        // After removal, a third opening shows the border heart.
        fab = open(stopIntent(null)).get().findViewById(R.id.fabi);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tipsShowOnTheFirstTwoOpenings() throws Exception {
        // The first opening shows the favourite tip and the second shows the route tip. The reset
        // clears earlier toasts, so the third opening's count of 0 means no tip.
        open(stopIntent(null));
        assertEquals("Lisää pysäkki suosikkeihin sydämestä", ShadowToast.getTextOfLatestToast());
        open(stopIntent(null));
        assertEquals("Napauta vuoroa, niin näet sen reitin", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(stopIntent(null));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void adsReserveTheirHeightUnlessAdFree() throws Exception {
        BusListActivity activity = open(stopIntent(null)).get();
        AdView ad = activity.findViewById(R.id.adViewKaikki);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Without "personalized", the request carries npa=1.
        assertEquals("1", ad.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // The default screen is 470 dp high at density 1: a 50 dp ad.
        assertEquals(50, ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.kaikkiBussitLayout).getLayoutParams()).bottomMargin);

        ad = open(stopIntent(null).putExtra("personalized", true)).get().findViewById(R.id.adViewKaikki);
        // With "personalized" true, no AdMob extras bundle is attached.
        assertNull(ad.request.getNetworkExtrasBundle(AdMobAdapter.class));

        // With the "Mainokseton" extra true, the ad view is expected to be absent from the layout.
        assertNull(open(stopIntent(null).putExtra("Mainokseton", true)).get().findViewById(R.id.adViewKaikki));
    }

    @Test
    public void tappingACardOpensItsRoute() throws Exception {
        // Tapping the first card, route 1 to Satama, starts the route screen.
        BusListActivity activity = open(stopIntent(null)).get();
        ((ViewGroup) activity.findViewById(R.id.resykler)).getChildAt(0).performClick();

        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("1", route.getStringExtra("nro"));
        assertEquals("Satama", route.getStringExtra("kohde"));
        assertEquals("B1", route.getStringExtra("blockref"));
        assertEquals("T1", route.getStringExtra("datedvehiclejourneyref"));
        // Both ad flags must be present and false, since the route screen reads them with a
        // default.
        assertTrue(route.hasExtra("mainokseton") && !route.getBooleanExtra("mainokseton", true));
        assertTrue(route.hasExtra("personalized") && !route.getBooleanExtra("personalized", true));
        // The stop's latitude and longitude arrive as the two-item "latlng" array that
        // BusRouteActivity reads.
        assertEquals(60.45143, route.getDoubleArrayExtra("latlng")[0], 0);
        assertEquals(22.26727, route.getDoubleArrayExtra("latlng")[1], 0);
    }
}
