/*
 * Runnable that switches the activity's ViewPager to page 3 when run.
 */
package com.lorvebex.gpsodometer;

final class SelectTab3Task implements Runnable {
	final TabsViewPagerFragmentActivity appFrame;

	SelectTab3Task(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void run() {
		appFrame.viewPager.setCurrentItem(3);
	}
}
