/*
 * Test helper that stands in for the device and the Android system. start fakes an accelerometer
 * and a barometer and launches the app, send turns a readings string into sensor events, and idle
 * advances the main looper. send and idle both run on simulated time, so the caller controls the
 * gaps between readings and when the timer ticks. start clears RecordingWebView.URLS, so only
 * loads from the new service are recorded.
 */
package com.pushwoosh.sample.quickstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Test helper: does the device's and Android's part for the app in Robolectric. */
class Host
{
    /** A device with an accelerometer and a barometer; opens MainActivity and starts the service it asks for. */
    static ServiceController<FirstService> start() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        // Barometer feature flag; TICK's device info expects hasBarometer 'true' with it set.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        RecordingWebView.URLS.clear();
        Robolectric.setupActivity(MainActivity.class);
        // Builds the service from the intent MainActivity passed to startService, then runs
        // onCreate and one onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(FirstService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Sends readings such as "0,0,9.8 0,9,9.8 1013", gapMillis apart; one whose first value is
     * above 500 comes from the barometer.
     */
    static void send(String readings, long gapMillis) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Splits on runs of whitespace after trimming; an all-blank string still splits into one
        // empty token, which the check below skips, as when Start gets no readings.
        for (String reading : readings.trim().split("\\s+")) {
            if (reading.isEmpty()) continue;
            String[] parts = reading.split(",");
            float[] values = new float[parts.length];
            for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i]);
            // A value above 500 selects the barometer: 1013,0,0 is a pressure reading, while
            // 9,0,9.8 is acceleration.
            Sensor sensor = sensors.getDefaultSensor(values[0] > 500 ? Sensor.TYPE_PRESSURE : Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
            // Idling after each event, not before, puts gapMillis between events on the simulated
            // clock and also after the last one.
            idle(gapMillis);
        }
    }

    static void idle(long millis) {
        // idleFor runs every posted task that falls due within the span, including repeating timer
        // tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
