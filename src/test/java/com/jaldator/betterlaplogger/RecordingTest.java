/*
 * Runs recording sessions on RecordingActivity with simulated GPS fixes placed in meters around
 * the finish line of the one saved location, then reads back what DataSource stored. The sessions
 * cover lap timing over four crossings, dummy samples and an automatic stop when fixes cease,
 * deleting a log that never got a fix, and the once-per-second countdown popup before a crossing.
 * setUp saves the location list and user, grants permissions and builds the activity with null
 * extras; every fix idles the main looper so its handling completes before the assertions.
 */
package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A recording session (job 5) and its lap countdown. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecordingActivity activity;

    @Before
    public void setUp() {
        Utilities.SaveValue(app, "userId", "101");
        Utilities.SaveValue(app, "locations", "[{\"LocationId\":1,\"LocationName\":\"Laguna Seca\",\"FinishLatitude\":"
                + UtilitiesTest.LAT + ",\"FinishLongitude\":" + UtilitiesTest.LON + ",\"HasSchedule\":false,\"Org\":\"SCCA\",\"ECat\":\"TT\"}]");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, RecordingActivity.class).putExtra("locationId", (String) null)
                .putExtra("location", (Location) null);
        activity = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    /** A fix this many meters north and east of the finish, moving at speed m/s. */
    private void fix(double north, double east, float speed) throws InterruptedException {
        // Keeps each fix's wall-clock time later than the previous one, so lap and sample times
        // differ.
        Thread.sleep(20);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Dividing by 111195 and 89330 turns meters into degrees of latitude and longitude here,
        // so fix(-100, 0, 10) lies 100 m south of the finish.
        loc.setLatitude(UtilitiesTest.LAT + north / 111195);
        loc.setLongitude(UtilitiesTest.LON + east / 89330);
        loc.setSpeed(speed);
        loc.setAltitude(45.8);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest stored log info, or null once the only log was deleted.
     */
    private JSONObject log() {
        DataSource data = new DataSource(app);
        data.open();
        JSONObject info = data.getNewestLogInfo();
        data.close();
        return info;
    }

    @Test
    public void sessionStoresSamplesTimesLapsAndStops() throws Exception {
        fix(-100, 0, 10);
        fix(30, 0, 10);      // first crossing starts lap 1
        long[] pause = { 500, 1000, 0 };   // lap 2 is slower than lap 1, lap 3 the fastest
        for (int lap = 0; lap < 3; lap++) {
            fix(100, 0, 10);
            Thread.sleep(pause[lap]);
            fix(100, 1000, 10);  // around the track, away from the finish
            fix(-100, 0, 10);
            fix(30, 0, 10);      // the next crossing ends the lap
            if (lap == 0)
                assertEquals("JaldaTor Personal Best Lap", RecordingActivity.lapType);
        }
        JSONObject info = log();
        assertEquals("1", info.getString("locationId"));
        assertEquals("Laguna Seca", info.getString("LocationName"));
        // The laps array keeps one time per crossing: the first crossing plus one per loop pass
        // makes 4.
        assertEquals(4, info.optJSONArray("laps").length());
        assertEquals(4, info.getInt("numLaps"));
        assertEquals("JaldaTor Personal Best Lap", RecordingActivity.lapType);
        // The new personal best is also the session best.
        assertEquals(RecordingActivity.prevLap, info.getLong("BestLap"));
        assertEquals(RecordingActivity.prevLap, info.getLong("Best"));
        assertTrue(((TextView) activity.findViewById(R.id.textTimes)).getText().toString()
                .contains("Session " + Utilities.formatTimeSpan(RecordingActivity.prevLap) + "\n"));

        DataSource data = new DataSource(app);
        data.open();
        List<JSONObject> samples = data.getAllRows(info.getLong("logNumber"));
        data.close();
        // Each call of fix stored one sample: 2 before the loop and 4 per pass, 2 + 3 × 4 = 14.
        assertEquals(14, samples.size());
        // Stored values are the fix's 10 m/s and 45.8 m scaled: 10 × 2.237 = 22.37 and 45.8 ×
        // 3.2808 ≈ 150.26.
        assertEquals(22.37, samples.get(0).getDouble("Speed"), 0);
        assertEquals(150.26, samples.get(0).getDouble("Altitude"), 0);

        activity.findViewById(R.id.btnStop).performClick();
        // Stopping marks the log with Status 1 and opens the log list.
        assertEquals(1, log().getInt("Status"));
        assertEquals(LogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dummySamplesThenAutoStopWithoutFixes() throws Exception {
        // One real fix creates the log and its first row; every later row comes from the timer.
        fix(-500, 0, 10);
        DataSource data = new DataSource(app);
        data.open();
        long logNumber = log().getLong("logNumber");
        // The app times samples by the wall clock: the last one is made 6 s old before each tick.
        for (int i = 1; i <= 60; i++) {
            RecordingActivity.logInfo.put("endTime", System.currentTimeMillis() - 6000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Row i is the i-th dummy sample: speed 0 with the last fix's altitude repeated.
            assertEquals(i + 1, data.getNumberRows(logNumber));
            assertEquals(0, data.getAllRows(logNumber).get(i).getInt("Speed"));
            assertEquals(150.26, data.getAllRows(logNumber).get(i).getDouble("Altitude"), 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The 61st stale tick, after 60 dummy samples, ends the session as the stop button does.
        RecordingActivity.logInfo.put("endTime", System.currentTimeMillis() - 6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        data.close();
        assertEquals(1, log().getInt("Status"));
        assertEquals(LogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppingWithoutAFixDeletesTheLog() {
        assertEquals("Waiting for GPS update...\n\n\n", ((TextView) activity.findViewById(R.id.textMemory)).getText().toString());
        activity.findViewById(R.id.btnStop).performClick();
        // With no fix stored, stopping removes the log itself, so no log info is left.
        assertNull(log());
    }

    @Test
    public void countdownRunsBeforeTheFinishOnly() throws Exception {
        int before = ShadowToast.shownToastCount();
        // Time to the finish is distance over the 20 m/s speed; the popup must begin once that
        // falls between the 6.5 s and 5.5 s below.
        fix(-150, 0, 20);
        fix(-130, 0, 20);    // 6.5 s away: no countdown yet
        assertEquals(before, ShadowToast.shownToastCount());
        List<String> shown = new ArrayList<>();
        fix(-110, 0, 20);    // 5.5 s away
        for (int i = 0; i < 5; i++) {
            // Each second a new toast replaces the last, so reading the latest one after each idle
            // collects the digits in order.
            shown.add(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textAlertPopup)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("[5, 4, 3, 2, 1]", shown.toString());
        fix(10, 0, 20);      // the lap is recorded, moving away: no further popup
        int count = ShadowToast.shownToastCount();
        fix(30, 0, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(count, ShadowToast.shownToastCount());
        // The crossing 10 m north added a lap time.
        assertTrue(log().has("laps"));

        // At speed 0 no popup may appear, even 50 m from the finish.
        fix(-60, 0, 0);      // standing still near the finish
        fix(-50, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(count, ShadowToast.shownToastCount());
    }
}
