/*
 * Tears down what GpsStartTask set up: fix updates, both sensor listeners, the interval thread and
 * the started and tracking flags. It then unregisters the service as a preference listener and
 * stops it.
 */
package com.lorvebex.gpsodometer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * On "stop": removes the fix and sensor listeners and stops the service. Messages are dropped once
 * the weakly referenced service is gone.
 */
final class LocationHandler extends Handler {
	final LocationService service;
	private final WeakReference serviceRef;

	/**
	 * Two service references are taken. All the work uses the strong one, while the weak one only
	 * decides whether a message is acted on.
	 */
	LocationHandler(LocationService service, LocationService paramRef) {
		this.service = service;
		serviceRef = new WeakReference(paramRef);
	}

	@Override
	public final void handleMessage(Message msg) {
		if (serviceRef.get() == null || !"stop".equals(msg.obj)) {
			return;
		}
		Log.v("wtf", "location service stopping " + service.instanceId);
		// Each manager stays null until GpsStartTask has run, so these checks let a stop that
		// arrives before any start still finish.
		if (service.locationManager != null) {
			service.locationManager.removeUpdates(service);
		}
		if (service.sensorManager != null) {
			service.sensorManager.unregisterListener(service.accelListener);
			service.sensorManager.unregisterListener(service.compassListener);
		}
		if (service.intervalThread != null) {
			service.intervalThread.cancel();
		}
		service.started = false;
		LocationService.getApp(service).tracking = false;
		LocationService.getApp(service).prefs.unregisterOnSharedPreferenceChangeListener(service);
		service.stopSelf();
	}
}
