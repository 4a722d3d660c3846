/*
 * Checks the free build's ad bar, when the interstitial may show, and the unlock-key check, all
 * through the app's shared preferences, which the tests read and write directly to set up each
 * case. The interstitial decision is random, so shows calls Utils.shouldShowAd many times, and the
 * test asserts only zero or at least one show. UnlockKeyChecker runs on the test thread. The last
 * test idles the main looper so the activity reacts to the changed paid flag before its views are
 * read.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainBanner;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The free version: the ad bar as the app starts, when the interstitial may show, and the
 * unlock-key check. No test here makes an unlock key; isPaidVersion is set only to check the
 * paid branch.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeVersionTest {

	/**
	 * Runs after every test, failed ones included, so no activity carries over into the next test.
	 */
	@After
	public void closeActivity() {
		Screens.closeAll();
	}

	@Test
	public void freeVersionStartsWithTheAdBarAndItsBanner() {
		TabsViewPagerFragmentActivity a = Screens.open();
		MyApp app = (MyApp) a.getApplication();
		// The ad-bar assertions below hold for this market mode, and the paid flag must default to
		// false.
		assertEquals("gplay", a.getString(R.string.mode_market));
		assertFalse(app.prefs.getBoolean("isPaidVersion", false));

		assertEquals(View.VISIBLE, a.findViewById(R.id.adHolderParent).getVisibility());
		ViewGroup adView = (MoPubView) a.findViewById(R.id.adview);
		assertEquals(1, adView.getChildCount());
		assertTrue(adView.getChildAt(0) instanceof AppBrainBanner);
	}

	@Test
	public void interstitialNeverWithinAnHourOfTheLastOrAMinuteOfAnExitWarningOrWhenPaid() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();

		// shown half an hour ago: never, at open or close
		app.prefs.edit().putLong("timeOfAppbrainLastShow", now - 30 * 60000L).commit();
		// Open and close together make 600 asks, and not one of them may show.
		assertEquals(0, shows(app, "open") + shows(app, "close"));

		// two hours ago (10 %) and two days ago (35 %): now and then, at open and close
		app.prefs.edit().putLong("timeOfAppbrainLastShow", now - 2 * 3600000L).commit();
		// At the 10 % given above, all 300 asks would miss with a chance of about 0.9^300, close
		// to 2e-14, so zero shows here points to a changed rule.
		assertTrue(shows(app, "open") > 0);
		app.prefs.edit().putLong("timeOfAppbrainLastShow", now - 48 * 3600000L).commit();
		assertTrue(shows(app, "open") > 0);
		assertTrue(shows(app, "close") > 0);

		// at close, not within a minute of an exit warning
		app.prefs.edit().putLong("timeLastShownExitWarning", now - 10000L).commit();
		// 10 000 ms ago lies within the one-minute window, so every ask at close is refused.
		assertEquals(0, shows(app, "close"));

		// paid: never
		app.prefs.edit().putBoolean("isPaidVersion", true).commit();
		// The exit warning is cleared so that, at close, only the paid flag can account for zero
		// shows.
		app.prefs.edit().putLong("timeLastShownExitWarning", 0L).commit();
		assertEquals(0, shows(app, "open") + shows(app, "close"));
	}

	@Test
	public void unlockKeyCheckClearsAStalePaidFlagButKeepsAGift() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// the key's package name is known, so the check does not wait for it; no key is installed
		app.prefs.edit().putString("unlockPackage1", "ta.gpsodometerkey").commit();

		app.prefs.edit().putBoolean("isPaidVersion", true).commit();
		// run is called directly, so the check has finished before the assertion reads the flag.
		new UnlockKeyChecker(app.updater).run();
		// The default of true makes this fail if the check removed the flag instead of writing
		// false.
		assertFalse(app.prefs.getBoolean("isPaidVersion", true));

		app.prefs.edit().putBoolean("isPaidVersion", true).putBoolean("isGiftVersion", true).commit();
		new UnlockKeyChecker(app.updater).run();
		// With isGiftVersion set, the same check leaves isPaidVersion true even though no key is
		// installed.
		assertTrue(app.prefs.getBoolean("isPaidVersion", false));
	}

	@Test
	public void paidFlagChangeHidesOrShowsTheAdBarAndTheHomeTabFollows() {
		TabsViewPagerFragmentActivity a = HomeTabTest.homeTab();
		MyApp app = (MyApp) a.getApplication();
		// keeps the background InstalledAppsChecker from checking during the test
		app.prefs.edit().putLong("timeOfInstalledAppsUpdate", System.currentTimeMillis()).commit();
		OdometerFragment home = HomeTabTest.home(a);
		int freeHeight = home.screenHeight;

		app.prefs.edit().putBoolean("isPaidVersion", true).commit();
		// Lets the app's reaction to the changed flag run on the main thread before the views are
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.adHolderParent).getVisibility());
		assertTrue(home.screenHeight > freeHeight); // the ad bar's room goes to the page

		app.prefs.edit().putString("unlockPackage1", "ta.gpsodometerkey").commit();
		new UnlockKeyChecker(app.updater).run(); // no key installed: free again
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.adHolderParent).getVisibility());
		// The page returns to exactly the free height, so the ad bar takes back all of its room.
		assertEquals(freeHeight, home.screenHeight);
	}

	/** How many of 300 asks would show the interstitial. */
	private static int shows(MyApp app, String when) {
		// Each call decides afresh against the same stored times; callers use the count only as
		// zero or above zero.
		int shown = 0;
		for (int i = 0; i < 300; i++) {
			if (Utils.shouldShowAd(app, when)) {
				shown++;
			}
		}
		return shown;
	}
}
