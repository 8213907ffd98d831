/*
 * Turns orientation-sensor events into heading callbacks: start looks up the sensor service and
 * registers this object at UI rate, onSensorChanged compares each azimuth with the previous
 * event's and calls the listener on a change of more than one degree, and stop unregisters.
 */
package com.beltetec.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading (degrees, from the orientation sensor) between start and stop.
 */
public class MyOrientationListener implements SensorEventListener {

	private Context context;
	private SensorManager sensorManager;
	private Sensor sensor;
	private float lastX;
	private OnOrientationListener onOrientationListener;

	public MyOrientationListener(Context context) {
		this.context = context;
	}

	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Either lookup may yield null, on a device without the service or the sensor; then
		// nothing is registered and no callback comes.
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = event.values[SensorManager.DATA_X];
			// Small changes (under one degree) are not reported.
			if (Math.abs(x - lastX) > 1.0) {
				if (onOrientationListener != null) {
					onOrientationListener.onOrientationChanged(x);
				}
			}
			// Set on every event, reported or not, so a turn of at most one degree per event is
			// never reported; it starts at 0.
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
