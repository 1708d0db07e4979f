package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    private DataSource ds;

    @Before
    public void setUp() {
        ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
    }

    @After
    public void tearDown() {
        ds.close();
    }

    private JSONObject newLog(long n) {
        JSONObject info = new JSONObject();
        info.put("logNumber", n);
        info.put("numLaps", 0);
        ds.createLogInfo(info, n);
        return info;
    }

    @Test
    public void logInfoValuesSurviveStorage() {
        assertEquals(1, ds.getNextLogNumber());
        newLog(1);
        newLog(7);
        assertEquals(8, ds.getNextLogNumber());

        JSONArray laps = new JSONArray();
        laps.put(1700000000000L);
        laps.put(1700000090050L);
        ds.updateLogValue("laps", laps, 7);
        ds.updateLogValue("Speed", 22.37, 7);
        ds.updateLogValue("Altitude", 194.0, 7);
        ds.updateLogValue("isAtFinish", true, 7);
        String text = "Track \"A\"\\B\nline 2\t\u0001";
        ds.updateLogValue("event", text, 7);
        ds.updateLogValue("numLaps", 2, 7);

        JSONObject newest = ds.getNewestLogInfo();
        for (JSONObject info : new JSONObject[] {newest, ds.getLogInfo(7)}) {
            assertEquals(7, info.getLong("logNumber"));
            assertEquals(2, info.getInt("numLaps"));
            assertEquals(22.37, info.getDouble("Speed"), 0);
            assertEquals("194.0", info.getString("Altitude"));
            assertEquals(true, info.getBoolean("isAtFinish"));
            assertEquals(text, info.getString("event"));
            JSONArray back = info.optJSONArray("laps");
            assertEquals(2, back.length());
            assertEquals(1700000090050L, back.optLong(1));
            assertEquals(info.toString(), new JSONObject(info.toString()).toString());
        }
        assertFalse(ds.getLogInfo(1).has("laps"));
        assertNull(ds.getLogInfo(3));

        assertEquals(1, ds.updateLogStop(1).getInt("Status"));
        ds.updateLogValue("Status", 2, 7);
        assertEquals(3, ds.updateLogStop(7).getInt("Status"));
        assertEquals(3, ds.getLogInfo(7).getInt("Status"));
        assertEquals(1, ds.getLogInfo(1).getInt("Status"));

        try {
            new JSONObject("{bad");
            fail("malformed text parsed");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void firstRowsAreTheOldestOfOneLog() {
        for (int i = 0; i < 5; i++) {
            ds.createData(new JSONObject().put("Time", i).put("GForceX", 0.5 + i), 1);
            ds.createData(new JSONObject().put("Time", 100 + i), 2);
        }
        List<JSONObject> rows = ds.getFirstXRows(1, 3);
        assertEquals(3, rows.size());
        assertEquals(0, rows.get(0).getLong("Time"));
        assertEquals(2, rows.get(2).getLong("Time"));
        assertEquals(2.5, rows.get(2).getDouble("GForceX"), 0);

        ds.removeFirstXRows(1, 3);
        assertEquals(2, ds.getNumberRows(1));
        assertEquals(5, ds.getNumberRows(2));
        assertEquals(3, ds.getFirstXRows(1, 100).get(0).getLong("Time"));
        assertEquals(100, ds.getFirstXRows(2, 1).get(0).getLong("Time"));
    }
}
