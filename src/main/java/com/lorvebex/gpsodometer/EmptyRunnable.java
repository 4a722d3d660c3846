/*
 * Runnable whose run method does nothing; it only holds the activity it was given.
 */
package com.lorvebex.gpsodometer;

final class EmptyRunnable implements Runnable {
	final TabsViewPagerFragmentActivity appFrame;

	EmptyRunnable(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void run() {
	}
}
