/*
 * Robolectric tests that drive the trips tab through clicks, long clicks and row taps, then check
 * the list rows, the trip store and two preferences. The first is selectedTrack, the chosen trip's
 * key. The second is listOrder, the row order written as keys each followed by the separator
 * ":--:". Every helper that acts on a view then idles the main looper, so work the app posts in
 * response has run before a test asserts. Rows are read with getChildAt, so a row index means a
 * child view the ListView has laid out.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The trips tab (TrackListFragment) and the list order rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TripsTabTest {

	@After
	public void closeActivities() {
		// Runs after every test, so activities opened by one test are gone before the next one
		// starts.
		Screens.closeAll();
	}

	/**
	 * Background of the highlighted row; every other row in these tests is Color.BLACK.
	 */
	static final int SELECTED = Color.rgb(41, 55, 135);

	static TabsViewPagerFragmentActivity openTripsTab() {
		TabsViewPagerFragmentActivity activity =
				Screens.open();
		// Page 1 is the trips tab and page 0 the home tab.
		activity.viewPager.setCurrentItem(1);
		// Runs what the page change posted, so the trips list exists before the activity is
		// returned.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static MyApp app(TabsViewPagerFragmentActivity activity) {
		return (MyApp) activity.getApplication();
	}

	static void click(TabsViewPagerFragmentActivity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void longClick(TabsViewPagerFragmentActivity activity, int id) {
		activity.findViewById(id).performLongClick();
		ShadowLooper.idleMainLooper();
	}

	static ListView list(TabsViewPagerFragmentActivity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	/**
	 * A row's text is the trip name, a newline, then distance and time, for example "Trip 1\n0.00
	 * km   00:00:00".
	 */
	static String rowText(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.importTrackTextViewSingle))
				.getText().toString();
	}

	static int rowColor(ListView list, int row) {
		// The cast holds because rows get a plain colour background; another drawable would throw
		// ClassCastException here.
		return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor();
	}

	static void tapRow(ListView list, int row) {
		// Passes the row view, its position and its adapter id, the same arguments a real tap
		// gives the list's item click listener.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		ShadowLooper.idleMainLooper();
	}

	static String selected(MyApp app) {
		// Gives "" when no trip is selected, for example after the last trip is deleted.
		return app.prefs.getString("selectedTrack", "");
	}

	/**
	 * Builds the stored form of an order, with the separator after every key including the last:
	 * order("a", "b") gives "a:--:b:--:", and no keys give "".
	 */
	static String order(String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append(k).append(":--:");
		}
		return sb.toString();
	}

	static String listOrder(MyApp app) {
		return app.prefs.getString("listOrder", "");
	}

	/** Adds a trip with the add button and returns its key, the new selection. */
	static String add(TabsViewPagerFragmentActivity activity) {
		click(activity, R.id.trackListButtonAdd);
		// The add button selects the trip it creates, so reading the selection is how the new key
		// is learned.
		return selected(app(activity));
	}

	@Test
	public void tripsTabListsEveryTripAndATappedRowBecomesTheHomeTabsTrip() {
		TabsViewPagerFragmentActivity activity =
				Screens.open();
		MyApp app = app(activity);
		// A new user starts a trip on the home tab first, then opens the trips tab.
		click(activity, R.id.odoToggleButton);
		// Starting a trip on the home tab creates it and selects it, so its key is read from
		// selectedTrack.
		String ride = selected(app);
		app.tripStore.getTrack(ride).setName("Morning ride");
		// 2500 metres, which both the row and the home tab show as "2.50 km".
		app.tripStore.getTrack(ride).setDistance(2500f);
		activity.viewPager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();

		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());
		// The started trip's time is not fixed, so only its hh:mm:ss form is checked; the message
		// shows the actual row text.
		assertTrue(rowText(list, 0), rowText(list, 0).matches("Morning ride\n2\\.50 km   \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(SELECTED, rowColor(list, 0));

		// The base name for new trips; the added trip gets it plus a number, "Trip 1" here.
		app.prefs.edit().putString("prefRefTrackOrLocationNameWithoutIncrement", "Trip").commit();
		String added = add(activity);
		// A new trip goes to the top, ahead of the older ride.
		assertEquals(order(added, ride), listOrder(app));
		assertEquals("Trip 1\n0.00 km   00:00:00", rowText(list, 0));
		assertEquals(SELECTED, rowColor(list, 0));
		assertEquals(Color.BLACK, rowColor(list, 1));

		// Tapping row 1 selects the ride and moves the highlight from row 0 to row 1.
		tapRow(list, 1);
		assertEquals(ride, selected(app));
		assertEquals(Color.BLACK, rowColor(list, 0));
		assertEquals(SELECTED, rowColor(list, 1));
		OdometerFragment home = (OdometerFragment) activity.pagerAdapter.getItem(0);
		// Called directly so the home page shows the now-selected ride, not the trip added later.
		home.updateTrackInfo();
		assertEquals("2.50 km", ((TextView) home.getView().findViewById(R.id.textDist1)).getText().toString());
	}

	@Test
	public void addGoesFirstUpAndDownMoveOnePlaceLongPressToTheEndsAndTheOrderOutlivesARestart() {
		TabsViewPagerFragmentActivity activity = openTripsTab();
		MyApp app = app(activity);
		String a = add(activity);
		String b = add(activity);
		String c = add(activity);
		// Each add goes first, so three adds give c, b, a with the last one, c, selected.
		assertEquals(order(c, b, a), listOrder(app));
		assertEquals(c, selected(app));

		click(activity, R.id.trackListButtonUp); // already at the top
		assertEquals(order(c, b, a), listOrder(app));
		tapRow(list(activity), 1);
		assertEquals(b, selected(app));
		// Down swaps b with the row below it: c, b, a becomes c, a, b.
		click(activity, R.id.trackListButtonDown);
		assertEquals(order(c, a, b), listOrder(app));
		click(activity, R.id.trackListButtonDown); // already at the bottom
		assertEquals(order(c, a, b), listOrder(app));
		// Up swaps it back: c, a, b becomes c, b, a.
		click(activity, R.id.trackListButtonUp);
		assertEquals(order(c, b, a), listOrder(app));
		// A long press on up moves b to the top: c, b, a becomes b, c, a.
		longClick(activity, R.id.trackListButtonUp);
		assertEquals(order(b, c, a), listOrder(app));
		// A long press on down moves b to the bottom: b, c, a becomes c, a, b, with b still
		// selected.
		longClick(activity, R.id.trackListButtonDown);
		assertEquals(order(c, a, b), listOrder(app));
		assertEquals(b, selected(app));
		String lastRow = rowText(list(activity), 2);

		// A second activity builds its list from the stored preferences, so the same order, last
		// row text and highlight show up there.
		TabsViewPagerFragmentActivity again = openTripsTab();
		assertEquals(order(c, a, b), listOrder(app));
		assertEquals(3, list(again).getAdapter().getCount());
		// split("\n")[0] is the name line of the row.
		assertEquals(app.tripStore.getTrack(c).getName(), rowText(list(again), 0).split("\n")[0]);
		assertEquals(lastRow, rowText(list(again), 2));
		assertEquals(SELECTED, rowColor(list(again), 2));
	}

	@Test
	public void aListedKeyWithNoTripIsLeftOutAndDownWithNoSelectionKeepsTheOrder() {
		TabsViewPagerFragmentActivity activity = openTripsTab();
		MyApp app = app(activity);
		String a = add(activity);
		String b = add(activity);
		// The stored order names track999, which has no trip, and the selection is removed, so no
		// row is chosen.
		app.prefs.edit().putString("listOrder", order(b, "track999", a)).remove("selectedTrack").commit();

		// With nothing selected, down leaves the stored order as it was, track999 included.
		click(activity, R.id.trackListButtonDown);
		assertEquals(order(b, "track999", a), listOrder(app));
		ListView list = list(activity);
		// Only two rows: track999 is skipped, so a moves up to row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(app.tripStore.getTrack(a).getName(), rowText(list, 1).split("\n")[0]);
	}

	@Test
	public void deleteAsksFirstAndYesRemovesOnlyThatTripsValuesAndSelectsTheFirstLeft() {
		TabsViewPagerFragmentActivity activity = openTripsTab();
		MyApp app = app(activity);
		// Keys sharing a prefix: deleting track100 must keep every value of track1001.
		String other = "track1001";
		String doomed = "track100";
		for (String key : new String[] {other, doomed}) {
			// Both trips are put straight into the store and the order, without the add button.
			Track t = new Track(key, "kcal");
			t.setName(key.equals(doomed) ? "Doomed" : "Other");
			app.tripStore.putTrack(key, t);
		}
		app.tripStore.setModified(true);
		app.prefs.edit().putString("listOrder", order(other, doomed)).commit();
		// The added trip goes first, giving last, other, doomed, so row 2 is track100.
		String last = add(activity);
		tapRow(list(activity), 2);
		assertEquals(doomed, selected(app));
		int otherKeys = keysOf(app, other);
		// Makes sure track1001 has values stored, so the later equal count cannot pass as zero
		// against zero.
		assertTrue(otherKeys > 10);

		click(activity, R.id.trackListButtonDelete);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete trip: Doomed", shadowOf(ask).getMessage().toString());
		// The negative button leaves everything as it was: the trip, the order and the selection.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(order(last, other, doomed), listOrder(app));
		assertNotNull(app.tripStore.getTrack(doomed));
		assertEquals(doomed, selected(app));

		click(activity, R.id.trackListButtonDelete);
		ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The positive button deletes the trip.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(app.tripStore.getTrack(doomed));
		assertEquals(0, keysOf(app, doomed));
		assertEquals(otherKeys, keysOf(app, other));
		assertEquals(order(last, other), listOrder(app));
		// After the delete, the first trip left in the order, last, becomes the selection.
		assertEquals(last, selected(app));
		assertEquals(2, list(activity).getAdapter().getCount());

		// Deletes the two trips left, each time the one now selected.
		for (int i = 0; i < 2; i++) {
			click(activity, R.id.trackListButtonDelete);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		// With no trips, listOrder is empty and selectedTrack is removed, not set to "".
		assertEquals("", listOrder(app));
		assertFalse(app.prefs.contains("selectedTrack"));
		assertEquals(0, app.tripStore.getTrackCount());
	}

	/**
	 * Counts the smallPrefs keys of one trip: its key followed by a letter. For trip "track100", a
	 * key "track100" plus a name matches, but "track1001" plus a name does not, because the
	 * character after "track100" is the digit 1.
	 */
	static int keysOf(MyApp app, String trip) {
		int n = 0;
		for (String key : app.smallPrefs.getAll().keySet()) {
			if (key.matches(trip + "[a-zA-Z].*")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void theFreeVersionRefusesAThirtyFirstTripWithItsAlertAndThePaidOneDoesNot() {
		TabsViewPagerFragmentActivity activity = openTripsTab();
		MyApp app = app(activity);
		// Thirty trips, the free version's limit.
		for (int i = 0; i < 30; i++) {
			add(activity);
		}
		assertEquals(30, app.tripStore.getTrackCount());
		String order = listOrder(app);

		// The 31st add only shows the alert: the count stays 30 and the order is unchanged.
		click(activity, R.id.trackListButtonAdd);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.translate("s_error_max_trips"), shadowOf(alert).getMessage().toString());
		assertTrue(shadowOf(alert).getMessage().toString().contains("30"));
		assertEquals(30, app.tripStore.getTrackCount());
		assertEquals(order, listOrder(app));

		// With isPaidVersion true, the same button adds past 30.
		app.prefs.edit().putBoolean("isPaidVersion", true).commit();
		ShadowLooper.idleMainLooper();
		String paid = add(activity);
		assertEquals(31, app.tripStore.getTrackCount());
		// The paid trip's key and one separator are put in front of the old order.
		assertEquals(paid + ":--:" + order, listOrder(app));
	}
}
