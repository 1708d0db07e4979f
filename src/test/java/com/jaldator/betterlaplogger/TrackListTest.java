/*
 * Sets up a logged-in user with one log already sent, grants location, builds the record screen
 * and waits until its track list has loaded. Each fix then moves the looper clock on by a second
 * and places the GPS position a given number of meters north of the finish point kept in
 * UtilitiesTest. The tests read the rows back through the adapter to check their order, distance
 * text, colour and best lap, and read the shadow activity to check whether recording started.
 */
package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.LoggerServer;

/** The record screen's track list (job 3) and auto start at a finish crossing (job 4). */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoggerServer server;
    private RecordActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = new LoggerServer();
        Utilities.SaveValue(app, "ServerUrl", server.url());
        Utilities.SaveValue(app, "userName", "driver");
        Utilities.SaveValue(app, "userId", "101");
        // A log already sent for Laguna Seca gives that track a personal best.
        Utilities.CallServer(app, "{\"userId\":\"101\",\"logNumber\":1,\"locationId\":\"1\",\"BestLap\":91230}", "TransferLog", true, false, true, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screen is built after the log is sent, so the track list it loads already carries
        // that best lap.
        activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lvLocations);
        // onResume loads the tracks on a background thread, then posts to the main looper.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Gives the GPS provider a fix this many meters north of the Laguna Seca finish. */
    private void fix(double north) {
        // Moving the looper clock on first puts a second of looper time between consecutive fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Meters are turned into degrees of latitude by dividing by 111195, so 80 m north adds
        // about 0.00072 degrees.
        loc.setLatitude(UtilitiesTest.LAT + north / 111195);
        loc.setLongitude(UtilitiesTest.LON);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tracksAreListedByDistanceFromTheFix() {
        assertEquals(4, list.getAdapter().getCount());
        // Before any fix, the distance column shows a placeholder instead of a distance.
        assertEquals("Searching...", text(row(0), R.id.column2));

        fix(80);
        double last = 0;
        for (int i = 0; i < 4; i++) {
            String d = text(row(i), R.id.column2);
            assertTrue(d, d.endsWith(" miles away"));
            double miles = Double.parseDouble(d.substring(0, d.indexOf(' ')));
            // Every distance parsed from the start of the text must not fall below the one before
            // it, so rows run nearest first.
            assertTrue(miles >= last);
            last = miles;
        }
        View nearest = row(0);
        assertEquals("WeatherTech Raceway Laguna Seca", text(nearest, R.id.column1));
        // 80 m is 80 / 1609.344, about 0.0497 miles, which is shown to two places as 0.05.
        assertEquals("0.05 miles away", text(nearest, R.id.column2));
        assertEquals(Color.GREEN, ((ColorDrawable) nearest.getBackground()).getColor());
        assertTrue(text(nearest, R.id.column3).endsWith("Personal Best 1:31.23"));
        // Only the nearest row is coloured; the next row has colour 0 and no best lap.
        assertEquals(0, ((ColorDrawable) row(1).getBackground()).getColor());
        assertTrue(!text(row(1), R.id.column3).contains("Personal Best"));
    }

    @Test
    public void twoFixesAcrossTheFinishStartRecording() {
        // The first fix, 30 m south of the finish, starts nothing on its own.
        fix(-30);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The second fix, 30 m north, puts the finish between the two fixes 60 m apart, so
        // recording starts for track id "1".
        fix(30);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("locationId"));
    }
}
