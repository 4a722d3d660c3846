/*
 * Exercises the home page of the tab activity by clicking its buttons, feeding it fake fixes and
 * reading the texts it shows, then checks the TrackFormatter values on their own. The page redraws
 * only when its uiHandler gets an "update" message, so refresh sends one and idles the main
 * looper, and every assertion on shown text follows a refresh or a click. fix writes the last
 * location and its time straight into tripStore, and units writes the three unit preferences, so
 * each case is set up without a GPS.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab (jobs 3 and 13): its controls and values through the real activity, then the
 * rules they rest on. OdometerTimer runs in the background and adds time to running trips, so
 * the tests assert on distances and states they set, not on a running trip's time, and change a
 * running trip while holding the trip store's lock.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@Test
	public void homeTabStartsATripAndPausesItWithItsIconFollowing() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		// The play icon shows while no trip is running.
		assertEquals(R.drawable.ic_media_play, icon(a, R.id.odoToggleButton));

		click(a, R.id.odoToggleButton); // no trip selected: start creates one
		// The new trip's id is stored as selectedTrack.
		String id = app.prefs.getString("selectedTrack", "");
		Track trip = app.tripStore.getTrack(id);
		assertTrue(trip.isTracking());
		assertEquals(R.drawable.ic_media_pause, icon(a, R.id.odoToggleButton));

		trip.setDistance(12345f);
		// Unlocks first, because a locked trip past 2 s ignores the toggle and OdometerTimer keeps
		// adding time.
		click(a, R.id.odoLockButton);
		click(a, R.id.odoToggleButton);
		assertFalse(trip.isTracking());
		// Pausing saves the state under id + "isTracking" in smallPrefs; the default of true makes
		// a missing key fail.
		assertFalse(app.smallPrefs.getBoolean(id + "isTracking", true));
		assertEquals(R.drawable.ic_media_play, icon(a, R.id.odoToggleButton));
		refresh(a);
		// 12345 m in the long unit, with two decimals.
		assertEquals("12.35 km", text(a, R.id.textDist1));
	}

	@Test
	public void backWithARunningTripAsksToPauseAllAndExit() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		click(a, R.id.odoToggleButton);
		String id = app.prefs.getString("selectedTrack", "");

		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A trip is running. Pause all trips and exit?", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the activity open and the trip running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		assertTrue(app.tripStore.getTrack(id).isTracking());

		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button pauses every trip, saves it and finishes the activity.
		assertTrue(a.isFinishing());
		assertFalse(app.tripStore.getTrack(id).isTracking());
		assertFalse(app.smallPrefs.getBoolean(id + "isTracking", true)); // saved
	}

	@Test
	public void gpsOffOnResumeAsksToOpenTheLocationSettings() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
		// GPS is turned off before the activity opens, so the first resume already sees it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TabsViewPagerFragmentActivity a = homeTab();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is turned off. Open the location settings to turn it on?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
	}

	@Test
	public void startWarnsOfAPoorOrOldFixAtMost18TimesAndStartsAnyway() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		String warning = "The GPS accuracy is worse than the minimum accuracy in the settings. Distance is counted only once the signal improves.";

		ShadowAlertDialog.reset(); // the language list the first start shows
		fix(app, 10f, 0); // fresh and within the minimum of 50 m: no warning
		startNewTrip(a);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		fix(app, 10f, 6000); // older than 5 s
		startNewTrip(a);
		assertEquals(warning, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Each warning shown adds one to timesShownMinAccWarn.
		assertEquals(1, app.prefs.getInt("timesShownMinAccWarn", 0));

		fix(app, 60f, 0); // worse than the minimum
		// Cleared so the dialog read below can only come from this start.
		ShadowAlertDialog.reset();
		startNewTrip(a);
		assertEquals(warning, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, app.prefs.getInt("timesShownMinAccWarn", 0));

		// With the counter already at 18, the 60 m fix left from above shows nothing.
		app.prefs.edit().putInt("timesShownMinAccWarn", 18).commit();
		ShadowAlertDialog.reset();
		startNewTrip(a);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(18, app.prefs.getInt("timesShownMinAccWarn", 0));
		String id = app.prefs.getString("selectedTrack", "");
		assertTrue(app.tripStore.getTrack(id).isTracking());
	}

	@Test
	public void lockGuardsToggleAndClearAndReturnsAfter7SecondsWithoutUse() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		OdometerFragment f = home(a);
		click(a, R.id.odoToggleButton);
		Track trip = app.tripStore.getTrack(app.prefs.getString("selectedTrack", ""));
		synchronized (app.tripStore) { // OdometerTimer adds time to running trips under this lock
			trip.setTimeElapsed(5000L);
			trip.setDistance(500f);
			trip.setStartLoc(new GeoPoint(0.0, 0.0));
		}

		// locked: a trip past 2 s neither toggles nor clears
		click(a, R.id.odoToggleButton);
		assertTrue(trip.isTracking());
		assertEquals("Unlock it first", ShadowToast.getTextOfLatestToast());
		// Cleared so the toast asserted next comes from the clear click alone.
		ShadowToast.reset();
		click(a, R.id.odoClearButton);
		assertEquals(500f, trip.getDistance(), 0f);
		assertEquals("Unlock it first", ShadowToast.getTextOfLatestToast());

		click(a, R.id.odoLockButton);
		assertEquals(R.drawable.unlocked_small, icon(a, R.id.odoLockButton));
		// The four expanders show only while the page is unlocked.
		assertExpanders(a, View.VISIBLE);

		// an expander use pushes the relock back by 2 s
		f.unlockTime = System.currentTimeMillis() - 7100;
		// 7100 ms since unlock is past 7 s, but this use pushes the relock back 2 s, to an
		// effective 5100 ms, so the refresh below leaves the page unlocked.
		a.findViewById(R.id.odo_expander4).performClick();
		f.uiHandler.removeCallbacksAndMessages(null); // a relock RelockTimerThread queued before the click
		refresh(a);
		assertFalse(f.locked);
		// 7 s without use: locked again
		f.unlockTime = System.currentTimeMillis() - 8000;
		refresh(a);
		assertTrue(f.locked);
		assertEquals(R.drawable.locked_small, icon(a, R.id.odoLockButton));
		assertExpanders(a, View.GONE);

		// unlocked, clear resets the running trip and stops it
		click(a, R.id.odoLockButton);
		// Holding the lock keeps OdometerTimer from adding time while clear resets the trip; once
		// stopped, the trip gets no more time.
		synchronized (app.tripStore) {
			click(a, R.id.odoClearButton);
		}
		assertEquals(0f, trip.getDistance(), 0f);
		assertEquals(0L, trip.getTimeElapsed());
		assertFalse(trip.isTracking());
		assertNull(trip.getStartLoc());
		assertEquals("0.00 km", text(a, R.id.textDist1));
		assertEquals("00:00:00", text(a, R.id.textElaspedTime));
	}

	@Test
	public void expandersSwitchCoordinatesDistanceLinesSpeedAndDisplacement() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		// A trip created directly and then selected, so the page shows it without starting it.
		String id = TrackFormatter.createTrack(app);
		app.prefs.edit().putString("selectedTrack", id).commit();
		Track trip = app.tripStore.getTrack(id);
		trip.setDistance(12345f);
		trip.setStartLoc(new GeoPoint(0.0, 0.0));
		trip.setLastLoc(new GeoPoint(0.0, 0.01)); // 1.11 km away
		// 10 m/s, which the actual-speed mode below shows as 36 km/h.
		fix(app, 20f, 0).setSpeed(10f);
		refresh(a);
		// Unlocking makes the expanders visible and clickable.
		click(a, R.id.odoLockButton);

		// distance mode: 1 first line, 2 second line and the adjusted distance as displacement,
		// 3 both lines with the custom rate, 0 both lines
		assertDistanceLines(a, "1", View.VISIBLE, View.GONE);
		// Mode 1 shows the straight line from start to last point: 0.01° of longitude on the
		// equator, about 1.11 km.
		assertEquals("1.11 km", text(a, R.id.textDisplacement2));
		click(a, R.id.odo_expander2);
		assertDistanceLines(a, "2", View.GONE, View.VISIBLE);
		assertEquals("12,345 m", text(a, R.id.textDist2));
		// Mode 2 shows the adjusted distance here instead, equal to the 12345 m distance.
		assertEquals("12,345 m", text(a, R.id.textDisplacement2));
		click(a, R.id.odo_expander2);
		assertDistanceLines(a, "3", View.VISIBLE, View.VISIBLE);
		assertEquals("774.75 calories", text(a, R.id.textDist2));
		assertEquals("1.11 km", text(a, R.id.textDisplacement2));
		click(a, R.id.odo_expander2);
		assertDistanceLines(a, "0", View.VISIBLE, View.VISIBLE);
		assertEquals("12,345 m", text(a, R.id.textDist2));
		click(a, R.id.odo_expander2);
		// The fourth click wraps back to mode 1.
		assertDistanceLines(a, "1", View.VISIBLE, View.GONE);

		// Coordinates start hidden; expander 1 toggles both lines.
		assertEquals(View.GONE, a.findViewById(R.id.textLat).getVisibility());
		click(a, R.id.odo_expander1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.textLat).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textLng).getVisibility());
		click(a, R.id.odo_expander1);
		assertEquals(View.GONE, a.findViewById(R.id.textLng).getVisibility());

		assertEquals("Average speed", text(a, R.id.textAvgSpeed1));
		// Expander 3 switches the speed line between average and actual.
		click(a, R.id.odo_expander3);
		assertEquals("Actual speed", text(a, R.id.textAvgSpeed1));
		assertEquals("36 km/h", text(a, R.id.textAvgSpeed2));
		click(a, R.id.odo_expander3);
		assertEquals("Average speed", text(a, R.id.textAvgSpeed1));

		click(a, R.id.odo_expander4);
		// Expander 4 hides and shows the displacement row.
		assertEquals(View.GONE, a.findViewById(R.id.displacementLL).getVisibility());
		click(a, R.id.odo_expander4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.displacementLL).getVisibility());
	}

	@Test
	public void coordinatesShowDecimalDmsOrDmWithTheirHemisphere() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		// Makes the coordinate lines show without clicking expander 1.
		app.prefs.edit().putBoolean("coordsAreVisible", true).commit();
		// fix returns the stored Location, so setting its latitude and longitude changes what the
		// next refresh reads.
		Location sydney = fix(app, 20f, 0);
		sydney.setLatitude(-33.8688);
		sydney.setLongitude(151.2093);
		assertCoords(a, "s_decimal", "-33.8688", "151.2093");
		// For -33.8688: 0.8688 × 60 = 52.128′, so 52′, and 0.128 × 60 = 7.68″. For 151.2093:
		// 0.2093 × 60 = 12.558′, so 12′, and 33.48″. The minutes form rounds 52.128 and 12.558 to
		// two places.
		assertCoords(a, "s_degrees_minutes_seconds", "-33°52′07.68″S", "151°12′33.48″E");
		assertCoords(a, "s_degrees_minutes", "-33°52.13′S", "151°12.56′E");

		Location london = fix(app, 20f, 0);
		london.setLatitude(51.4778);
		london.setLongitude(-0.1278);
		// For -0.1278 the whole degrees are 0, written 00 with no minus sign, so only W marks the
		// west side; 0.1278 × 60 = 7.668′, giving 07′ and 40.08″.
		assertCoords(a, "s_degrees_minutes_seconds", "51°28′40.08″N", "00°07′40.08″W");
		assertCoords(a, "s_degrees_minutes", "51°28.67′N", "00°07.67′W");
	}

	@Test
	public void valuesComeInTheChosenUnits() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		String id = TrackFormatter.createTrack(app);
		Track trip = app.tripStore.getTrack(id);
		trip.setDistance(5000f);
		// 5000 m over 500 s gives the 36.00 km/h average below; the current speed of 10 m/s gives
		// the whole 36 km/h.
		trip.setTimeElapsed(500000L); // 10 m/s on average
		fix(app, 20f, 0).setSpeed(10f);

		assertEquals("5.00 km", TrackFormatter.formatLongDistance(app, id, null));
		assertEquals("5,000 m", TrackFormatter.formatShortDistance(app, id));
		assertEquals("36 km/h", TrackFormatter.formatSpeed(app));
		assertEquals("36.00 km/h", TrackFormatter.formatAverageSpeed(app, id, null));

		units(app, "s_miles", "s_yards", "s_miles_per_hour");
		// 5000 m is 3.107 miles and 5468.07 yd, and 10 m/s is 22.37 mph, so mph gets one decimal
		// and yards none.
		assertEquals("3.11 miles", TrackFormatter.formatLongDistance(app, id, null));
		assertEquals("5,468 yd", TrackFormatter.formatShortDistance(app, id));
		assertEquals("22.4 mph", TrackFormatter.formatSpeed(app));

		units(app, "s_nautical_miles", "s_feet", "s_nautical_miles_per_hour");
		// 5000 / 1852 = 2.6998 nautical miles, 5000 m is 16404.2 ft, and 10 m/s is 19.44 kn.
		assertEquals("2.70 nautical miles", TrackFormatter.formatLongDistance(app, id, null));
		assertEquals("16,404 ft", TrackFormatter.formatShortDistance(app, id));
		assertEquals("19.4 kn", TrackFormatter.formatSpeed(app));

		units(app, "s_kilometres", "s_meters", "s_feet_per_second");
		// 10 m/s is 32.81 ft/s; m/s is shown with no decimals.
		assertEquals("32.8 ft/s", TrackFormatter.formatSpeed(app));
		units(app, "s_kilometres", "s_meters", "s_meters_per_second");
		assertEquals("10 m/s", TrackFormatter.formatSpeed(app));

		// the accuracy of the last fix on the home tab, in the short unit
		TabsViewPagerFragmentActivity a = homeTab();
		app = (MyApp) a.getApplication();
		fix(app, 20f, 0);
		refresh(a);
		assertEquals("Accuracy : 20 m", text(a, R.id.textAcc));
		units(app, "s_kilometres", "s_yards", "s_meters_per_second");
		refresh(a);
		// 20 m is 21.87 yd, shown as 22, and 65.6 ft, shown as 66.
		assertEquals("Accuracy : 22 yd", text(a, R.id.textAcc));
		units(app, "s_kilometres", "s_feet", "s_meters_per_second");
		refresh(a);
		assertEquals("Accuracy : 66 ft", text(a, R.id.textAcc));
	}

	@Test
	public void durationTextShowsHoursMinutesSecondsAndDays() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		Track trip = new Track("track1", "calories");
		trip.setTimeElapsed(45296000L); // 12:34:56
		assertEquals("12:34:56", TrackFormatter.formatDuration(app, null, trip));
		trip.setTimeElapsed(93784000L); // 1 day, 2:03:04
		// 93784 s is 86400 s for one day plus 7384 s, which is 2 h 3 min 4 s.
		assertEquals("1d 02:03:04", TrackFormatter.formatDuration(app, null, trip));
		assertEquals("", TrackFormatter.formatDuration(app, "track1", null)); // not in the store
	}

	@Test
	public void signalAgeShowsUntilAMinuteThenNoSatelliteSignal() {
		TabsViewPagerFragmentActivity a = homeTab();
		MyApp app = (MyApp) a.getApplication();
		// A fix 3000 ms old, so at least 3 s shows.
		fix(app, 20f, 3000);
		refresh(a);
		long age = System.currentTimeMillis() - app.tripStore.lastFixTime;
		String shown = text(a, R.id.textTimeSinceLastSig);
		assertTrue(shown.startsWith("Seconds since last fix : "));
		int seconds = Integer.parseInt(shown.substring("Seconds since last fix : ".length()));
		assertTrue(shown, seconds >= 3 && seconds <= (age + 500) / 1000); // in whole seconds, rounded
		assertEquals("Accuracy : 20 m", text(a, R.id.textAcc));

		// 61 s is past a minute, so the accuracy line gives way to the no-signal text.
		app.tripStore.lastFixTime = System.currentTimeMillis() - 61000;
		refresh(a);
		assertEquals("No satellite signal", text(a, R.id.textAcc));
	}

	@After
	public void closeActivity() {
		// Closes every screen opened, after each test.
		Screens.closeAll();
	}

	/** The activity as the launcher starts it, on the home tab. */
	static TabsViewPagerFragmentActivity homeTab() {
		TabsViewPagerFragmentActivity a = Screens.open();
		// Page 0 is the home page; the idle below lets it draw once appPaused is false.
		a.viewPager.setCurrentItem(0);
		// What OdometerTimer sets once the screen shows; the page's handler waits for it.
		((MyApp) a.getApplication()).prefs.edit().putBoolean("appPaused", false).commit();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static OdometerFragment home(TabsViewPagerFragmentActivity a) {
		return (OdometerFragment) a.pagerAdapter.getItem(0);
	}

	/** The page's periodic "update", as RelockTimerThread sends it. */
	static void refresh(TabsViewPagerFragmentActivity a) {
		OdometerFragment f = home(a);
		// The same kind of message the page gets periodically, sent at once so the test need not
		// wait for it.
		Message m = f.uiHandler.obtainMessage();
		m.obj = "update";
		f.uiHandler.sendMessage(m);
		// Runs the message on the main looper before the caller reads the texts.
		ShadowLooper.idleMainLooper();
	}

	static void click(Activity a, int id) {
		// performClick runs the listener at once, and the idle runs whatever the listener posted.
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** With no trip selected, start creates and starts a new one. */
	static void startNewTrip(TabsViewPagerFragmentActivity a) {
		((MyApp) a.getApplication()).prefs.edit().putString("selectedTrack", "").commit();
		// The empty selectedTrack written just above is what makes the toggle create a trip.
		click(a, R.id.odoToggleButton);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int id) {
		// The shadow records which resource the drawable came from, so icons compare against
		// R.drawable ids.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A last fix of the given accuracy, ageMs old. */
	static Location fix(MyApp app, float accuracy, long ageMs) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setAccuracy(accuracy);
		// Stores this very object, so later changes by the caller, such as setSpeed, show on the
		// next refresh.
		app.tripStore.lastLocation = loc;
		// The fix time is set ageMs before now.
		app.tripStore.lastFixTime = System.currentTimeMillis() - ageMs;
		return loc;
	}

	static void units(MyApp app, String longUnits, String shortUnits, String speedUnits) {
		// All three unit preferences are written in one commit.
		app.prefs.edit().putString("longDistanceUnits", longUnits).putString("shortDistanceUnits", shortUnits)
				.putString("prefRefSpeedUnits", speedUnits).commit();
	}

	private static void assertExpanders(Activity a, int visibility) {
		for (int id : new int[] {R.id.odo_expander1, R.id.odo_expander2, R.id.odo_expander3, R.id.odo_expander4}) {
			assertEquals(visibility, a.findViewById(id).getVisibility());
		}
	}

	private static void assertDistanceLines(Activity a, String mode, int first, int second) {
		// Expander 2's label is the distance mode number.
		assertEquals(mode, text(a, R.id.odo_expander2));
		assertEquals(first, a.findViewById(R.id.textDist1).getVisibility());
		assertEquals(second, a.findViewById(R.id.textDist2).getVisibility());
	}

	private static void assertCoords(TabsViewPagerFragmentActivity a, String format, String lat, String lng) {
		((MyApp) a.getApplication()).prefs.edit().putString("coordFormat", format).commit();
		refresh(a);
		assertEquals("Latitude : " + lat, text(a, R.id.textLat));
		assertEquals("Longitude : " + lng, text(a, R.id.textLng));
	}
}
