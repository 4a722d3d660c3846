/*
 * Runnable that switches the activity's ViewPager to page 0 when run.
 */
package com.lorvebex.gpsodometer;

final class SelectTab0Task implements Runnable {
	final TabsViewPagerFragmentActivity appFrame;

	SelectTab0Task(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void run() {
		appFrame.viewPager.setCurrentItem(0);
	}
}
