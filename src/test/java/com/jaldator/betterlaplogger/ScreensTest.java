/*
 * Drives the app's screens under Robolectric against a local LoggerServer, whose address is saved
 * as "ServerUrl" before each test and which is stopped after it. The helpers build each screen
 * from the class an intent names, read which screen a click started, fill and submit the login
 * form, and poll the main looper until the background login answers. Values saved through
 * Utilities and the toast record are shared between the test and the screens, so each check reads
 * what the screens last wrote.
 */
package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LoggerServer;

/** Start, log in, and the record screen's menu and swipe (jobs 1, 2 and 12). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Every screen and every Utilities call in a test uses this one application context, so a
     * value saved here is what the next screen reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private LoggerServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoggerServer();
        // Screens read the server address from this saved value, so it has to be set before any
        // activity is built.
        Utilities.SaveValue(ctx, "ServerUrl", server.url());
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server and stops it here, so no server outlives its test.
        server.stop();
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class is known only from the intent's name at run time; Class.forName throws if the
        // name is not a class on the path.
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private Activity launch() throws Exception {
        // The launcher intent comes from the manifest, so this starts whatever screen it names;
        // the titles checked below show it is the record screen.
        return start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
    }

    private static String next(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next started screen, and it gives null, failing here, when nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static MainActivity login(String user, String password) throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) m.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) m.findViewById(R.id.txtPassword)).setText(password);
        // Clearing the toast record makes later toast checks see only what this click shows.
        ShadowToast.reset();
        m.findViewById(R.id.btnLogin).performClick();
        return m;
    }

    /** The login call runs on a background thread; its answer comes back through the main looper. */
    private static void await(MainActivity m) throws Exception {
        // Polls at most 200 times 25 ms, about 5 seconds, stopping once the screen finishes on
        // success or the failure toast appears; each pass idles the main looper so the posted
        // answer runs.
        for (int i = 0; i < 200 && !m.isFinishing() && !"Login failed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsWhoIsLoggedIn() throws Exception {
        Activity a = launch();
        assertEquals("JaldaTor Logger - Not logged in", a.getTitle().toString());
        // The tracks are listed without a user, and nothing says that a call failed.
        ListView list = a.findViewById(R.id.lvLocations);
        // The track list is loaded off the main thread, so the adapter stays null until the looper
        // has run the posted result.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server lists four tracks, and a request without a user still returns them.
        assertEquals(4, list.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnRecord).performClick();
        // With no saved user name, the record button opens the login screen.
        assertEquals(MainActivity.class.getName(), next(a));
        Utilities.SaveValue(ctx, "userName", "racer");
        // The title is set when the screen is built, so a fresh launch is needed to show the newly
        // saved user.
        assertEquals("JaldaTor Logger - Logged in as racer", launch().getTitle().toString());
    }

    @Test
    public void loginSavesOnlyARightPassword() throws Exception {
        login("driver", "");
        // No await is needed here: an empty password is turned away at once, before any server
        // call.
        assertEquals("Please enter your user name and password", ShadowToast.getTextOfLatestToast());
        await(login("driver", "wrong"));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // One toast only, since login reset the record before the click.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(Utilities.LoadValue(ctx, "userName"));
        assertNull(Utilities.LoadValue(ctx, "password"));
        assertNull(Utilities.LoadValue(ctx, "userId"));

        // A login that fails leaves all three values unset, and only a login the server accepts
        // saves them.
        MainActivity m = login("driver", "apex2024");
        await(m);
        assertTrue(m.isFinishing());
        // The user id 101 is not typed in; it comes back from the server's answer.
        assertEquals("driver|apex2024|101", Utilities.LoadValue(ctx, "userName") + "|"
                + Utilities.LoadValue(ctx, "password") + "|" + Utilities.LoadValue(ctx, "userId"));
        // The finishing login screen started the record screen, whose title now names the saved
        // user.
        Activity record = start(shadowOf(m).getNextStartedActivity());
        assertEquals("JaldaTor Logger - Logged in as driver", record.getTitle().toString());
    }

    @Test
    public void menuAndSwipeOpenTheScreens() throws Exception {
        Utilities.SaveValue(ctx, "userName", "driver");
        Activity a = launch();
        // Each menu choice starts a screen; next reads them in the order they were started.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next(a));
        shadowOf(a).clickMenuItem(R.id.LogInAgain);
        assertEquals(MainActivity.class.getName(), next(a));
        // A drag from x 300 to x 100 at the same height, 200 pixels leftward over 20 ms, is the
        // swipe that opens the logs screen.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(LogsActivity.class.getName(), next(a));
        shadowOf(a).clickMenuItem(R.id.exit);
        // Exit finishes the record screen without starting another one.
        assertTrue(a.isFinishing());
    }
}
