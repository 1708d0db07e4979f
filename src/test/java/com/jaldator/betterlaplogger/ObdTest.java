/*
 * Drives OBD reading end to end and in pieces: the recording screen starts and binds
 * ObdGatewayService, which talks over a Bluetooth socket to an Elm327Adapter that answers with set
 * readings, and the results reach the obd fields and the OBD value of stored samples. Other tests
 * run commands directly over pipes or byte streams to check request text and result formatting.
 * RecordingActivity.disabledCommands is static and shared by all tests, so its content depends on
 * what ran before.
 */
package com.jaldator.betterlaplogger;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import eu.briratra.obd.commands.ObdBaseCommand;
import eu.briratra.obd.commands.ObdMultiCommand;
import eu.briratra.obd.commands.SpeedObdCommand;
import eu.briratra.obd.commands.engine.EngineRPMObdCommand;
import eu.briratra.obd.commands.engine.ThrottlePositionObdCommand;
import eu.briratra.obd.commands.temperature.AmbientAirTemperatureObdCommand;
import eu.briratra.obd.reader.io.ObdGatewayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.Elm327Adapter;

@RunWith(RobolectricTestRunner.class)
public class ObdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

    /**
     * Sets up what the recording screen reads when it starts: the Bluetooth state, both
     * permissions and the saved OBD and userId values; the null extras start a session with no
     * chosen location.
     */
    private ActivityController<RecordingActivity> record(boolean bluetoothOn) {
        shadowOf(bt).setEnabled(bluetoothOn);
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION);
        Utilities.SaveValue(app, "OBD", "Active");
        Utilities.SaveValue(app, "userId", "7");
        Intent i = new Intent(app, RecordingActivity.class)
                .putExtra("locationId", (String) null).putExtra("location", (Location) null);
        return Robolectric.buildActivity(RecordingActivity.class, i).setup();
    }

    /**
     * Feeds one GPS fix and runs the main looper so the activity stores a sample, then returns the
     * newest stored row of the current log, found through the static RecordingActivity.logInfo.
     */
    private JSONObject fix() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(45.5);
        loc.setLongitude(-122.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
        DataSource ds = new DataSource(app);
        ds.open();
        List<JSONObject> rows = ds.getAllRows(RecordingActivity.logInfo.getLong("logNumber"));
        ds.close();
        return rows.get(rows.size() - 1);
    }

    /** Polls until the adapter was asked for the rpm n more times. */
    private void cycles(Elm327Adapter elm, int n) throws InterruptedException {
        // The target is relative to the current count, so the same adapter can be waited on
        // several times.
        int until = elm.count("010C") + n;
        // At most 3000 rounds of 5 ms, about 15 s; idling the main looper lets results posted by
        // the service be handled meanwhile.
        for (int t = 0; t < 3000 && elm.count("010C") < until; t++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The stand-in, paired and chosen, on the socket the service will open. */
    private Elm327Adapter adapter() throws Exception {
        shadowOf(bt).setEnabled(true);
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION);
        // The socket is made on the same bonded device whose address is saved under OBDAddress.
        BluetoothDevice dev = bt.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(bt).setBondedDevices(Collections.singleton(dev));
        Utilities.SaveValue(app, "OBDAddress", dev.getAddress());
        BluetoothSocket socket = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The test later expects these as 1726, 194.0 and 62: 90 × 9 / 5 + 32 = 194 and 100 /
        // 1.609 ≈ 62.
        return new Elm327Adapter(socket).rpm(1726).coolant(90).speed(100);
    }

    @Test
    public void recordingReadsTheAdapter() throws Exception {
        Elm327Adapter elm = adapter().start();
        ServiceController<ObdGatewayService> service = Robolectric.buildService(ObdGatewayService.class).create();
        // Hands back the created service's binder whenever the app binds to this component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObdGatewayService.class), service.get().onBind(null));

        ActivityController<RecordingActivity> screen = record(true);
        Intent started = null;
        // The activity's start intent is found among the started services and replayed into the
        // built service, so onStartCommand gets the same extras.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (ObdGatewayService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        service.withIntent(started).startCommand(0, 1);
        cycles(elm, 20);
        assertEquals(Arrays.asList("ATZ", "ATE0", "ATL0", "ATSP0"), new ArrayList<>(elm.asked).subList(0, 4));
        assertEquals(1726, obd.rpm);
        assertEquals(194.0f, obd.engineCoolantTemp, 0);
        assertEquals(62, obd.speed);
        // The sample keeps the readings as a JSON string under OBD, so it is parsed a second time.
        JSONObject sample = new JSONObject(fix().getString("OBD"));
        assertEquals(1726, sample.getInt("rpm"));
        assertEquals(62, sample.getInt("speed"));
        assertEquals(194.0, sample.getDouble("engineCoolantTemp"), 0);

        // Ambient air temperature is in the disabled list, so 100 more passes must leave its
        // request count unchanged.
        assertTrue(RecordingActivity.disabledCommands.contains("01 46"));
        int ambient = elm.count("0146"), coolant = elm.count("0105"), rpm = elm.count("010C");
        cycles(elm, 100);
        assertEquals(ambient, elm.count("0146"));
        // Lower priority commands go on every tenth pass only.
        assertTrue(elm.count("0105") - coolant < (elm.count("010C") - rpm) / 2);
        screen.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void bluetoothOffRecordsWithoutObd() {
        // With Bluetooth off the session still starts and stores GPS samples; only OBD is dropped
        // after the toast.
        record(false);
        assertEquals("Unable to start ODBII via bluetooth", ShadowToast.getTextOfLatestToast());
        assertEquals(45.5, fix().getDouble("Latitude"), 0);
        assertTrue(RecordingActivity.logInfo.has("recordTime"));
    }

    @Test
    public void multiCommandRunsInOrder() throws Exception {
        // The adapter reads what the commands write into toAdapter and answers into fromAdapter;
        // closing toAdapter afterwards ends its input.
        PipedOutputStream toAdapter = new PipedOutputStream();
        PipedInputStream fromAdapter = new PipedInputStream();
        Elm327Adapter elm = new Elm327Adapter(new PipedInputStream(toAdapter), new PipedOutputStream(fromAdapter))
                .rpm(1726).speed(100).start();
        ObdMultiCommand multi = new ObdMultiCommand();
        multi.add(new EngineRPMObdCommand());
        multi.add(new SpeedObdCommand());
        multi.sendCommands(fromAdapter, toAdapter);
        toAdapter.close();
        assertEquals(Arrays.asList("010C", "010D"), elm.asked);
        // Each result is followed by a comma, the last one included.
        assertEquals("1726 RPM,100km/h,", multi.getFormattedResult());
    }

    /**
     * The reply ends with two carriage returns and the > prompt; the assertion checks the request
     * went out as the command text plus a carriage return.
     */
    private static String run(ObdBaseCommand cmd, String reply) throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        String request = cmd.getCommand() + "\r";
        cmd.run(new ByteArrayInputStream((reply + "\r\r>").getBytes()), sent);
        assertEquals(request, sent.toString());
        return cmd.getName() + "=" + cmd.getFormattedResult();
    }

    @Test
    public void percentageAndNoDataReplies() throws Exception {
        // The reply's last byte is hex 80, that is 128, and 128 × 100 / 255 ≈ 50.2.
        assertEquals("Throttle Position=50.2%", run(new ThrottlePositionObdCommand(), "41 11 80"));
        // Earlier tests may have filled the static list; clearing it makes the single entry
        // checked below come from this call.
        RecordingActivity.disabledCommands.clear();
        assertEquals("Ambient Air Temperature=NODATA", run(new AmbientAirTemperatureObdCommand(), "NO DATA"));
        assertEquals(Collections.singletonList("01 46"), RecordingActivity.disabledCommands);
    }
}
