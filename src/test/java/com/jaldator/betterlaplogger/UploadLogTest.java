/*
 * Builds a stopped session of 250 samples in DataSource, then runs TransferService while the saved
 * server address points at a stopped server and checks that nothing is lost and that "Locked"
 * stays set. Switching the address to a live server lets the pending transfer finish, after which
 * the server holds every sample in time order. Locally the log is then marked with a new status, a
 * stored count and the server's log id, and its sample rows are gone.
 */
package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.LoggerServer;

/** Upload of logs (job 8): TransferService sends a stopped session's samples to the logger server. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void stoppedLogIsUploadedInOrderOnceTheServerAnswers() throws Exception {
        LoggerServer down = new LoggerServer();
        // Stopping the server at once leaves an address that nothing answers on.
        down.stop();
        Utilities.SaveValue(ctx, "ServerUrl", down.url());
        Utilities.SaveValue(ctx, "userId", "101");

        // A session of 250 samples, left as RecordingActivity leaves it after Stop.
        DataSource ds = new DataSource(ctx);
        ds.open();
        long logNumber = ds.getNextLogNumber();
        // A fixed start makes each sample time predictable: sample i is at start plus i times 50
        // ms, so the last is at start plus 12450 ms.
        long start = 1700000000000L;
        JSONObject info = new JSONObject();
        info.put("userId", "101");
        info.put("logNumber", logNumber);
        info.put("numLaps", 0);
        info.put("locationId", "1");
        info.put("recordTime", start);
        ds.createLogInfo(info, logNumber);
        for (int i = 0; i < 250; i++) {
            JSONObject sample = new JSONObject();
            sample.put("Latitude", UtilitiesTest.LAT + i * 1e-5);
            sample.put("Longitude", UtilitiesTest.LON);
            sample.put("Time", start + i * 50);
            sample.put("Speed", 22.37);
            ds.createData(sample, logNumber);
        }
        // The end time is the last sample's time.
        ds.updateLogValue("endTime", start + 249 * 50, logNumber);
        ds.updateLogStop(logNumber);
        ds.close();

        TransferService service = Robolectric.buildService(TransferService.class).create().get();
        // onHandleIntent is called directly on the test thread and has to return, because the test
        // goes on while the service's timer keeps working.
        service.onHandleIntent(new Intent(ctx, TransferService.class));
        try {
            // No server: the log keeps every sample and the service keeps trying.
            Thread.sleep(600);
            ds.open();
            assertEquals(250, ds.getNumberRows(logNumber));
            assertEquals(1, ds.getLogInfo(logNumber).getInt("Status"));
            ds.close();
            // Locked stays set while the log is still waiting to be sent.
            assertNotNull(Utilities.LoadValue(ctx, "Locked"));

            LoggerServer server = new LoggerServer();
            // Only the saved address changes; the upload finishing afterwards shows the service
            // reads the address again on a later attempt.
            Utilities.SaveValue(ctx, "ServerUrl", server.url());
            // Waits at most 400 times 25 ms, about 10 seconds, for Locked to clear.
            for (int i = 0; i < 400 && Utilities.LoadValue(ctx, "Locked") != null; i++)
                Thread.sleep(25);
            assertNull(Utilities.LoadValue(ctx, "Locked"));
            // The server is stopped before reading; server.log still returns what it received.
            server.stop();

            List<org.json.JSONObject> held = server.log("101", logNumber).samples;
            assertEquals(250, held.size());
            for (int i = 0; i < 250; i++)
                assertEquals(start + i * 50, held.get(i).getLong("Time"));
            ds.open();
            JSONObject log = ds.getLogInfo(logNumber);
            assertEquals(4, log.getInt("Status"));
            // After the upload, Status is 4, Stored counts all 250 samples, logId matches the
            // server's id, and no sample rows remain on the device.
            assertEquals(250, log.getLong("Stored"));
            assertEquals(server.log("101", logNumber).logId, log.getLong("logId"));
            assertEquals(0, ds.getNumberRows(logNumber));
            ds.close();
        } finally {
            // Cancelling the timer in finally keeps its thread from running on after the test,
            // whether it passed or failed.
            service.timer.cancel();
        }
    }
}
