/*
 * Each reading is compared with the one before it on the first three axes, and the summed absolute
 * difference goes to stamp with the current time. A subclass can override stamp to use its own
 * thresholds and fields.
 */
package com.lorvebex.gpsodometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Stamps MyApp's four accelerometer times when a reading moves past each of four rising
 * thresholds (m/s^2, summed over the three axes). addLocation treats a long time since a stamp as
 * standing still.
 */
class AccelListener implements SensorEventListener {
	final LocationService service;
	private float[] last;

	AccelListener(LocationService service) {
		this.service = service;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float change = 0;
		// The first event finds last null, so change stays 0 and nothing is stamped; that reading
		// only becomes the baseline.
		for (int i = 0; last != null && i < 3; i++) {
			change += Math.abs(event.values[i] - last[i]);
		}
		// A copy is kept so that later writes to the event's array cannot alter the baseline.
		last = event.values.clone();
		stamp(LocationService.getApp(service), change, System.currentTimeMillis());
	}

	void stamp(MyApp app, float change, long now) {
		// The four tests are independent. A change of 0.7 stamps times 1 and 2 but not 3 or 4, so
		// a large change also refreshes every lower threshold.
		if (change > 0.3f) app.accelChangeTime1 = now;
		if (change > 0.6f) app.accelChangeTime2 = now;
		if (change > 1.2f) app.accelChangeTime3 = now;
		if (change > 2.4f) app.accelChangeTime4 = now;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
