/*
 * Lists the stored race locations sorted by distance from the current GPS fix, and switches to
 * recording once a fix passes near a finish line; buttons lead to settings, logs or the main
 * screen. onResume refreshes the locations from the server on a background thread and posts
 * UpdateLocations back to the UI thread, while locationListener feeds each new fix into the same
 * method. UpdateLocations shares state between calls: the previous fix, the chosen finish point,
 * the closest location id, and the row list behind the adapter. GPS updates are removed in
 * onPause, in three menu actions and before the automatic switch to recording.
 */
package com.jaldator.betterlaplogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordActivity extends GoogleSignInActivity {
    /**
     * Static and loaded in onCreate; null means no saved login, which decides what the main button
     * does and whether the listener rewrites the title.
     */
    static String userName;
    /**
     * Finish point of the nearest location closer than 0.1; this class only ever assigns it, so
     * once set it stays until the activity is recreated.
     */
    private Utilities.Point currentFinish;
    private String currentLocationId;
    /**
     * LocationId of the nearest location after sorting; onResume and onConfigurationChanged set it
     * to -1 so the next update reloads the schedule view.
     */
    private int closestLocation;
    /**
     * Fix from the previous UpdateLocations call, used as the start of the segment tested against
     * the finish.
     */
    private Location currentLocation;
    /**
     * Most recent GPS fix, null until the first one arrives; the background refresh in onResume
     * passes it to UpdateLocations.
     */
    private Location lastLocation = null;
    private Button btnRecord;
    private TextView textWaiting;
    private WebView wvSchedule;
    private ListView listview;
    private Button btnLogs;
    private Button btnSettings;
    /**
     * Created with the activity on the UI thread, so runnables posted from the loader thread run
     * there.
     */
    private Handler mHandler = new Handler();
    /**
     * Row data behind the adapter; it is cleared and refilled in place so notifyDataSetChanged on
     * the existing adapter sees the new rows.
     */
    final ArrayList<HashMap<String, String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        btnRecord = (Button) findViewById(R.id.btnRecord);
        btnLogs = (Button) findViewById(R.id.btnViewLogs);
        btnSettings = (Button) findViewById(R.id.btnSettings);
        textWaiting = (TextView) findViewById(R.id.textWaiting);
        listview = (ListView) findViewById(R.id.lvLocations);
        wvSchedule = (WebView) findViewById(R.id.wvSchedule);
        wvSchedule.setWebViewClient(new myWebViewClient());
        wvSchedule.getSettings().setJavaScriptEnabled(true);

        userName = Utilities.LoadValue(getApplicationContext(), "userName");
        if(userName != null) {
            String status = "";
            // Only whether a "Locked" value exists matters; its presence adds the uploading note
            // to the title.
            if(Utilities.LoadValue(getApplicationContext(), "Locked") != null)
                status = " - Uploading...";
            setTitle("JaldaTor Logger - Logged in as " + userName + status);

            // Blinks the waiting text: alpha goes 0 to 1 over 500 ms, then reverses, forever.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the time of the blink with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            textWaiting.startAnimation(anim);

            btnRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Manual start: no location id and no fix are passed, unlike the automatic
                    // switch in UpdateLocations.
                    Utilities.SwitchToRecording(RecordActivity.this, null, null);
                }
            });
        }
        else {
            // Without a saved user name the waiting text, settings and logs buttons are hidden,
            // and the main button opens the main screen instead.
            setTitle("JaldaTor Logger - Not logged in");
            textWaiting.setVisibility(View.GONE);
            btnSettings.setVisibility(View.INVISIBLE);
            btnLogs.setVisibility(View.INVISIBLE);

            btnRecord.setText("Log In To Record");
            btnRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utilities.SwitchToMain(RecordActivity.this);
                }
            });
        }
        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utilities.SwitchToSettings(RecordActivity.this);
            }
        });
        btnLogs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utilities.SwitchToLogs(RecordActivity.this);
            }
        });
        
        if(listview != null) {
            listview.setClickable(true);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
                    // Reads the LocationId that each row carries in its locationId column.
                    String locationId = ((TextView)rowView.findViewById(R.id.locationId)).getText().toString();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.record, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fetched up front because the exit, settings and log-in-again cases all stop GPS updates
        // before leaving.
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.exit:
                // Clears any requested orientation before leaving this screen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                lm.removeUpdates(locationListener);
                finish();
                return true;

            case R.id.action_settings:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                lm.removeUpdates(locationListener);
                Utilities.SwitchToSettings(this);
                return true;
            case R.id.LogInAgain:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                lm.removeUpdates(locationListener);
                Utilities.SwitchToMain(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * If either location permission is missing, both are requested with request code 1337 and no
     * listener is registered by this call; otherwise GPS updates are requested with a 1 ms minimum
     * interval and a 5 m minimum distance.
     */
    private void SetLocationUpdates() throws JSONException {
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions ( this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION },1337);
        }
        else {
            //Start listener
            LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 5, locationListener);
        }
    }

    /**
     * Rebuilds the row list from the stored locations JSON, and switches to recording when
     * Utilities.getClosestTime returns a positive value for the previous fix, the new fix and the
     * chosen finish.
     */
    private void UpdateLocations(Location loc) throws JSONException {
        list.clear();

        String locationsList = Utilities.LoadValue(getApplicationContext(), "locations");
        // With no stored locations nothing else happens and the list stays empty.
        if(locationsList != null) {
            JSONArray locations = new JSONArray(locationsList);

            // Only distances under 0.1 lower this, so the chosen finish is the nearest one under
            // 0.1; if none qualifies, currentFinish keeps its earlier value.
            double bestDistance = Double.MAX_VALUE;
            if(loc != null) {
                double lat = loc.getLatitude();
                double lon = loc.getLongitude();

                //Check for finish line
                for(int i=0;i<locations.length();i++) {
                    JSONObject location = locations.getJSONObject(i);
                    // A latitude or longitude of exactly 0 is treated as no fix, so no location
                    // gets a distance field.
                    if(lat != 0 && lon != 0) {
                        //check distance to this location
                        double finishLat = location.getDouble("FinishLatitude");
                        double finishLon = location.getDouble("FinishLongitude");
                        double distance = Utilities.GetDistance(new Utilities.Point(finishLon,finishLat,0), new Utilities.Point(lon,lat,0));
                        // Stored on the parsed JSON object itself; the sort and the row text read
                        // it back through locationList, which holds the same objects.
                        location.put("distance", distance);

                        if(distance < bestDistance) {
                            // Example with distances 0.3, 0.08, 0.05 in that order: 0.3 is
                            // skipped, 0.08 sets the finish, then 0.05 replaces it.
                            if(distance < .1) {
                                currentFinish = new Utilities.Point(finishLon, finishLat, 0);
                                currentLocationId = String.valueOf(location.getInt("LocationId"));
                                bestDistance = distance;
                            }
                        }
                    }
                }
            }

            // Times are rounded down to 50 ms steps before checking the finish crossing
            if(currentFinish != null && currentLocation != null && Utilities.getClosestTime(new Utilities.Point(currentLocation.getLongitude(),currentLocation.getLatitude(), currentLocation.getTime() - currentLocation.getTime() % 50), new Utilities.Point(loc.getLongitude(), loc.getLatitude(), loc.getTime() - loc.getTime() % 50), currentFinish) > 0) {
                // Updates are removed before switching so no later fix re-enters this method; fix
                // times are cut to 50 ms steps in the condition, e.g. 1234567 becomes 1234550.
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                lm.removeUpdates(locationListener);
                Utilities.SwitchToRecording(this, currentLocationId, loc);
                // send loc to next activity
            }
            // Saved only after the finish check, so the next call tests the segment from this fix
            // to the following one.
            currentLocation = loc;
            // Copied into an array so it can be sorted; optDouble gives NaN for a location with no
            // distance, and both comparisons with NaN are false, so such pairs compare as equal.
            JSONObject[] locationList = new JSONObject[locations.length()];
            for(int i=0;i<locations.length();i++) {
                locationList[i] = locations.getJSONObject(i);
            }

            Arrays.sort(locationList, new Comparator<JSONObject>(){
                public int compare(JSONObject a, JSONObject b) {
                    if(a.optDouble("distance") < b.optDouble("distance")) {
                        return -1;
                    }
                    else if(a.optDouble("distance") > b.optDouble("distance")) {
                        return 1;
                    }
                    else
                        return 0;
                }
            });


            //Get closest location
            int previousClosest = closestLocation;
            // An empty stored array makes locationList[0] throw ArrayIndexOutOfBoundsException;
            // LoadLocations only saves non-empty arrays.
            closestLocation = locationList[0].getInt("LocationId");

            // The schedule view is reloaded only when the nearest id changes, which is why
            // resetting it to -1 forces a reload.
            if(previousClosest != closestLocation) {
                //closest location changed
                if(locationList[0].getBoolean("HasSchedule")) {
                    // Loads the schedule page for the nearest LocationId and shows the view;
                    // locations without HasSchedule hide it.
                    wvSchedule.loadUrl("http://schedule-host.example/schedule?LocationId=" + closestLocation);
                    wvSchedule.setVisibility(View.VISIBLE);
                }
                else {
                    wvSchedule.setVisibility(View.GONE);
                }
            }

            if(listview != null) {

                // Keys map in order to the row views, so col4 and col5 carry the LocationId and
                // HasSchedule flag into each row.
                String[] from = new String[] {"col1", "col2", "col3", "col4", "col5" };
                int[] to = { R.id.column1, R.id.column2, R.id.column3, R.id.locationId, R.id.hasSchedule};

                // Rows follow the sorted array, nearest first.
                for (int i = 0; i < locations.length(); i++) {

                    final HashMap<String, String> map = new HashMap<>();
                    map.put(from[0], locationList[i].getString("LocationName"));
                    // Formatted with two decimals in the US locale so the decimal point is '.',
                    // which LocationAdapter parses back; 0.0734 becomes "0.07 miles away".
                    // Locations with no distance key show "Searching...".
                    if(locationList[i].has("distance") && locationList[i].optDouble("distance") != Double.NaN)
                        map.put(from[1], String.format(Locale.US, "%.2f", locationList[i].optDouble("distance")) + " miles away");
                    else
                        map.put(from[1], "Searching...");
                    String s = locationList[i].optString("Org") + " ";
                    s += locationList[i].optString("ECat");
                    // optLong gives 0 when Best is missing, so no personal best line is added
                    // then.
                    if(locationList[i].optLong("Best") > 0)
                        s += "\nPersonal Best " + Utilities.formatTimeSpan(locationList[i].optLong("Best"));
                    map.put(from[2], s);
                    map.put(from[3], String.valueOf(locationList[i].getInt("LocationId")));
                    map.put(from[4], String.valueOf(locationList[i].getBoolean("HasSchedule")));
                    list.add(map);
                }

                // The adapter is created once; later calls reuse it because list was changed in
                // place.
                if(listview.getAdapter() == null) {
                    LocationAdapter adapter = new LocationAdapter(this, list, R.layout.mylistrow, from, to);
                    listview.setAdapter(adapter);
                }
                else {
                    SimpleAdapter a = (SimpleAdapter)listview.getAdapter();
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends the saved userId to the server's GetLocations call and stores the reply; a null or
     * empty reply leaves the previously stored locations in place.
     */
    private void LoadLocations(Context context) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", Utilities.LoadValue(this.getApplicationContext(), "userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONArray data = (JSONArray) Utilities.CallServer(getApplicationContext(), jsonData.toString(), "GetLocations", true, true, false, this);
        if (data != null && data.length() > 0)
            Utilities.SaveValue(getApplicationContext(), "locations", data.toString());
    }

    /**
     * GPS updates stop while the screen is hidden; onResume registers them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
    }
    @Override
    public void onResume() {
        super.onResume();
        //Set up location updates to switch to recording when the user is at the finish line
        closestLocation = -1;
        try {
            //Refresh the locations from the server (async, at startup)
            new Thread() {
                public void run() {
                    LoadLocations(getApplicationContext());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                UpdateLocations(lastLocation);
                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                    });
                }
            }.start();
            //Check to see if location sources are enabled
            checkGPSEnabled();
            SetLocationUpdates();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkGPSEnabled() {
        // Posted to the UI thread because it may show a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Check to see if the GPS provider is enabled
                LocationManager lm = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if(!gpsEnabled) {
                    showSettingsAlert();
                }
            }
        });
    }
    /**
     * Settings opens the system location source settings; Cancel only dismisses the dialog.
     */
    public void showSettingsAlert(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("GPS is not enabled");

        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int which) {
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes through the gesture detector.
        return gestureDetector.onTouchEvent(event);
    }

    GestureDetector.SimpleOnGestureListener simpleOnGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A left fling opens the logs when the start X minus the end X exceeds 50, e.g. 300 to
            // 200 gives 100; other flings do nothing, yet the event is still consumed.
            float sensitvity = 50;
            if((e1.getX() - e2.getX()) > sensitvity){
                //swipe left
                Utilities.SwitchToLogs(RecordActivity.this);
            }

            return true;
        }

    };

    /**
     * Field initializers run in order, so simpleOnGestureListener must be declared above this line
     * or a null listener would be passed.
     */
    GestureDetector gestureDetector
            = new GestureDetector(simpleOnGestureListener);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces the schedule view to reload on the next update after a configuration change.
        closestLocation = -1;
    }

    //Location Listener
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
            // Turning GPS off while listening shows the same settings alert as onResume.
            showSettingsAlert();
        }
        @Override
        public void onLocationChanged(Location loc) {
            try {
                lastLocation = loc;
                UpdateLocations(lastLocation);
                //Show user name if available
                if(userName != null) {
                    String status = "";
                    if(Utilities.LoadValue(getApplicationContext(), "Locked") != null)
                        status = " - Uploading...";
                    setTitle("JaldaTor Logger - Logged in as " + userName + status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //Adapter for list
    private class LocationAdapter extends SimpleAdapter
    {
        /**
         * SimpleAdapter that colours each row by the distance shown in its second column.
         */
        public LocationAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Let SimpleAdapter inflate the List row
            View rowView = super.getView(position, convertView, parent);

            // Highlight rows within 0.1 miles
            String distance = ((TextView)rowView.findViewById(R.id.column2)).getText().toString();
            // Rows showing "Searching..." have no space, so they are skipped and keep whatever
            // background the reused view already had.
            if(distance.indexOf(' ') > 0) {
                // Takes the number before the first space, e.g. "0.07 miles away" gives 0.07.
                double miles = Double.parseDouble(distance.substring(0, distance.indexOf(' ')));
                // 0.10 still counts as near because the test is <=; anything else is reset to 0
                // (transparent), which recycled row views need.
                if (miles <= 0.1) {
                    rowView.setBackgroundColor(Color.GREEN);
                } else {
                    rowView.setBackgroundColor(0);
                }
            }
            return rowView;
        }
    }
}
