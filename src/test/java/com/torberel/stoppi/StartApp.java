package com.torberel.stoppi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.stoppi.Activities.StopListActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import foli.FoliServer;

/**
 * Starts the app in its host, Robolectric, against the Föli stand-in server serving stubs/data, and
 * prints what the launcher lists. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (FoliServer server = new FoliServer(Paths.get("stubs/data"))) {
            StopListActivity activity = Robolectric.setupActivity(StopListActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            ListView stops = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < stops.getAdapter().getCount(); i++) {
                System.out.println(stops.getAdapter().getItem(i));
            }
        }
    }
}
