/*
 * Runs one full session in order: it saves the server address and grants location, builds the
 * launcher screen, and follows the record button to the login screen. It then waits for the login
 * answer to start a new record screen and waits for that screen's track list before sending the
 * fix, so the fix ranks rows that already exist. Only the title and the rows are printed; nothing
 * is asserted.
 */
package com.jaldator.betterlaplogger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoggerServer;

/**
 * The README's start command (not part of the test run): does the host's part and no more. It
 * starts the logger stand-in, launches the manifest's launcher activity, logs in through the login
 * screen, gives one GPS fix near a track and prints the record screen's title and track rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The try and finally stop the server even when a step throws.
        LoggerServer server = new LoggerServer();
        try {
            Utilities.SaveValue(app, "ServerUrl", server.url());
            // Location is granted before any screen is built, so the record screen can ask for
            // updates as it starts.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity record = launch(launch);

            // Nobody is logged in: the record button leads to the login screen.
            record.findViewById(R.id.btnRecord).performClick();
            // The login screen is built from the intent the record button started.
            Activity login = launch(shadowOf(record).getNextStartedActivity());
            ((EditText) login.findViewById(R.id.txtUsername)).setText("driver");
            ((EditText) login.findViewById(R.id.txtPassword)).setText("apex2024");
            login.findViewById(R.id.btnLogin).performClick();
            Intent next = null;
            // Waits at most 400 times 25 ms, about 10 seconds; if the login never succeeds, next
            // stays null and the launch below throws.
            for (int i = 0; i < 400 && next == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
            }
            // The record screen is built again from the login's intent, so its title shows the
            // logged-in user.
            record = launch(next);

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(36.5850);
            fix.setLongitude(-121.7520);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            ListView list = (ListView) record.findViewById(R.id.lvLocations);
            // The fix is sent only once the adapter exists, so its distances land on listed
            // tracks.
            for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The simulated fix reaches the screen's location listener, and the idle runs whatever
            // the screen then posts.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println(record.getTitle());
            ListAdapter rows = list.getAdapter();
            // Passing a null view makes the adapter inflate a fresh row for each track; newlines
            // in the third column are flattened so each track prints on one line.
            for (int i = 0; i < rows.getCount(); i++) {
                android.view.View row = rows.getView(i, null, list);
                System.out.println(text(row, R.id.column1) + " | " + text(row, R.id.column2) + " | "
                        + text(row, R.id.column3).replace('\n', ' '));
            }
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass fails with a ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
