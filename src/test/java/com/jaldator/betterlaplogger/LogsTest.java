/*
 * Checks the log list screen end to end: two logs are stored through DataSource, the list activity
 * is built, and the text of its rows is read back newest first. Clicking a log with no server id
 * only shows a toast, while clicking an uploaded one starts the browse screen, whose web view
 * posts the log id and saved credentials; the custom shadow captures that post so the form body
 * can be compared.
 */
package com.jaldator.betterlaplogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LogsTest.PostShadow.class)
public class LogsTest {

    /** Records what a web view posts (Robolectric's own shadow keeps no record of postUrl). */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static so the test can read it after the browse activity is built; it holds the last URL
         * and form body joined by a space, and stays null until a post happens.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url + " " + new String(postData);
        }
    }

    /**
     * Child views exist only after populateItems has run, so call this afterwards.
     */
    private static String cell(ListView lv, int row, int column) {
        return ((TextView) lv.getChildAt(row).findViewById(column)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndBrowsesTheUploadedLog() {
        Context ctx = RuntimeEnvironment.getApplication();
        Utilities.SaveValue(ctx, "userName", "ann");
        Utilities.SaveValue(ctx, "password", "p&w=1+%");
        DataSource ds = new DataSource(ctx);
        ds.open();
        ds.createLogInfo(new JSONObject("{\"logNumber\":1,\"LocationName\":\"Laguna Seca\",\"numLaps\":3,"
                + "\"BestLap\":83450,\"Status\":4,\"logId\":77,\"VideoStored\":-1,\"recordTime\":1500033600000}"), 1);
        ds.createLogInfo(new JSONObject("{\"logNumber\":2,\"event\":\"SCCA HPDE\",\"Status\":1,\"VideoStored\":0}"), 2);
        ds.close();

        LogsActivity a = Robolectric.buildActivity(LogsActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lvLogs);
        shadowOf(lv).populateItems();
        // Log number 2 was created last, so it fills row 0 and log 1 fills row 1.
        assertEquals("SCCA HPDE", cell(lv, 0, R.id.logcolumn1));
        assertEquals("Data Uploading   Video Not Uploaded", cell(lv, 0, R.id.logcolumn3));
        // Only the first 22 characters are compared: the 11-character location name, the newline
        // and a 10-character date.
        assertEquals("Laguna Seca\n2017-07-14", cell(lv, 1, R.id.logcolumn1).substring(0, 22));
        // BestLap is in milliseconds: 83450 shows as 1 minute 23.45 seconds.
        assertEquals("Laps 3   Best Lap 1:23.45", cell(lv, 1, R.id.logcolumn2));
        assertEquals("Data Uploaded   Video Uploaded", cell(lv, 1, R.id.logcolumn3));

        // This log carries no logId, so no screen may open.
        shadowOf(lv).performItemClick(0);
        assertEquals("This log has not been uploaded yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(lv).performItemClick(1);
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        Robolectric.buildActivity(BrowseActivity.class, browse).setup();
        // The saved password's reserved characters are percent-encoded in the body, so its & and =
        // cannot split the form fields.
        assertEquals("https://logger.example log=77&userName=ann&password=p%26w%3D1%2B%25", PostShadow.posted);
    }
}
