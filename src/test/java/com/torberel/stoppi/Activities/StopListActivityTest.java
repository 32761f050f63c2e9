/*
 * Tests the launcher against FoliServer. With stubs/data served, the list must show four stops,
 * and tapping the first must start BusListActivity with that stop's name, id, coordinates and the
 * raw departures file. With an empty folder served, the stops download yields nothing, and the
 * latest toast must carry the no-connection text.
 */
package com.torberel.stoppi.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import foli.FoliServer;

@RunWith(RobolectricTestRunner.class)
public class StopListActivityTest {

    @Rule
    public TemporaryFolder emptyFolder = new TemporaryFolder();

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTasks in place so downloads finish during setup and tap handling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void tappingAStopOpensItsDepartures() throws Exception {
        try (FoliServer server = new FoliServer(Paths.get("stubs/data"))) {
            StopListActivity activity = Robolectric.setupActivity(StopListActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            // StopListActivity sets the ListView directly as its content view, so it is the
            // content frame's only child.
            ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // The stub stops file holds four stops, and row 0 is "Kauppatori (1)".
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("Kauppatori (1)", list.getAdapter().getItem(0));

            // A null view, position 0 and id 0 are enough, since onItemClick uses only the
            // position.
            list.performItemClick(null, 0, 0);
            // Idling delivers DeparturesLoadTask.onPostExecute, which starts the intent checked
            // below.
            shadowOf(Looper.getMainLooper()).idle();

            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BusListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("Kauppatori", intent.getStringExtra("StopData"));
            assertEquals("1", intent.getStringExtra("Pysanro"));
            assertEquals(60.45143, intent.getDoubleExtra("Lat", 0), 0);
            assertEquals(22.26727, intent.getDoubleExtra("Lng", 0), 0);
            // The departures must arrive byte for byte as served, since the launcher does not
            // parse them.
            assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/siri/stops/1")), "UTF-8"), intent.getStringExtra("Vuorot"));
        }
    }

    @Test
    public void saysThereIsNoConnectionWhenTheStopsDoNotCome() throws Exception {
        // Nothing exists under the empty root, so the stops download fails.
        try (FoliServer server = new FoliServer(emptyFolder.getRoot().toPath())) {
            Robolectric.setupActivity(StopListActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Ei yhteyttä", ShadowToast.getTextOfLatestToast());
        }
    }
}
