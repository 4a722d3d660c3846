/*
 * Reuses AccelListener's change figure and baseline, overriding only stamp. A magnetometer change
 * of 3 stamps times 1 and 2 but not 3 or 4.
 */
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
		if (change > 1f) app.magChangeTime1 = now;
		if (change > 2f) app.magChangeTime2 = now;
		if (change > 4f) app.magChangeTime3 = now;
		if (change > 8f) app.magChangeTime4 = now;
	}
}
