/*
 * Runnable that switches the activity's ViewPager to page 1 when run.
 */
package com.lorvebex.gpsodometer;

final class SelectTab1Task implements Runnable {
	final TabsViewPagerFragmentActivity appFrame;

	SelectTab1Task(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void run() {
		appFrame.viewPager.setCurrentItem(1);
	}
}
