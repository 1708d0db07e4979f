package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoggerServer;

/** The finish-line, distance and time rules laps rest on, and CallServer's failures. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    static final double LAT = 36.58432, LON = -121.75337;

    /** A point north and east of the Laguna Seca finish by the given meters. */
    static Utilities.Point at(double north, double east, double time) {
        return new Utilities.Point(LON + east / (111195 * Math.cos(Math.toRadians(LAT))), LAT + north / 111195, time);
    }

    @Test
    public void onePassOverTheFinishGivesOneInterpolatedTime() {
        Utilities.Point finish = at(0, 0, 0);
        int positives = 0;
        long crossing = 0;
        for (int k = 0; k < 13; k++) {
            // Fixes 15 m apart, northward, 5 m east of the finish; -10 m and +5 m straddle it.
            long t = Utilities.getClosestTime(at(-100 + 15 * k, 5, 1000 * k), at(-85 + 15 * k, 5, 1000 * (k + 1)), finish);
            if (k == 0) assertEquals(-1, t);
            if (t > 0) { positives++; crossing = t; }
        }
        assertEquals(1, positives);
        assertEquals(6667, crossing, 5);
        // Approaching within the radius, nearest at an end: no crossing yet, but not away either.
        assertEquals(0, Utilities.getClosestTime(at(-25, 0, 1000), at(-10, 0, 2000), finish));
        assertEquals(-1, Utilities.getClosestTime(at(-50, 200, 1000), at(50, 200, 2000), finish));
    }

    @Test
    public void distancesAndTimes() {
        // One degree of latitude is about 69.09 miles.
        assertEquals(69.09, Utilities.GetDistance(at(0, 0, 0), new Utilities.Point(LON, LAT + 1, 0)), 0.01);
        assertEquals("1:23.45", Utilities.formatTimeSpan(83450));
        assertEquals("1.23", Utilities.formatTimeDelta(1230));
        assertEquals("1.23", Utilities.formatTimeDelta(-1230));
        assertEquals(1.01, Utilities.Round(1.005, 2), 0);
        JSONArray tracks = new JSONArray("[{\"LocationId\":7},{\"LocationId\":12}]");
        assertEquals(1, Utilities.Find(tracks, "LocationId", "12"));
        assertEquals(-1, Utilities.Find(tracks, "LocationId", "5"));
    }

    @Test
    public void callServerGivesNullOnErrorStatusOrNoServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LoggerServer server = new LoggerServer();
        Utilities.SaveValue(ctx, "ServerUrl", server.url());
        JSONArray tracks = (JSONArray) Utilities.CallServer(ctx, "{\"userId\":\"101\"}", "GetLocations", true, true, true, null);
        assertTrue(tracks.length() > 0);
        assertNull(Utilities.CallServer(ctx, "{\"userId\":\"999\"}", "GetLocations", true, true, true, null));
        server.stop();
        assertNull(Utilities.CallServer(ctx, "{\"userId\":\"101\"}", "GetLocations", true, true, true, null));
    }
}
