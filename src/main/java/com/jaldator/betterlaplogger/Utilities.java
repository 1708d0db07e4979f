package com.jaldator.betterlaplogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Surface;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Settings, navigation between the screens, the finish-line geometry, time formatting, sounds and
 * the calls to the logger server.
 */
public class Utilities {
    /** One preferences file holds every setting the app keeps. */
    private static final String PREFS_NAME = "BetterLapLogger";
    /** The logger server's base URL when the "ServerUrl" setting is unset. */
    private static final String DEFAULT_SERVER_URL = "https://logger.example/";
    /** A segment counts as passing the finish when it comes this close to it. */
    public static final double FINISH_RADIUS_METERS = 30;
    private static final double EARTH_RADIUS_MILES = 3958.8;
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static SoundPool soundPool;
    /** Sound ids by playSound number: 0 lap end, 1 slower lap end, 2 countdown. */
    private static int[] soundIds;

    /**
     * x is the longitude, y the latitude and z a time in ms (0 for a finish line).
     */
    public static class Point {
        public double x;
        public double y;
        public double z;

        public Point(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /* Settings */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is unset.
     */
    public static String LoadValue(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void SaveValue(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void ClearValue(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    /* Numbers and geometry */

    /**
     * Rounds half up to the given number of decimal places, e.g. 1.005 to 1.01.
     */
    public static double Round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Great-circle distance in miles.
     */
    public static double GetDistance(Point a, Point b) {
        return haversine(a, b) * EARTH_RADIUS_MILES;
    }

    /**
     * Central angle between two points in radians.
     */
    private static double haversine(Point a, Point b) {
        double lat1 = Math.toRadians(a.y);
        double lat2 = Math.toRadians(b.y);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.x - a.x);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /**
     * Finds the point of the segment from-to nearest the finish and the time there, interpolated
     * between from.z and to.z. Returns that time when the nearest point lies strictly inside the
     * segment and within FINISH_RADIUS_METERS of the finish; -1 when the whole segment stays
     * farther away; 0 when it is within the radius but nearest at one of its ends (approaching or
     * leaving the finish, no crossing yet).
     */
    public static long getClosestTime(Point from, Point to, Point finish) {
        // Local flat projection in meters around the finish; fine at lap-logging distances.
        double cosLat = Math.cos(Math.toRadians(finish.y));
        double mPerDeg = Math.toRadians(1) * EARTH_RADIUS_METERS;
        double ax = (from.x - finish.x) * cosLat * mPerDeg;
        double ay = (from.y - finish.y) * mPerDeg;
        double bx = (to.x - finish.x) * cosLat * mPerDeg;
        double by = (to.y - finish.y) * mPerDeg;
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        double t = 0;
        if (lengthSquared > 0) {
            // The finish is the origin, so the projection of it onto the line is -a.d / |d|^2.
            t = -(ax * dx + ay * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
        }
        double nx = ax + t * dx;
        double ny = ay + t * dy;
        if (Math.sqrt(nx * nx + ny * ny) > FINISH_RADIUS_METERS)
            return -1;
        if (t <= 0 || t >= 1)
            return 0;
        return Math.round(from.z + t * (to.z - from.z));
    }

    /**
     * Index of the first object whose value under key reads as value, or -1.
     */
    public static int Find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj.has(key) && obj.optString(key).equals(value))
                return i;
        }
        return -1;
    }

    /**
     * "m:ss.hh", e.g. 83450 gives "1:23.45".
     */
    public static String formatTimeSpan(long ms) {
        String sign = ms < 0 ? "-" : "";
        ms = Math.abs(ms);
        return String.format(Locale.US, "%s%d:%02d.%02d", sign, ms / 60000, (ms / 1000) % 60, (ms % 1000) / 10);
    }

    /**
     * The size of a difference in seconds with hundredths, e.g. 1230 and -1230 both give "1.23".
     * The caller puts the sign.
     */
    public static String formatTimeDelta(long ms) {
        ms = Math.abs(ms);
        return String.format(Locale.US, "%d.%02d", ms / 1000, (ms % 1000) / 10);
    }

    /* Navigation */

    /**
     * The record screen stays beneath the screens it opens; any other screen is replaced.
     */
    private static void SwitchTo(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (!(activity instanceof RecordActivity))
            activity.finish();
    }

    public static void SwitchToMain(Activity activity) {
        SwitchTo(activity, MainActivity.class);
    }

    public static void SwitchToSettings(Activity activity) {
        SwitchTo(activity, SettingsActivity.class);
    }

    public static void SwitchToLogs(Activity activity) {
        SwitchTo(activity, LogsActivity.class);
    }

    /**
     * Both extras are always put, null when there is no track or fix yet.
     */
    public static void SwitchToRecording(Activity activity, String locationId, Location location) {
        Intent intent = new Intent(activity, RecordingActivity.class);
        intent.putExtra("locationId", locationId);
        intent.putExtra("location", location);
        activity.startActivity(intent);
    }

    /**
     * Holds the orientation the screen has now. Setting SCREEN_ORIENTATION_UNSPECIFIED releases it.
     */
    public static void lockOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    /* Sounds */

    @SuppressWarnings("deprecation")
    public static void initSounds(Context context) {
        if (soundPool != null)
            return;
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundIds = new int[] {
                soundPool.load(context, R.raw.lapend, 1),
                soundPool.load(context, R.raw.lapendlow, 1),
                soundPool.load(context, R.raw.countdown, 1)
        };
    }

    /**
     * 0 plays lapend (a faster or best lap), 1 lapendlow (a slower lap), 2 countdown.
     */
    public static void playSound(Context context, int sound) {
        initSounds(context);
        soundPool.play(soundIds[sound], 1, 1, 1, 0, 1);
    }

    /* Files and network */

    /**
     * The app's folder for videos, made when missing.
     */
    public static String getVideoPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null)
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean checkWifiOnAndConnected(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled())
            return false;
        WifiInfo info = wifi.getConnectionInfo();
        return info != null && info.getNetworkId() != -1;
    }

    /**
     * Posts the JSON text data to the logger server's method (base URL from the "ServerUrl"
     * setting) on the caller's thread. Returns the reply as a JSONArray when isArray is true, else
     * as a JSONObject, and null on any failure. Unless silent, a failure shows a short message on
     * the given activity.
     *
     * @param post every caller passes true: data goes as the request body
     */
    public static Object CallServer(Context context, String data, String method, boolean post,
                                    boolean isArray, boolean silent, final Activity activity) {
        HttpURLConnection conn = null;
        try {
            String base = LoadValue(context, "ServerUrl");
            if (base == null)
                base = DEFAULT_SERVER_URL;
            conn = (HttpURLConnection) new URL(base + method).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = data.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            if (status < 200 || status >= 300)
                throw new Exception("HTTP " + status);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                reply.write(buffer, 0, n);
            in.close();
            String text = reply.toString("UTF-8");
            if (isArray)
                return new JSONArray(text);
            return new JSONObject(text);
        } catch (Exception e) {
            if (!silent && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "The logger server call failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
