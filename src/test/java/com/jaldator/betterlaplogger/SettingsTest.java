/*
 * Checks that the settings screen writes each control's state through Utilities as it changes and
 * restores that state when it is opened again. The bonded Bluetooth devices come from the shadow
 * adapter, so the device spinner lists the one device set here. The video switch is driven through
 * its two results in order, first sign-in and then account pick, which the shadow activity hands
 * back with receiveResult.
 */
package com.jaldator.betterlaplogger;

import static android.accounts.AccountManager.KEY_ACCOUNT_NAME;
import static android.accounts.AccountManager.KEY_ACCOUNT_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String value(String key) {
        return Utilities.LoadValue(ctx, key);
    }

    @Test
    public void controlsSaveShowAndClearLogs() {
        // One bonded device is set before the screen opens, so spinner position 1 is that device
        // and position 0 is the choice that clears both OBD values, as checked below.
        BluetoothDevice obd = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B");
        shadowOf(obd).setName("OBDII");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(obd));
        SettingsActivity a = open();
        // Opening the screen alone saves the default resolution.
        assertEquals("1920*1080", value("VideoResolution"));
        ((Spinner) a.findViewById(R.id.SelectBluetooth)).setSelection(1);
        ((Spinner) a.findViewById(R.id.SelectVideoResolution)).setSelection(2);
        a.findViewById(R.id.btnCellVideo).performClick();
        a.findViewById(R.id.btnClearVideo).performClick();
        // The audio control is found by its tag, not by an id.
        a.getWindow().getDecorView().findViewWithTag("Audio").performClick();
        // Spinner selections reach their listeners through the main looper, so it is idled before
        // the saved values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Active|00:1D:A5:68:98:8B|640*480|true|true|true", value("OBD") + "|" + value("OBDAddress")
                + "|" + value("VideoResolution") + "|" + value("CellVideo") + "|" + value("ClearVideo") + "|" + value("Audio"));

        // A second screen built from the same saved values has to show every choice made above.
        a = open();
        assertEquals(1, ((Spinner) a.findViewById(R.id.SelectBluetooth)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) a.findViewById(R.id.SelectVideoResolution)).getSelectedItemPosition());
        assertTrue(((CompoundButton) a.findViewById(R.id.btnCellVideo)).isChecked());
        assertTrue(((CompoundButton) a.findViewById(R.id.btnClearVideo)).isChecked());
        assertTrue(((CompoundButton) a.getWindow().getDecorView().findViewWithTag("Audio")).isChecked());
        ((Spinner) a.findViewById(R.id.SelectBluetooth)).setSelection(0);
        // Clicking the checked switch again removes CellVideo rather than saving a false value,
        // and spinner position 0 removes both OBD values.
        a.findViewById(R.id.btnCellVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(value("OBD"));
        assertNull(value("OBDAddress"));
        assertNull(value("CellVideo"));

        DataSource ds = new DataSource(ctx);
        ds.open();
        // One stored log gives the clear button something to delete, and the list is read through
        // the same DataSource afterwards.
        ds.createLogInfo(new JSONObject("{\"logNumber\":1}"), 1);
        a.findViewById(R.id.btnClearLogs).performClick();
        assertTrue(ds.getAllLogInfos("asc").isEmpty());
        ds.close();
        assertEquals("All logs cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoNeedsSignInAndAccountPick() {
        SettingsActivity a = open();
        CompoundButton video = a.findViewById(R.id.btnVideo);
        ShadowActivity s = shadowOf(a);
        // The account result carries a name and a type, which end up saved as AccountName and
        // AccountType.
        Intent account = new Intent().putExtra(KEY_ACCOUNT_NAME, "driver@example.com").putExtra(KEY_ACCOUNT_TYPE, "com.google");
        // A cancelled sign-in, then a cancelled pick, leave the switch off and video unset.
        video.performClick();
        // The first click asks for sign-in; cancelling it leaves the switch off.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(video.isChecked());
        video.performClick();
        // A sign-in that succeeds leads to an account pick, and cancelling that pick still leaves
        // the switch off and nothing saved.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(video.isChecked());
        assertNull(value("Video"));

        video.performClick();
        // After a sign-in that succeeds, the switch already shows on while the account pick is
        // still open.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        assertTrue(video.isChecked());
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        assertTrue(video.isChecked());
        // Once the account is picked, no further screen is requested, and the three values are
        // saved together.
        assertNull(s.getNextStartedActivityForResult());
        assertEquals("true|driver@example.com|com.google", value("Video") + "|" + value("AccountName") + "|" + value("AccountType"));
        // A freshly built screen restores the switch as on from the saved value.
        assertTrue(((CompoundButton) open().findViewById(R.id.btnVideo)).isChecked());
    }
}
