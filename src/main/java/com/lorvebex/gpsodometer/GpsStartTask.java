/*
 * Runs for the first start and again for each restart by IntervalThread. It sets the service's
 * location and sensor managers, its started flag and start time, and the app's tracking flag
 * before any sensor work.
 */
package com.lorvebex.gpsodometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Registers the service for GPS fixes, delivered on the main looper, and its two sensor
 * listeners where the sensors exist. A missing sensor sets its first time in MyApp to -1, which
 * addLocation reads as "no sensor".
 */
final class GpsStartTask implements Runnable {
	final LocationService service;

	GpsStartTask(LocationService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		MyApp app = LocationService.getApp(service);
		service.locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		// Minimum time and distance of zero ask for every fix the provider gives. The main looper
		// makes callbacks arrive on the main thread even when IntervalThread calls run on its own
		// thread.
		service.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, service,
				Looper.getMainLooper());
		service.started = true;
		service.startTime = System.currentTimeMillis();
		app.tracking = true;

		service.sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = service.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Only the first time is set to -1; times 2 to 4 keep whatever values they already held.
		if (accelerometer == null) {
			app.accelChangeTime1 = -1;
		} else {
			service.sensorManager.registerListener(service.accelListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		Sensor magnetometer = service.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (magnetometer == null) {
			app.magChangeTime1 = -1;
		} else {
			service.sensorManager.registerListener(service.compassListener, magnetometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
}
