/*
 * Records a lap-timing session. Each GPS fix becomes a timestamped sample stored through
 * DataSource under the current log number, with g-force readings and, when the "OBD" setting is
 * "Active", the latest values in obd. onResume either resumes the newest log or creates one, then
 * starts location updates, g-force, the transfer service, an OBD polling thread and a
 * once-a-second display runnable, all of which onPause stops. Each fix is tested against the
 * finish point of a saved location to drive a countdown popup, record lap crossings and classify
 * lap times against the session and personal bests. The public static fields expose lap display
 * state and the current log to other classes.
 */
package com.jaldator.betterlaplogger;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldator.betterlaplogger.Utilities.Point;

import eu.briratra.obd.commands.ObdBaseCommand;
import eu.briratra.obd.commands.SpeedObdCommand;
import eu.briratra.obd.commands.control.TimingAdvanceObdCommand;
import eu.briratra.obd.commands.engine.EngineLoadObdCommand;
import eu.briratra.obd.commands.engine.EngineRPMObdCommand;
import eu.briratra.obd.commands.engine.MassAirFlowObdCommand;
import eu.briratra.obd.commands.engine.ThrottlePositionObdCommand;
import eu.briratra.obd.commands.fuel.FuelConsumptionObdCommand;
import eu.briratra.obd.commands.fuel.FuelLevelObdCommand;
import eu.briratra.obd.commands.fuel.FuelTrimObdCommand;
import eu.briratra.obd.commands.pressure.BarometricPressureObdCommand;
import eu.briratra.obd.commands.pressure.FuelPressureObdCommand;
import eu.briratra.obd.commands.pressure.IntakeManifoldPressureObdCommand;
import eu.briratra.obd.commands.temperature.AirIntakeTemperatureObdCommand;
import eu.briratra.obd.commands.temperature.AmbientAirTemperatureObdCommand;
import eu.briratra.obd.commands.temperature.EngineCoolantTemperatureObdCommand;
import eu.briratra.obd.enums.FuelTrim;
import eu.briratra.obd.reader.IPostListener;
import eu.briratra.obd.reader.io.ObdCommandJob;
import eu.briratra.obd.reader.io.ObdGatewayService;
import eu.briratra.obd.reader.io.ObdGatewayServiceConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import static com.jaldator.betterlaplogger.Utilities.Round;

