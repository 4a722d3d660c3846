/*
 * Builds the main activity through Robolectric with setup and records its controller in a static
 * list. closeAll must run after every test that calls open: it drives each recorded activity down
 * and empties the list.
 */
package com.lorvebex.gpsodometer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the main activity as the launcher does and closes what a test opened. Pausing the pages
 * stops their RelockTimerThread and UpdateThread, which would otherwise post their updates into
 * the next test's main looper.
 */
final class Screens {
	/**
	 * Static, so it spans test instances; closeAll clears it, so each controller is torn down only
	 * once.
	 */
	private static final List<ActivityController<TabsViewPagerFragmentActivity>> opened = new ArrayList<>();

	static TabsViewPagerFragmentActivity open() {
		ActivityController<TabsViewPagerFragmentActivity> controller =
				Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup();
		opened.add(controller);
		return controller.get();
	}

	static void closeAll() {
		for (ActivityController<TabsViewPagerFragmentActivity> controller : opened) {
			// Runs in lifecycle order, pause before stop and destroy, on activities that setup
			// left resumed.
			controller.pause().stop().destroy();
		}
		opened.clear();
	}
}
