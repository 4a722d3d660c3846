/*
 * Runs as a started service that feeds GPS fixes into the app's trip store. It follows the
 * "shouldListen" and "prefsUpdateInterval" preferences. Turning listening on runs GpsStartTask on
 * a new thread, turning it off posts a "stop" message to its handler, and an interval above zero
 * starts an IntervalThread. Each fix passes through onLocationChanged, which may rewrite the fix's
 * accuracy and then hands it to tripStore.
 */
package com.lorvebex.gpsodometer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class LocationService extends Service implements
SharedPreferences.OnSharedPreferenceChangeListener, LocationListener, GpsStatus.Listener {

	LocationManager locationManager;
	LocationService self;
	int fixCount = 0;
	long lastFixTime = 0;
	long startTime = 0;
	boolean started = false;
	int instanceId;
	SensorManager sensorManager;
	IntervalThread intervalThread = null;
	Handler handler = new LocationHandler(this, this);

	SensorEventListener accelListener = new AccelListener(this);
	SensorEventListener compassListener = new CompassListener(this);

	int updateInterval;

	public LocationService() {
		// A random tag from 0 to 999 that tells instances apart in the log lines.
		instanceId = (int) (Math.random() * 1000);
		Log.v("wtf", "location cervix constructor " + instanceId);
	}

	static MyApp getApp(LocationService service) {
		return (MyApp) service.getApplication();
	}

	/**
	 * Each call starts another thread running GpsStartTask, even if one was started before.
	 */
	private void startListening() {
		// start listening on a separate thread
		new Thread(new GpsStartTask(this)).start();

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v("wtf", "location cervix onBind() " + instanceId);

		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		Log.v("wtf", "location cervix onCreate() " + instanceId);

		self = LocationService.this;

		((MyApp) getApplication()).prefs.registerOnSharedPreferenceChangeListener(this);

		// The preference holds seconds as text, so "5" gives 5000 ms, and the default "0" leaves
		// the interval thread off.
		updateInterval = Integer.valueOf(((MyApp) getApplication()).prefs.getString(
				"prefsUpdateInterval", "0")) * 1000;

		if (((MyApp) getApplication()).prefs.getBoolean("shouldListen", false)) {
			startListening();
		}

		// Any earlier thread is cancelled before the field is overwritten.
		if (intervalThread != null) {
			intervalThread.cancel();
		}
		if (updateInterval > 0) {
			intervalThread = new IntervalThread(this);
			intervalThread.start();
		}

	}

	@Override
	public void onDestroy() {
		// Also reached when the service is stopped from outside, not only by the "stop" message.
		((MyApp) getApplication()).prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (intervalThread != null) {
			intervalThread.cancel();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	public void onGpsStatusChanged(int event) {
	}

	public void onLocationChanged(Location location) {
		fixCount++;
		lastFixTime = System.currentTimeMillis();

		if (((MyApp) getApplication()).accuracyBoost) {
			// With accuracyBoost on, any reported accuracy worse than 7 m is replaced by 4 m. For
			// example, 12 becomes 4, while 6 stays 6.
			if (location.getAccuracy() > 7) {
				location.setAccuracy(4.0f);
			}
		}

		if (updateInterval == 0) {
			((MyApp) getApplication()).tripStore.addLocation(location);
		} else {
			// With an interval set, the first two counted fixes are dropped, and storing starts
			// when fixCount reaches 3.
			if (fixCount > 2) {
				((MyApp) getApplication()).tripStore.addLocation(location);
			}
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("shouldListen")) {

			boolean shouldListen = sharedPreferences.getBoolean(key, false);
			if (!shouldListen) {
				// Stopping goes through the handler as a message instead of being done inside this
				// callback.
				Message msg = handler.obtainMessage();
				msg.obj = "stop";
				handler.sendMessage(msg);

			} else {
				startListening();
			}

		} else if (key.equals("prefsUpdateInterval")) {

			// Same seconds-to-milliseconds conversion as in onCreate, followed by the same
			// cancel-then-restart of the interval thread.
			updateInterval = Integer.valueOf(sharedPreferences.getString(
					"prefsUpdateInterval", "0")) * 1000;
			if (intervalThread != null) {
				intervalThread.cancel();
			}
			if (updateInterval > 0) {
				intervalThread = new IntervalThread(this);
				intervalThread.start();
			}
			// Listening is restarted after every interval change while "shouldListen" is set, even
			// when the interval is 0.
			if (sharedPreferences.getBoolean("shouldListen", false)) {
				startListening();
			}
		}

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
