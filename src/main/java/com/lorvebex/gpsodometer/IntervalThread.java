/*
 * Loops until cancel, sleeping updateInterval on each pass. cancel sets the flag and interrupts,
 * so a sleeping thread wakes at once and the loop test ends it.
 */
package com.lorvebex.gpsodometer;

/**
 * With "prefsUpdateInterval" set, restarts listening once each interval and counts the fixes
 * afresh, so the first fixes after each restart are skipped again.
 */
final class IntervalThread extends Thread {
	final LocationService service;
	private volatile boolean cancelled = false;

	IntervalThread(LocationService service) {
		this.service = service;
	}

	public final void cancel() {
		cancelled = true;
		interrupt();
	}

	@Override
	public final void run() {
		while (!cancelled) {
			try {
				sleep(service.updateInterval);
			} catch (InterruptedException e) {
				// An interrupt skips the restart and returns straight to the loop test.
				continue;
			}
			// The flag is rechecked after the sleep, so a cancel during the wait never restarts
			// GPS; a missing shouldListen counts as false.
			if (!cancelled && LocationService.getApp(service).prefs.getBoolean("shouldListen", false)) {
				if (service.locationManager != null) {
					service.locationManager.removeUpdates(service);
				}
				service.fixCount = 0;
				new GpsStartTask(service).run();
			}
		}
	}
}
