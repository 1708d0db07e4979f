/*
 * Tests the path a stopped session log takes through TransferService and ResumableUpload to a
 * YouTube upload. Each test starts local logger and YouTube servers, points the saved ServerUrl
 * and YouTubeUrl settings at them, and registers one Google account with the AccountManager.
 * stoppedLog writes a subtitle-track MP4 and a DataSource log row for it. transfer starts the
 * service once, and await polls the log until the service's work shows up. The tests then check
 * the repaired file, the uploaded bytes and metadata, the wifi and CellVideo conditions, and the
 * failure notification.
 */
package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.googlecode.mp4parser.util.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.LoggerServer;
import standin.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    /**
     * Fixed start time in epoch milliseconds, used in the video file name and as VideoStart and
     * recordTime, so the expected title built from new Date(T) can be reproduced.
     */
    private static final long T = 1700000000000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Account account = new Account("driver@gmail.com", "com.google");
    private LoggerServer logger;
    private YouTubeServer youtube;

    @Before
    public void setUp() throws Exception {
        // Fresh servers for every test; tearDown stops both, so no state carries between tests.
        logger = new LoggerServer();
        youtube = new YouTubeServer();
        // These settings send the app's traffic to the local servers, so they must be saved before
        // any service starts.
        Utilities.SaveValue(ctx, "ServerUrl", logger.url());
        Utilities.SaveValue(ctx, "YouTubeUrl", youtube.url());
        Utilities.SaveValue(ctx, "userId", "101");
        Utilities.SaveValue(ctx, "AccountName", account.name);
        Utilities.SaveValue(ctx, "AccountType", account.type);
        // Tokens are handed out only for accounts the AccountManager holds, so without this every
        // upload would fail to authenticate.
        shadowOf(AccountManager.get(ctx)).addAccount(account);
    }

    @After
    public void tearDown() {
        logger.stop();
        youtube.stop();
    }

    /** A stopped session log as RecordingActivity leaves it, its MP4's first sample delta 50000. */
    private long stoppedLog() throws Exception {
        File video = new File(Utilities.getVideoPath(ctx), "BLV" + T + ".mp4");
        TextTrackImpl track = new TextTrackImpl();
        // The first subtitle runs 0 to 50000 and the second 50000 to 53000, giving sample
        // durations of 50000 and 3000.
        track.getSubs().add(new TextTrackImpl.Line(0, 50000, "start"));
        track.getSubs().add(new TextTrackImpl.Line(50000, 53000, "lap"));
        Movie movie = new Movie();
        movie.addTrack(track);
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        DataSource ds = new DataSource(ctx);
        ds.open();
        // The new log's number keys every update below.
        long n = ds.getNextLogNumber();
        ds.createLogInfo(new JSONObject().put("userId", "101").put("logNumber", n).put("numLaps", 0), n);
        ds.updateLogValue("VideoFile", video.getName(), n);
        ds.updateLogValue("VideoStart", T, n);
        ds.updateLogValue("VideoPath", video.getPath(), n);
        // 0 marks the video as not yet uploaded; the tests wait for it to become -1.
        ds.updateLogValue("VideoStored", 0, n);
        ds.updateLogValue("recordTime", T, n);
        ds.updateLogValue("locationId", "1", n);
        ds.updateLogValue("event", "SCCA Time Trial", n);
        ds.updateLogValue("LocationName", "WeatherTech Raceway Laguna Seca", n);
        ds.updateLogStop(n);
        ds.close();
        // Confirms the built MP4 really starts with delta 50000, so a later 3000 proves the
        // transfer changed the file.
        assertEquals(50000, firstDelta(video));
        return n;
    }

    private static long firstDelta(File mp4) throws Exception {
        try (IsoFile iso = new IsoFile(mp4.getPath())) {
            // Path.getPath returns the first matching box, and the movie has one track, so this is
            // the subtitle track's table.
            TimeToSampleBox stts = Path.getPath(iso, "moov/trak/mdia/minf/stbl/stts");
            return stts.getEntries().get(0).getDelta();
        }
    }

    private JSONObject log(long n) {
        // A fresh DataSource for each read, so every poll in await sees the current row.
        DataSource ds = new DataSource(ctx);
        ds.open();
        JSONObject log = ds.getLogInfo(n);
        ds.close();
        return log;
    }

    private TransferService transfer() {
        // Delivers one start command (flags 0, startId 1); the tests never use the returned
        // instance.
        return Robolectric.buildService(TransferService.class, new Intent(ctx, TransferService.class))
                .create().startCommand(0, 1).get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 600 polls of 100 ms, about 60 seconds, then a final assert so a timeout fails
        // instead of hanging.
        for (int i = 0; i < 600 && !done.call(); i++)
            Thread.sleep(100);
        assertTrue(done.call());
    }

    private boolean unlocked() {
        // The tests treat a missing Locked value as the service having finished its pass.
        return Utilities.LoadValue(ctx, "Locked") == null;
    }

    @Test
    public void repairsAndUploadsTheVideoOnWifi() throws Exception {
        // Wifi enabled with a connection of network id 1, so the service sees a wifi link.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(1);
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        long n = stoppedLog();
        // Read before the transfer because the upload overwrites VideoPath with the watch URL.
        File original = new File(log(n).getString("VideoPath"));
        transfer();
        await(() -> unlocked() && log(n).optLong("VideoStored") == -1);

        JSONObject log = log(n);
        File fixed = new File(Utilities.getVideoPath(ctx), log.getString("VideoFile"));
        // The repair writes a new file and removes the original.
        assertNotEquals(original, fixed);
        assertFalse(original.exists());
        // 3000 is the second subtitle's length, 53000 − 50000.
        assertEquals(3000, firstDelta(fixed));
        assertEquals(1, youtube.videos.size());
        YouTubeServer.Video video = youtube.videos.values().iterator().next();
        // The uploaded stream must equal the repaired file byte for byte.
        assertArrayEquals(Files.readAllBytes(fixed.toPath()), video.bytes.toByteArray());
        assertEquals("public", video.privacy);
        assertEquals(new Date(T) + " JaldaTor session", video.title);
        assertTrue(video.tags.containsAll(Arrays.asList("WeatherTech Raceway Laguna Seca", "SCCA Time Trial")));
        assertEquals("https://www.youtube.com/watch?v=" + video.id, log.getString("VideoPath"));

        // With ClearVideo the uploaded file is deleted.
        Utilities.SaveValue(ctx, "ClearVideo", "true");
        // Second log in the same test; the servers, account and wifi remain set up.
        long m = stoppedLog();
        transfer();
        await(() -> unlocked() && log(m).optLong("VideoStored") == -1);
        // 2 because the first test video is still in the server's map.
        assertEquals(2, youtube.videos.size());
        assertFalse(new File(Utilities.getVideoPath(ctx), log(m).getString("VideoFile")).exists());
    }

    @Test
    public void waitsForWifiOrCellVideoAndDropsAMissingVideo() throws Exception {
        ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        long n = stoppedLog();
        transfer();
        // Status 3 means the video step ran once.
        await(() -> log(n).optInt("Status") == 3);
        assertTrue(youtube.videos.isEmpty());
        // VideoStored stays at its initial 0.
        assertEquals(0, log(n).optLong("VideoStored"));

        // The service is not restarted here; the await below relies on it still running and
        // picking up the new CellVideo setting.
        new File(log(n).getString("VideoPath")).delete();
        Utilities.SaveValue(ctx, "CellVideo", "true");
        await(this::unlocked);
        // A missing video file is dropped from the log rather than uploaded.
        assertFalse(log(n).has("VideoStored") || log(n).has("VideoPath"));
        assertTrue(youtube.videos.isEmpty());
    }

    @Test
    public void resumableUploadReturnsIdOrNotifiesFailure() throws Exception {
        // Builds the client directly, bypassing the service, with only the upload scope.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(ctx,
                Collections.singletonList("https://www.googleapis.com/auth/youtube.upload"));
        credential.setSelectedAccount(account);
        // setRootUrl points the client at the local server.
        YouTube client = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                credential).setRootUrl(youtube.url()).setApplicationName("JaldaTorLogger").build();
        byte[] data = "a short stream".getBytes("UTF-8");
        // On success the result is the server's video id, which keys youtube.videos.
        String id = ResumableUpload.upload(client, new ByteArrayInputStream(data), data.length, null, ctx);
        assertArrayEquals(data, youtube.videos.get(id).bytes.toByteArray());

        // With the server stopped the next upload fails; it returns null and posts a notification.
        youtube.stop();
        assertNull(ResumableUpload.upload(client, new ByteArrayInputStream(data), data.length, null, ctx));
        Notification failed = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("YouTube Upload Failed", failed.extras.getString(Notification.EXTRA_TITLE));
        // The notification must use the app's small icon R.drawable.bl.
        assertEquals(R.drawable.bl, failed.getSmallIcon().getResId());
    }
}
