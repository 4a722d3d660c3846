/*
 * Runnable that asks the given activity to refresh its screen by calling updateUI when run.
 */
package com.lorvebex.gpsodometer;

final class ActivityUpdater implements Runnable {
	final TabsViewPagerFragmentActivity appFrame;

	ActivityUpdater(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void run() {
		appFrame.updateUI();
	}
}
