/*
 * Background loop that periodically starts an UnlockKeyChecker on its own thread, spacing the runs
 * by a time interval kept in the app's preferences; it starts paused and does nothing until
 * unpause() is called.
 */
package com.lorvebex.gpsodometer;

final class InstalledAppsChecker extends Thread {
	private volatile boolean stopRequested = false;
	private volatile boolean paused = true;
	int randomOffset = (int) (Math.random() * 1000);
	MyApp app;

	public InstalledAppsChecker(final MyApp myApp) {
		app = myApp;
	}

	public final void pause() {
		paused = true;
	}

	public final void unpause() {
		paused = false;
	}

	@Override
	public final synchronized void run() {
		while (!stopRequested) {
			if (!paused) {
				try {
					sleep(3000);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				final long systemTime = System.currentTimeMillis();

				// Runs only when the interval (default 90000 ms) has passed since the stored
				// timestamp; the new timestamp is committed before the checker starts, so later
				// rounds wait a full interval even while that checker is still running.
				if (app.prefs.getLong("timeOfInstalledAppsUpdate", 0)
						+ app.prefs.getInt("updateGetInstalledAppsInterval", 90000) < systemTime) {
					app.prefs.edit().putLong("timeOfInstalledAppsUpdate", systemTime).commit();
					new Thread(new UnlockKeyChecker(this)).start();
				}

				if (!app.prefs.getBoolean("isPaidVersion", false)
						&& app.prefs.getBoolean("isGiftVersion", false)) {

				}
			}

			try {
				sleep(9000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
