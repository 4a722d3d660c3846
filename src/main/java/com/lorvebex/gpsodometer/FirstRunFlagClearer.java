/*
 * Background task that waits 80 ms and then writes false under the "fawe3" preference key with a
 * synchronous commit; an interrupt only cuts the wait short.
 */
package com.lorvebex.gpsodometer;

final class FirstRunFlagClearer implements Runnable {
	final SettingsFragment myframe;

	FirstRunFlagClearer(SettingsFragment settingsFragment) {
		myframe = settingsFragment;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(80);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		myframe.getApp().prefs.edit().putBoolean("fawe3", false).commit();
	}
}
