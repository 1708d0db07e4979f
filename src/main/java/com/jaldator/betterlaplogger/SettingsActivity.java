package com.jaldator.betterlaplogger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings screen. Each control shows the saved value when the screen opens and saves its own
 * value when changed. Turning video on starts the Google sign-in that GoogleSignInActivity
 * completes.
 */
public class SettingsActivity extends GoogleSignInActivity {

    private static final String[] resolutions = { "1920*1080", "1280*720", "640*480" };

    /** Bluetooth addresses of the OBD spinner's entries; index 0 ("None") has none. */
    private final List<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Spinner selectBluetooth = (Spinner) findViewById(R.id.SelectBluetooth);
        Spinner selectVideoResolution = (Spinner) findViewById(R.id.SelectVideoResolution);
        CompoundButton btnVideo = (CompoundButton) findViewById(R.id.btnVideo);
        Button btnClearLogs = (Button) findViewById(R.id.btnClearLogs);
        Button btnBack = (Button) findViewById(R.id.btnBack);

        // OBD adapter: "None" and every paired device.
        List<String> names = new ArrayList<>();
        names.add("None");
        addresses.add(null);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                names.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ArrayAdapter<String> bluetoothAdapterList = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        bluetoothAdapterList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectBluetooth.setAdapter(bluetoothAdapterList);
        int selected = addresses.indexOf(Utilities.LoadValue(getApplicationContext(), "OBDAddress"));
        selectBluetooth.setSelection(selected > 0 ? selected : 0, false);
        selectBluetooth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    Utilities.SaveValue(getApplicationContext(), "OBD", "Active");
                    Utilities.SaveValue(getApplicationContext(), "OBDAddress", addresses.get(position));
                }
                else {
                    Utilities.ClearValue(getApplicationContext(), "OBD");
                    Utilities.ClearValue(getApplicationContext(), "OBDAddress");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Video resolution: the saved one, else the first, is saved right away.
        ArrayAdapter<String> resolutionList = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resolutions);
        resolutionList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectVideoResolution.setAdapter(resolutionList);
        int resolution = Arrays.asList(resolutions).indexOf(Utilities.LoadValue(getApplicationContext(), "VideoResolution"));
        if (resolution < 0) {
            resolution = 0;
        }
        selectVideoResolution.setSelection(resolution, false);
        Utilities.SaveValue(getApplicationContext(), "VideoResolution", resolutions[resolution]);
        selectVideoResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utilities.SaveValue(getApplicationContext(), "VideoResolution", resolutions[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Video: on starts the sign-in (request 9002), whose result GoogleSignInActivity handles.
        btnVideo.setChecked(Utilities.LoadValue(getApplicationContext(), "Video") != null);
        btnVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), 9002);
                }
                else {
                    Utilities.ClearValue(getApplicationContext(), "Video");
                }
            }
        });

        SetSwitch((CompoundButton) findViewById(R.id.btnCellVideo), "CellVideo");
        SetSwitch((CompoundButton) findViewById(R.id.btnClearVideo), "ClearVideo");
        SetSwitch((CompoundButton) findViewById(android.R.id.content).findViewWithTag("Audio"), "Audio");

        btnClearLogs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataSource datasource = new DataSource(getApplicationContext());
                datasource.open();
                datasource.resetDataTable(getApplicationContext());
                datasource.close();
                Toast.makeText(SettingsActivity.this, "All logs cleared", Toast.LENGTH_SHORT).show();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-in that succeeded goes on to the account pick, whose result settles the switch.
        if (requestCode == 9001 || !Auth.GoogleSignInApi.getSignInResultFromIntent(data).isSuccess()) {
            ((CompoundButton) findViewById(R.id.btnVideo)).setChecked(Utilities.LoadValue(getApplicationContext(), "Video") != null);
        }
    }

    /**
     * Shows the saved value of key on the switch, then saves "true" or clears key on each change.
     */
    private void SetSwitch(CompoundButton button, final String key) {
        button.setChecked(Utilities.LoadValue(getApplicationContext(), key) != null);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utilities.SaveValue(getApplicationContext(), key, "true");
                }
                else {
                    Utilities.ClearValue(getApplicationContext(), key);
                }
            }
        });
    }
}
