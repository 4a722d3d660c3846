/*
 * Opens the main activity once, shows the home page and checks that the pager holds four fragments
 * and that the home texts are English, with zero distance and time. Screens.closeAll after the
 * test stops the page threads.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void closeActivities() {
		Screens.closeAll();
	}

	@Test
	public void appStartsWithFourTabsAndTheHomeTabShowsEnglishValues() {
		TabsViewPagerFragmentActivity activity =
				Screens.open();
		// Selecting the home page and idling the looper lets it fill its views before they are
		// read.
		activity.viewPager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();

		assertEquals(4, activity.pagerAdapter.getCount());
		assertTrue(activity.pagerAdapter.getItem(0) instanceof OdometerFragment);
		assertTrue(activity.pagerAdapter.getItem(3) instanceof SettingsFragment);
		assertEquals("0.00 km", text(activity, R.id.textDist1));
		assertEquals("00:00:00", text(activity, R.id.textElaspedTime));
		assertEquals("Distance traveled", text(activity, R.id.textDist0));
		// The accuracy text is not fixed, so only the absence of an untranslated s_ key is
		// checked.
		assertFalse(text(activity, R.id.textAcc).startsWith("s_"));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
