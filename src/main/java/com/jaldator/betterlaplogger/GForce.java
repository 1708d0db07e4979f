/*
 * Listens to the device accelerometer and keeps the latest reading, turned from the device's
 * natural axes into axes that follow the current screen rotation. start() must run before stop()
 * or any sensor event, because it sets the sensor manager and display that those use. The getters
 * return the stored values in m/s², as the sensor reports them, with no division by gravity, and
 * in a reordered form: X is the screen X axis, Y is the negated Z axis, and Z is the screen Y
 * axis.
 */
package com.jaldator.betterlaplogger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class GForce implements SensorEventListener {
    private SensorManager mSensorManager;
    private Display mDisplay;
    private Sensor mAccelerometer;
    private float mSensorX = 0;
    private float mSensorY = 0;
    private float mSensorZ = 0;

    public void start(Context context) {
        // Start the accelerometer listener
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_UI delivers readings at a rate suited to screen updates rather than the
        // fastest the sensor allows.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        // Stop the accelerometer listener
        mSensorManager.unregisterListener(this);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        if (type != Sensor.TYPE_ACCELEROMETER) return;
        // Device axes are rotated into screen axes. For example, at ROTATION_90 a reading of (1,
        // 2, 9.8) stores X = -2 and Y = 1.
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_0:
                mSensorX = sensorEvent.values[0];
                mSensorY = sensorEvent.values[1];
                break;
            case Surface.ROTATION_90:
                mSensorX = -sensorEvent.values[1];
                mSensorY = sensorEvent.values[0];
                break;
            case Surface.ROTATION_180:
                mSensorX = -sensorEvent.values[0];
                mSensorY = -sensorEvent.values[1];
                break;
            case Surface.ROTATION_270:
                mSensorX = sensorEvent.values[1];
                mSensorY = -sensorEvent.values[0];
                break;
        }
        // Z points out of the screen, so a rotation within the screen plane never changes it.
        mSensorZ = sensorEvent.values[2];
    }

    public double getGForceX() {
        return mSensorX;
    }

    public double getGForceY() {
        // This returns the out-of-screen axis, negated.
        return -mSensorZ;
    }

    public double getGForceZ() {
        return mSensorY;
    }
}
