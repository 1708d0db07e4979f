/*
 * Tests the recording screen's camera path with a shadow Canvas, registered through Config, that
 * records every string drawn instead of drawing it. start saves video settings for a 1280 by 720
 * session, grants only the given permissions and builds the screen with no track, keeping the
 * controller so a test can later pause, stop and destroy it. Private renderer and fragment state
 * is read through ReflectionHelpers.getField, and fix feeds a GPS position at the finish point
 * with a chosen altitude.
 */
package com.jaldator.betterlaplogger;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View.MeasureSpec;

import com.privazo.shadercam.gl.CameraRenderer;
import com.privazo.shadercam.view.AutoFitTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.TextCanvas.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps the drawn text: legacy graphics draws no glyphs into bitmaps. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static and shared by all tests, so it is cleared before each frame whose
         * text is checked.
         */
        static final List<String> TEXT = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // Nothing reaches the bitmap; the string is only recorded.
            TEXT.add(text);
        }
    }

    private RecordingActivity start(String... granted) {
        Utilities.SaveValue(app, "Video", "true");
        Utilities.SaveValue(app, "VideoResolution", "1280*720");
        Utilities.SaveValue(app, "userId", "7");
        shadowOf(app).grantPermissions(granted);
        Intent i = new Intent(app, RecordingActivity.class)
                .putExtra("locationId", (String) null).putExtra("location", (Location) null);
        // The controller is kept so the test can later run pause, stop and destroy itself.
        controller = Robolectric.buildActivity(RecordingActivity.class, i).setup();
        return controller.get();
    }

    private ActivityController<RecordingActivity> controller;

    private void fix(double altitude) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(UtilitiesTest.LAT);
        loc.setLongitude(UtilitiesTest.LON);
        loc.setAltitude(altitude);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoRecordsCameraWithHud() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back facing before the screen is built.
        ShadowCamera.addCameraInfo(0, info);
        RecordingActivity a = start(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        TextureView view = a.findViewById(R.id.texture_view);
        // The view's own listener is handed a surface here; the camera and the renderer start only
        // after this call.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        CameraRenderer r = getField(a, "mRenderer");
        // Polls at most 500 times 10 ms, about 5 seconds, for the renderer thread to set
        // mIsRecording.
        for (int n = 0; n < 500 && !(boolean) getField(r, "mIsRecording"); n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue((boolean) getField(r, "mIsRecording"));
        Object fragment = getField(a, "mCameraFragment");
        Camera camera = getField(fragment, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        List<Bitmap> textures = getField(r, "mTextures");
        // The renderer holds three textures, and the one at index 1 is replaced by a new HUD
        // bitmap on each frame.
        assertEquals(3, textures.size());
        Bitmap first = textures.get(1);

        TextCanvas.TEXT.clear();
        r.onFrameAvailable(r.getPreviewTexture());
        Bitmap hud = textures.get(1);
        assertNotSame(first, hud);
        // The new HUD bitmap has the full 1280 by 720 size saved as the video resolution.
        assertEquals(1280 * 720, hud.getWidth() * hud.getHeight());
        // With no fix yet, the HUD shows the placeholder text.
        assertTrue(TextCanvas.TEXT.contains("Searching..."));

        DataSource ds = new DataSource(app);
        ds.open();
        JSONObject log = ds.getNewestLogInfo();
        ds.close();
        String path = log.getString("VideoPath");
        // The saved path ends with the file name, and the file already exists while recording.
        assertTrue(path.endsWith(File.separator + log.getString("VideoFile")) && new File(path).exists());
        assertTrue(log.getLong("VideoStart") > 0);
        assertEquals(0, log.getInt("VideoStored"));

        // 45.8 m times 3.28084 is 150.26 ft, which the HUD shows as 150 ft.
        fix(45.8);
        TextCanvas.TEXT.clear();
        r.onFrameAvailable(r.getPreviewTexture());
        assertTrue(TextCanvas.TEXT.contains("Alt 150 ft"));

        // Back ends the session as Stop does; Android then pauses and destroys the screen.
        a.onBackPressed();
        assertEquals(LogsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        // This fix comes after the screen is destroyed, and the one-row check shows it is not
        // stored; only the fix at 45.8 m is kept.
        fix(50);
        ds.open();
        assertEquals(1, ds.getNewestLogInfo().getInt("Status"));
        assertEquals(1, ds.getNumberRows(log.getLong("logNumber")));
        ds.close();
        // The idle lets the stop steps posted to the main looper run before the renderer state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((boolean) getField(r, "mIsRecording"));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag_camera_frag"));
        // Waits up to 5 seconds for the renderer thread to end.
        r.join(5000);
        assertFalse(r.isAlive());
    }

    @Test
    public void deniedCameraClosesScreen() {
        RecordingActivity a = start(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        // -1 is the denied result, given for the camera, the first permission requested.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(a.isFinishing());
        assertEquals("shadercam needs all permissions to function, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoFitTextureViewKeepsItsRatio() {
        AutoFitTextureView v = new AutoFitTextureView(app);
        v.setAspectRatio(16, 9);
        // In an 800 by 800 box the width is kept and the height becomes 800 times 9 / 16 = 450; in
        // 800 by 360 the height is kept and the width becomes 360 times 16 / 9 = 640.
        v.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        assertEquals(800 + "x" + 450, v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
        v.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY));
        assertEquals(640 + "x" + 360, v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
    }
}
