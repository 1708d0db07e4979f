package com.jaldator.betterlaplogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists every stored log, newest first, with its track, start time, laps, best lap and upload
 * state. Choosing a log the server has taken opens it in BrowseActivity.
 */
public class LogsActivity extends Activity {

    private ListView listview;
    private List<JSONObject> logInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        listview = (ListView) findViewById(R.id.lvLogs);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
                JSONObject logInfo = logInfos.get(position);
                // Only the server's logId identifies the log on the logger site.
                if (logInfo.has("logId")) {
                    Intent intent = new Intent(LogsActivity.this, BrowseActivity.class);
                    intent.putExtra("logId", String.valueOf(logInfo.getLong("logId")));
                    startActivity(intent);
                }
                else {
                    Toast.makeText(LogsActivity.this, "This log has not been uploaded yet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the logs again on every resume, so upload states stay current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DataSource datasource = new DataSource(getApplicationContext());
        datasource.open();
        logInfos = datasource.getAllLogInfos("desc");
        datasource.close();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String[] from = new String[] {"col1", "col2", "col3"};
        int[] to = { R.id.logcolumn1, R.id.logcolumn2, R.id.logcolumn3 };

        for (JSONObject logInfo : logInfos) {
            HashMap<String, String> map = new HashMap<>();

            String name = logInfo.optString("LocationName");
            if (name.equals(""))
                name = logInfo.optString("event");
            if (name.trim().equals(""))
                name = "Unknown Location";
            if (logInfo.has("recordTime"))
                name += "\n" + dateFormat.format(new Date(logInfo.optLong("recordTime")));
            map.put(from[0], name);

            map.put(from[1], "Laps " + logInfo.optInt("numLaps") + "   Best Lap " + Utilities.formatTimeSpan(logInfo.optLong("BestLap")));

            // Status: none while recording, 1 to 3 while uploading, 4 once the server has it all.
            String dataStatus = "Data Recording";
            if (logInfo.has("Status"))
                dataStatus = logInfo.optInt("Status") >= 4 ? "Data Uploaded" : "Data Uploading";
            // VideoStored is present for a log with video and -1 once the video is uploaded.
            String videoStatus = "No Video";
            if (logInfo.has("VideoStored"))
                videoStatus = logInfo.optLong("VideoStored") == -1 ? "Video Uploaded" : "Video Not Uploaded";
            map.put(from[2], dataStatus + "   " + videoStatus);

            list.add(map);
        }

        listview.setAdapter(new SimpleAdapter(this, list, R.layout.loglistrow, from, to));
    }
}