/**
 * Suppresses lint's location permission check; SetLocationUpdates catches SecurityException, so
 * without the permission no fixes arrive instead of the activity crashing.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class RecordingActivity extends VideoOverlayActivity {

    /**
     * Set to 5 when a lap is counted and lowered by one on each UpdateDisplay tick, so it stays
     * positive for about five seconds after a lap.
     */
    public static int displayLap;
    /**
     * Text describing the last counted lap, set by RecordNewLap; a new log resets it to "".
     */
    public static String lapType="JaldaTor Personal Best";
    /**
     * Green for a faster lap or a new best, red for slower than the previous lap, white for an
     * equal time.
     */
    public static int	lapColor=Color.GREEN;
    /**
     * Duration in ms of the last counted lap, restored from the log's "PrevLap" on resume; zero
     * means there is no previous lap, which skips the previous-lap comparison.
     */
    public static long prevLap;
    /**
     * The previous fix: start of the segment tested for a finish crossing, reference for whether
     * the car is approaching the finish, and the position repeated by dummy samples.
     */
    public static Location currentLocation;
    /**
     * In-memory copy of the current log row, replaced by the return value of every updateLogValue
     * call so it tracks what is stored; onDestroy sets it to null.
     */
    public static JSONObject logInfo;
    /**
     * Set true once video recording starts in onResume and false again in onPause.
     */
    public static Boolean videoRecording=false;
    /**
     * Command strings CreateCommand skips; a null list is treated as nothing disabled.
     */
    public static List<String> disabledCommands=new ArrayList<>();
    /**
     * Started in onResume and stopped in onPause; its readings are divided by 9.80665 so samples
     * store g rather than m/s².
     */
    public static GForce gForce = new GForce();
    private TextView textMemory;
    private TextView textTimes;
    private String currentLocationId = null;
    /**
     * Timestamp of currentLocation; stays null until the first fix, which keeps lap detection off
     * until a second fix arrives.
     */
    private Long currentTime;
    /**
     * Row count of this log after the last insert; the display adds the log's "Stored" value to
     * it.
     */
    private long logSize=0;
    private long logNumber=0;
    /**
     * Number of dummy samples since the last real fix; UpdateLocations resets it and more than 60
     * stop the recording.
     */
    private int numDummySamples=0;
    /**
     * Seconds left in the finish countdown shown by AlertTask; while it is above zero no new
     * countdown is scheduled.
     */
    private int countdown=0;
    /**
     * Best lap in ms saved for this location under "Best"; 0 means none, and any counted lap then
     * becomes the personal best.
     */
    private long personalBest = 0;
    private String locationName;
    /**
     * Finish point of the matched location; while null there is no countdown and no lap detection.
     */
    private Point currentFinish = null;
    private DataSource datasource;
    /**
     * Saved locations parsed from the "locations" value; stays null when nothing is stored, which
     * disables location matching.
     */
    private JSONArray locations = null;
    private ObdGatewayServiceConnection mServiceConnection = null;
    private Intent mServiceIntent = null;
    /**
     * Cleared when there is no Bluetooth adapter or it is off; then the OBD service is never bound
     * and no polling thread is started.
     */
    private boolean preRequisites = true;
    /**
     * A single Toast reused by AlertTask, so each countdown popup replaces the view on the same
     * toast.
     */
    private Toast toast;
    private Thread obdThread;
    /**
     * Both handlers are built during activity construction on the main thread, so their runnables
     * run on the UI thread and may touch views.
     */
    private Handler displayHandler = new Handler();
    private Handler alertHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every use below opens the datasource and closes it again right after.
        datasource = new DataSource(this);
        Button btnStop = (Button) findViewById(R.id.btnStop);
        textMemory =  (TextView) findViewById(R.id.textMemory);
        textTimes =  (TextView) findViewById(R.id.textTimes);
        toast = new Toast(getApplicationContext());

        Utilities.initSounds(getApplicationContext());

        // The stop button finalizes the log before switching to the logs screen, the same path as
        // the back key.
        btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StopRecording();
                Utilities.SwitchToLogs(RecordingActivity.this);
            }
        });

        // OBD data comes over Bluetooth, so a missing or disabled adapter turns OBD off for this
        // activity.
        final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            preRequisites = false;
        } else if (!mBtAdapter.isEnabled()) {
            preRequisites = false;
        }

        // Receives each finished OBD command, matches it by name, strips the unit suffix and
        // parses the number into the matching obd field.
        final IPostListener obdListener = new IPostListener() {
            @Override
            public void stateUpdate(final ObdCommandJob job) {
                try {
                    String cmdName = job.getCommand().getName();
                    String cmdResult = job.getCommand().getFormattedResult();
                    // A "NODATA" reply leaves the field at its previous value.
                    if (cmdResult.equals("NODATA"))
                        return;
                    switch (cmdName) {
                        case "Engine RPM":
                            obd.rpm = Integer.parseInt(cmdResult.replace(" RPM", ""));
                            break;
                        case "Air Intake Temperature":
                            // Celsius is converted to Fahrenheit: 20 C gives 20 * 1.8 + 32 = 68.
                            obd.intakeAirTemp = (Float.parseFloat(cmdResult.replace("C", "")) * (9.0f / 5)) + 32;
                            break;
                        case "Ambient Air Temperature":
                            obd.airTemp = (Float.parseFloat(cmdResult.replace("C", "")) * (9.0f / 5)) + 32;
                            break;
                        case "Engine Coolant Temperature":
                            obd.engineCoolantTemp = (Float.parseFloat(cmdResult.replace("C", "")) * (9.0f / 5)) + 32;
                            break;
                        case "Barometric Pressure":
                            obd.barometricPressure = Float.parseFloat(cmdResult.replace("kPa", ""));
                            break;
                        case "Intake Manifold Pressure":
                            obd.intakeManifoldPressure = Float.parseFloat(cmdResult.replace("kPa", ""));
                            break;
                        case "Engine Load":
                            obd.engineLoad = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Mass Air Flow":
                            obd.maf = Float.parseFloat(cmdResult.replace("g/s", ""));
                            break;
                        case "Timing Advance":
                            obd.timingAdvance = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Fuel Pressure":
                            obd.fuelPressure = Float.parseFloat(cmdResult.replace("psi", ""));
                            break;
                        case "Throttle Position":
                            obd.throttlePosition = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Fuel Consumption":
                            // Parsed without stripping anything, so only a bare number is kept;
                            // any other text falls into the catch below.
                            obd.fuelConsumption = Float.parseFloat(cmdResult);
                            break;
                        case "Vehicle Speed":
                            // km/h is divided by 1.609 and truncated to whole mph: 100 km/h gives
                            // 62.
                            obd.speed = (int)(Float.parseFloat(cmdResult.replace("km/h","")) / 1.609);
                            break;
                        case "Fuel Level":
                            obd.fuelLevel = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Long Term Fuel Trim Bank 1":
                            obd.ltft1 = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Long Term Fuel Trim Bank 2":
                            obd.ltft2 = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Short Term Fuel Trim Bank 1":
                            obd.stft1 = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                        case "Short Term Fuel Trim Bank 2":
                            obd.stft2 = Float.parseFloat(cmdResult.replace("%", ""));
                            break;
                    }
                } catch (NumberFormatException e) {
                    // NOP
                }
            }
        };

        if (preRequisites) {
            mServiceIntent = new Intent(this, ObdGatewayService.class);
            mServiceConnection = new ObdGatewayServiceConnection();
            mServiceConnection.setServiceListener(obdListener);
            // BIND_AUTO_CREATE creates the service if needed; obdListener then receives job
            // results through the connection.
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Toast.makeText(getApplicationContext(), "Unable to start ODBII via bluetooth", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Only a connection that was actually bound is unbound.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        mServiceIntent = null;
        displayHandler = null;
        // logInfo is static, so other readers see null once the activity is destroyed.
        logInfo = null;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Orientation stays locked while recording; onPause sets it back to unspecified.
        Utilities.lockOrientation(this);

        // Saved locations are reloaded on every resume so matching uses the current list.
        String locationsList = Utilities.LoadValue(getApplicationContext(), "locations");
        if (locationsList != null) {
            locations = new JSONArray(locationsList);
        }
        locationName = "Unknown Location";
        datasource.open();

        logInfo = datasource.getNewestLogInfo();
        datasource.close();

        // The newest log is resumed when it has no "Status" or a Status of 2; with no log or any
        // other status a new log is started.
        if ((logInfo != null) && (!logInfo.has("Status") || logInfo.getInt("Status") == 2)) {
            logNumber = logInfo.getLong("logNumber");
            String locationId = logInfo.optString("locationId");
            if ((locationId != null) && !locationId.equals("") && locations != null) {
                // Restores the finish point, name and personal best of the location the resumed
                // log was already tied to.
                int currentRecord = Utilities.Find(locations, "LocationId", locationId);
                if (currentRecord >= 0) {
                    double latFinish = locations.getJSONObject(currentRecord).getDouble("FinishLatitude");
                    double longFinish = locations.getJSONObject(currentRecord).getDouble("FinishLongitude");
                    locationName = locations.getJSONObject(currentRecord).getString("LocationName");
                    personalBest = locations.getJSONObject(currentRecord).optLong("Best");
                    currentFinish = new Point(longFinish, latFinish, 0);
                    currentLocationId = locationId;
                }
            }
            // Restores the previous lap so the next lap is still compared against it.
            prevLap = logInfo.optLong("PrevLap");
        } else {
            Bundle extras = getIntent().getExtras();
            currentLocationId = extras.getString("locationId");
            // Optional start position passed in by the launching screen.
            Location location = (Location) extras.get("location");
            logInfo = new JSONObject();

            datasource.open();
            // The new log row is written before any sample so that samples and updateLogValue
            // calls find it by logNumber.
            logNumber = datasource.getNextLogNumber();
            logInfo.put("userId", Utilities.LoadValue(getApplicationContext(), "userId"));
            logInfo.put("logNumber", logNumber);
            logInfo.put("numLaps", 0);

            datasource.createLogInfo(logInfo, logNumber);
            datasource.close();

            // Create a new lap right away when a start location was passed in
            Date date = new Date();
            // Rounds down to a multiple of 50 ms: 1234567 becomes 1234550.
            long timeStamp = date.getTime() - (date.getTime() % 50);

            if (location != null) {
                // With no laps yet this timestamp becomes the first entry of "laps", the start of
                // lap one, and is not counted as a lap itself; it also ties the log to
                // currentLocationId.
                RecordNewLap(timeStamp);
                // Mark as at the finish so no further lap is recorded until it is left
                datasource.open();
                // Blocks another lap until getClosestTime reports the car has left the finish, so
                // the start itself is not counted again.
                logInfo = datasource.updateLogValue("isAtFinish", true, logNumber);
                datasource.close();
                // Stores the start position as the first sample, which also sets "recordTime".
                UpdateLocations(location);
            }
            prevLap = 0;
            displayLap = 0;
            lapType = "";
        }

        // Video file name uses the ms timestamp; "VideoStored" starts at 0, which UpdateDisplay
        // shows as recording and a value above 0 as uploading.
        if (Utilities.LoadValue(getApplicationContext(), "Video") != null) {
            long timeStamp = System.currentTimeMillis();
            String videoFile = "BLV" + timeStamp + ".mp4";
            String outputFile = Utilities.getVideoPath(this) + File.separator + videoFile;
            filePath = outputFile;
            datasource.open();
            logInfo = datasource.updateLogValue("VideoFile", videoFile, logNumber);
            logInfo = datasource.updateLogValue("VideoStart", timeStamp, logNumber);
            logInfo = datasource.updateLogValue("VideoPath", outputFile, logNumber);
            logInfo = datasource.updateLogValue("VideoStored", 0, logNumber);
            datasource.close();
            start(outputFile);
            videoRecording = true;
        }

        setTitle("Recording " + locationName);
        // Shows saved previous and session best laps straight away, before any new lap.
        textTimes.setText("Best Laps\nPrevious " + Utilities.formatTimeSpan(logInfo.optLong("PrevLap"))  + "\nSession " + Utilities.formatTimeSpan(logInfo.optLong("BestLap")) + "\nBL Personal " + Utilities.formatTimeSpan(personalBest));
        SetLocationUpdates();

        // Started before the location updates deliver their first fix? No: started after
        // SetLocationUpdates, and fixes arriving earlier simply read whatever gForce holds.
        gForce.start(getApplicationContext());

        // Start Data Transfer Service
        Intent dataIntent = new Intent(this, TransferService.class);
        // Transfer service is started on every resume; starting a running service again does not
        // create a second one.
        startService(dataIntent);

        // Start OBDII service and thread to collect data
        if (mServiceConnection != null && !mServiceConnection.isRunning()) {
            startService(mServiceIntent);
        }

        // A new polling thread is made on each resume, because onPause interrupts the previous
        // one.
        if (mServiceConnection != null && preRequisites) {
            obdThread = new Thread(mQueueCommands);
            obdThread.setPriority(Thread.NORM_PRIORITY);
            obdThread.start();
        }

        // Start Handlers
        displayHandler.post(UpdateDisplay);

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Undoes the orientation lock taken in onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Cancel all event notifications
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Stops fixes so UpdateLocations no longer runs while paused.
        locationManager.removeUpdates(locationListener);

        gForce.stop();

        // Stops the OBD service; the polling thread then queues nothing while isRunning is false.
        if (mServiceConnection != null && mServiceConnection.isRunning()) {
            stopService(mServiceIntent);
        }

        // Pending countdown popups are dropped and countdown reset, so a new countdown can start
        // after resume.
        alertHandler.removeCallbacks(AlertTask);
        countdown = 0;
        displayHandler.removeCallbacks(UpdateDisplay);

        if (obdThread != null) {
            // Interrupting ends the polling loop in mQueueCommands.
            obdThread.interrupt();
        }

        videoRecording = false;
    }

    @Override
    public void onBackPressed() {

        // Back behaves like the stop button: finalize the log, then show the logs screen.
        StopRecording();
        Utilities.SwitchToLogs(RecordingActivity.this);
    }

    // define the display assignment
    private Runnable UpdateDisplay = new Runnable() {
        // Runs once a second: refreshes status text, inserts a dummy sample after more than 5 s
        // without a fix, and stops recording after more than 60 dummies.
        public void run() {

            long timeStamp = System.currentTimeMillis();
            String logStatus = "Data Queued";

            // Status above 1 shows uploading; a missing or lower status shows queued.
            if (logInfo.has("Status")) {
                if (logInfo.getInt("Status") > 1) {
                    logStatus = "Data Uploading";
                }
            }
            String videoStatus = "Video Disabled";
            if (logInfo.has("VideoStored")) {
                videoStatus = "Video Recording";
                if (logInfo.optLong("VideoStored") > 0) {
                    videoStatus = "Video Uploading";
                }
            }
            // "recordTime" exists only after the first real fix has been stored, so its absence
            // means GPS has not delivered yet.
            if (logInfo.has("recordTime")) {
                String obdStatus = Utilities.LoadValue(getApplicationContext(), "OBD");
                if (obdStatus == null) obdStatus = "Disabled";
                textMemory.setText(String.valueOf(logSize + logInfo.optLong("Stored")) + " samples" +
                        "\nOBD " + obdStatus +
                        "\n" + logStatus +
                        "\n" + videoStatus);
            } else {
                textMemory.setText("Waiting for GPS update...\n\n\n");
            }

            if (logInfo.has("recordTime")) {
                // A dummy sample moves "endTime" forward, so dummies repeat about every 6 s and 61
                // take roughly six minutes; without a previous fix nothing is inserted, "endTime"
                // stays put and the limit is reached after about 61 s.
                if (timeStamp - logInfo.optLong("endTime") > 5000) {
                    InsertDummySample(timeStamp);
                    numDummySamples++;
                    if (numDummySamples > 60) {
                        StopRecording();
                        Utilities.SwitchToLogs(RecordingActivity.this);
                    }
                }
            }

            // Reposts itself before lowering displayLap, so the loop continues until onPause
            // removes it.
            displayHandler.postDelayed(this, 1000); //1 second
            if (displayLap > 0) displayLap--;
        }
    };

    // show the lap alert popup
    private Runnable AlertTask = new Runnable() {
        // Each run plays sound 2 when the "Audio" setting exists, shows the current countdown
        // value in a yellow popup and lowers it by one; a countdown of 3 shows 3, 2, 1 over three
        // seconds.
        public void run() {
            if (Utilities.LoadValue(getApplicationContext(), "Audio") != null) {
                Utilities.playSound(getApplicationContext(), 2);
            }
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.alert_popup, (ViewGroup) findViewById(R.id.popup_layout_root));
            TextView textAlert = (TextView) layout.findViewById(R.id.textAlertPopup);
            textAlert.setText(String.valueOf(countdown));
            countdown--;
            toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
            toast.setDuration(Toast.LENGTH_SHORT);
            textAlert.setTextColor(Color.BLACK);
            layout.setBackgroundColor(Color.YELLOW);
            toast.setView(layout);
            toast.show();

        }
    };

    /**
     * Only onLocationChanged does anything; provider state changes are ignored.
     */
    LocationListener locationListener = new LocationListener() {

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {

            if (location != null) {
                UpdateLocations(location);
            }
        }
    };

    private void SetLocationUpdates() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Minimum time 0 and distance 0, so every GPS fix is delivered.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException ignored) { }
    }

    /**
     * Adds a filler sample at the last known position so the log keeps advancing while GPS is
     * silent.
     */
    private void InsertDummySample(long timeStamp) {

        if (currentLocation != null) {
            // Repeat the last known position with zero speed while no GPS update arrives
            JSONObject dataInfo = new JSONObject();
            dataInfo.put("Latitude", currentLocation.getLatitude());
            dataInfo.put("Longitude", currentLocation.getLongitude());
            // Same 50 ms rounding as real samples.
            timeStamp = timeStamp - (timeStamp % 50);
            dataInfo.put("Time", timeStamp);
            // Altitude is stored in feet: 100 m gives 328.08.
            dataInfo.put("Altitude", Round(currentLocation.getAltitude() * 3.28084, 2));
            dataInfo.put("Heading", Round(currentLocation.getBearing(), 2));
            // Also zeroes the speed on the shared currentLocation, so it matches the stored
            // sample.
            currentLocation.setSpeed(0);
            dataInfo.put("Speed", 0);
            dataInfo.put("GForceX", Round(gForce.getGForceX() / 9.80665, 2));
            dataInfo.put("GForceY", Round(gForce.getGForceY() / 9.80665, 2));
            dataInfo.put("GForceZ", Round(gForce.getGForceZ() / 9.80665, 2));
            if (Objects.equals(Utilities.LoadValue(getApplicationContext(), "OBD"), "Active")) {
                dataInfo.put("OBD", obd.toJSON());
            }
            datasource.open();
            datasource.createData(dataInfo, logNumber);
            logInfo = datasource.updateLogValue("endTime", timeStamp, logNumber);
            logSize = datasource.getNumberRows(logNumber);
            datasource.close();
        }

    }

    /**
     * Stores the fix as a sample, picks the nearest location when none is known, schedules the
     * finish countdown, records lap crossings, then makes this fix the previous one.
     */
    private void UpdateLocations(Location location) {

        double distance;
        // A real fix resets the dummy counter, so the 60-dummy stop counts only consecutive
        // dummies.
        numDummySamples = 0;

        // Normalize the timeStamps to 50 ms
        Date date = new Date();
        long timeStamp = date.getTime() - (date.getTime() % 50);

        JSONObject dataInfo = new JSONObject();
        dataInfo.put("Latitude", location.getLatitude());
        dataInfo.put("Longitude", location.getLongitude());
        dataInfo.put("Time", timeStamp);
        dataInfo.put("Altitude", Round(location.getAltitude() * 3.28084, 2));
        dataInfo.put("Heading", Round(location.getBearing(), 2));
        // Speed goes from m/s to mph: 10 m/s gives 22.37.
        dataInfo.put("Speed", Round(location.getSpeed() * 2.23694, 2));
        dataInfo.put("GForceX", Round(gForce.getGForceX() / 9.80665, 2));
        dataInfo.put("GForceY", Round(gForce.getGForceY() / 9.80665, 2));
        dataInfo.put("GForceZ", Round(gForce.getGForceZ() / 9.80665, 2));
        String obdStatus = Utilities.LoadValue(getApplicationContext(), "OBD");
        if ((obdStatus != null) && obdStatus.equals("Active")) {
            dataInfo.put("OBD", obd.toJSON());
        }

        datasource.open();
        datasource.createData(dataInfo, logNumber);
        logInfo = datasource.updateLogValue("endTime", timeStamp, logNumber);
        // "recordTime" is set only by the first stored fix and marks the start of recording.
        if (!logInfo.has("recordTime")) {
            logInfo = datasource.updateLogValue("recordTime", timeStamp, logNumber);
        }
        logSize = datasource.getNumberRows(logNumber);
        datasource.close();

        // With no location known yet, picks the saved finish closest to this fix within 0.1
        // distance units; the countdown below converts these units at 1609.344 m each, so the
        // radius is 0.1 mile.
        if (currentLocationId == null && locations != null) {

            double closestDistance = Double.MAX_VALUE;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            int currentRecord = 0;
            while (currentRecord < locations.length()) {
                JSONObject c = locations.getJSONObject(currentRecord);
                // Fixes at exactly 0 latitude or longitude are skipped for matching.
                if (latitude != 0 && longitude != 0) {
                    double latFinish = c.getDouble("FinishLatitude");
                    double longFinish = c.getDouble("FinishLongitude");
                    distance = Utilities.GetDistance(new Point(longFinish, latFinish, 0), new Point(longitude, latitude, 0));
                    if (distance < closestDistance && distance < .1) {
                        currentFinish = new Point(longFinish, latFinish, 0);
                        currentLocationId = String.valueOf(c.getInt("LocationId"));
                        closestDistance = distance;
                    }
                }
                currentRecord++;
            }
        }

        // While a lap runs, counts down the last whole seconds (5 at most) to the finish at the
        // current speed, one popup a second.
        if (currentFinish != null && currentLocation != null && logInfo.has("recordTime") && countdown <= 0 && location.getSpeed() > 0) {
            double toFinish = Utilities.GetDistance(currentFinish, new Point(location.getLongitude(), location.getLatitude(), 0));
            // Seconds to the finish at current speed, truncated: 0.05 mile at 20 m/s is 80.47 /
            // 20, giving 4.
            int seconds = (int) (toFinish * 1609.344 / location.getSpeed());
            // Only starts a countdown when 1 to 5 seconds remain and this fix is closer to the
            // finish than the previous one, so driving away triggers nothing.
            if (seconds > 0 && seconds <= 5 && toFinish < Utilities.GetDistance(currentFinish, new Point(currentLocation.getLongitude(), currentLocation.getLatitude(), 0))) {
                countdown = seconds;
                // Posts at 0, 1000, ... ms, one popup per remaining second; RecordNewLap cancels
                // any left when the lap is recorded.
                for (int i = 0; i < seconds; i++) alertHandler.postDelayed(AlertTask, i * 1000);
            }
        }

        // Lap detection needs the finish and a previous fix with its time, so the first fix never
        // records a lap.
        if (currentFinish != null && currentLocation != null && currentTime != null) {
            // The segment from the previous fix to this one is tested against the finish point.
            Long lapTime = Utilities.getClosestTime(
                    new Point(currentLocation.getLongitude(), currentLocation.getLatitude(), currentTime),
                    new Point(location.getLongitude(), location.getLatitude(), timeStamp), currentFinish);
            // A positive result is taken as the crossing time; the lap is recorded only while
            // isAtFinish is false, so one pass yields one lap.
            if (lapTime > 0) {
                if (!logInfo.optBoolean("isAtFinish")) {
                    RecordNewLap(lapTime);
                    datasource.open();
                    logInfo = datasource.updateLogValue("isAtFinish", true, logNumber);
                    datasource.close();
                }
            } else {
                // Only -1 clears isAtFinish and re-arms lap recording; any other non-positive
                // result leaves the flag as it is.
                if (lapTime == -1) {
                    datasource.open();
                    logInfo = datasource.updateLogValue("isAtFinish", false, logNumber);
                    datasource.close();
                }
            }
        }

        // Must run after the checks above, which compare against the previous fix.
        currentLocation = location;
        currentTime = timeStamp;

    }

    /**
     * Stops video when the "Video" setting exists, marks the log stopped, and deletes a log that
     * never stored a real fix.
     */
    private void StopRecording() {

        if (Utilities.LoadValue(getApplicationContext(), "Video") != null) {
            stopRecording();
        }

        datasource.open();
        datasource.updateLogStop(logNumber);
        if (!logInfo.has("recordTime")) {
            // Nothing captured, delete this log...
            datasource.deleteLogInfo(logNumber);
        }
        datasource.close();
    }

    /**
     * Returns "" when the location is not among the saved locations.
     */
    public String GetEvent(String locationId) {
        int currentRecord = Utilities.Find(locations, "LocationId", locationId);
        if (currentRecord >= 0) {
            // Joins the location's "Org" and "ECat" values with a space.
            return (locations.getJSONObject(currentRecord).optString("Org") + " " + locations.getJSONObject(currentRecord).optString("ECat"));
        }
        return "";
    }

    private void RecordNewLap(long lapTime) {

        // A recorded lap cancels any pending countdown popups and re-arms the countdown.
        alertHandler.removeCallbacks(AlertTask);
        countdown = 0;
        datasource.open();
        String locationId = logInfo.optString("locationId");
        // The first lap of a log ties it to the detected location and copies that location's name,
        // finish and personal best; numLaps becomes 1 only when the location is found.
        if (locationId == null || locationId.equals("")) {
            logInfo = datasource.updateLogValue("locationId", currentLocationId, logNumber);
            logInfo = datasource.updateLogValue("event", GetEvent(currentLocationId), logNumber);
            if (locations != null) {
                int currentRecord = Utilities.Find(locations, "LocationId", currentLocationId);
                if (currentRecord >= 0) {
                    double latFinish = locations.getJSONObject(currentRecord).getDouble("FinishLatitude");
                    double longFinish = locations.getJSONObject(currentRecord).getDouble("FinishLongitude");
                    locationName = locations.getJSONObject(currentRecord).getString("LocationName");
                    personalBest = locations.getJSONObject(currentRecord).optLong("Best");
                    currentFinish = new Point(longFinish, latFinish, 0);
                    logInfo = datasource.updateLogValue("numLaps", 1, logNumber);
                    logInfo = datasource.updateLogValue("LocationName", locationName, logNumber);
                }
            }
            setTitle("Recording " + locationName);
        }

        long startTime = 0;
        long delta;
        // "laps" holds crossing timestamps; the newest entry is the start of the lap that just
        // ended.
        JSONArray laps = logInfo.optJSONArray("laps");
        if (laps != null) {
            startTime = laps.optLong(laps.length() - 1);
        } else {
            laps = new JSONArray();
        }

        // With no earlier entry the lap is measured from the first stored fix.
        if (startTime == 0) {
            // No laps yet... take record time for beginning of the lap
            startTime = logInfo.optLong("recordTime");
        }

        delta = lapTime - startTime;
        laps.put(lapTime);
        logInfo = datasource.updateLogValue("laps", laps, logNumber);
        // A lap is counted only when an earlier crossing exists and the time is positive, so the
        // first crossing just starts lap one.
        if (delta > 0 && laps.length() > 1) {
            // ignore first lap
            long bestLap = logInfo.optLong("BestLap");
            String sign = "+";
            // Example with personal best 90000 and session best 95000: 93000 is a session best,
            // 89000 a personal best, and 96000 with a previous lap of 94000 shows "Previous Lap +"
            // in red.
            if (delta >= personalBest && personalBest != 0) {
                if (delta >= bestLap && bestLap != 0) {
                    // With no previous lap, lapType and lapColor keep their last values.
                    if (prevLap > 0) {
                        // Show difference to the previous lap
                        long prevDelta = delta - prevLap;
                        if (prevDelta < 0) {
                            sign = "-";
                            lapColor = Color.GREEN;
                            Utilities.playSound(getApplicationContext(), 0);
                        } else if (prevDelta > 0) {
                            sign = "+";
                            lapColor = Color.RED;
                            Utilities.playSound(getApplicationContext(), 1);
                        } else {
                            lapColor = Color.WHITE;
                        }
                        lapType = "Previous Lap " + sign + Utilities.formatTimeDelta(prevDelta);
                    }
                } else {
                    // It's a new session best lap
                    logInfo = datasource.updateLogValue("BestLap", delta, logNumber);
                    lapType = "Session Best Lap";
                    lapColor = Color.GREEN;
                    Utilities.playSound(getApplicationContext(), 0);
                }
            } else {
                // It's a new personal best or no personal best is set
                logInfo = datasource.updateLogValue("Best", delta, logNumber);
                // bestLap was read before this lap's update, so 0 means the session had no best
                // yet. A new personal best is also faster than any earlier lap of the session.
                if (bestLap == 0 || delta < bestLap) {
                    // No or a slower session best, so set it as well
                    logInfo = datasource.updateLogValue("BestLap", delta, logNumber);
                }
                personalBest = delta;
                lapType = "JaldaTor Personal Best Lap";
                lapColor = Color.GREEN;
                Utilities.playSound(getApplicationContext(), 0);
            }
            // Every counted lap updates the previous lap, the lap count and the five-second
            // display window, whatever its class.
            logInfo = datasource.updateLogValue("PrevLap", delta, logNumber);
            logInfo = datasource.updateLogValue("numLaps", logInfo.optInt("numLaps") + 1, logNumber);
            prevLap = delta;
            displayLap = 5;
        }
        // Refreshes the times text even when no lap was counted, for example after the first
        // crossing.
        textTimes.setText("Best Laps\nPrevious " + Utilities.formatTimeSpan(prevLap)  + "\nSession " + Utilities.formatTimeSpan(logInfo.optLong("BestLap")) + "\nBL Personal " + Utilities.formatTimeSpan(personalBest));
        datasource.close();
    }

    private void CreateCommand(ObdBaseCommand cmd) {
        // Commands are matched by their command string against disabledCommands.
        if (disabledCommands == null || !disabledCommands.contains(cmd.getCommand())) {
            mServiceConnection.addJobToQueue(new ObdCommandJob(cmd));
        }
    }

    /**
     * Polls every millisecond; the counter advances only while the service runs, which keeps the
     * every-tenth-call pattern in step with queued batches.
     */
    private Runnable mQueueCommands = new Runnable() {
        public void run() {
            int commandCounter = 0;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (mServiceConnection.isRunning()) {
                        queueCommands(commandCounter++);
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Sleep clears the interrupt flag when it throws, so it is set again to end
                    // the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    /**
     * Each call queues 8 fast-changing commands; calls whose counter is a multiple of 10 (0, 10,
     * 20...) add 10 slower ones, so counter 0 queues 18 and counter 1 queues 8.
     */
    private void queueCommands(int commandCounter) {
        // Lower priority commands (only when the counter is a multiple of 10)
        if (commandCounter % 10 == 0) CreateCommand(new AirIntakeTemperatureObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new AmbientAirTemperatureObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new EngineCoolantTemperatureObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new BarometricPressureObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new FuelPressureObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new IntakeManifoldPressureObdCommand());
        // Higher priority commands (always queued)
        CreateCommand(new EngineLoadObdCommand());
        CreateCommand(new EngineRPMObdCommand());
        CreateCommand(new MassAirFlowObdCommand());
        CreateCommand(new ThrottlePositionObdCommand());
        CreateCommand(new TimingAdvanceObdCommand());
        CreateCommand(new SpeedObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new FuelConsumptionObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new FuelLevelObdCommand());
        if (commandCounter % 10 == 0) CreateCommand(new FuelTrimObdCommand(FuelTrim.LONG_TERM_BANK_1));
        if (commandCounter % 10 == 0) CreateCommand(new FuelTrimObdCommand(FuelTrim.LONG_TERM_BANK_2));
        CreateCommand(new FuelTrimObdCommand(FuelTrim.SHORT_TERM_BANK_1));
        CreateCommand(new FuelTrimObdCommand(FuelTrim.SHORT_TERM_BANK_2));
    }

}
