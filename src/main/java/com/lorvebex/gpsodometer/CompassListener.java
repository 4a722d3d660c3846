package com.lorvebex.gpsodometer;

/**
 * Stamps MyApp's four magnetometer times, as AccelListener does, at thresholds in microtesla.
 */
final class CompassListener extends AccelListener {

	CompassListener(LocationService service) {
		super(service);
	}

	@Override
	final void stamp(MyApp app, float change, long now) {
		if (change > 1f) app.lastSpeedTime = now;
		if (change > 2f) app.prevTimeMillis = now;
		if (change > 4f) app.timeStamp = now;
		if (change > 8f) app.lastStamp = now;
	}
}
