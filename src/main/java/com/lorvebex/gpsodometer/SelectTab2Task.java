/*
 * Runnable that switches the activity's ViewPager to page 2 when run.
 */
package com.lorvebex.gpsodometer;

final class SelectTab2Task implements Runnable {
	final TabsViewPagerFragmentActivity appFrame;

	SelectTab2Task(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void run() {
		appFrame.viewPager.setCurrentItem(2);
	}
}
