/*
 * Drives the real trips tab under Robolectric. start opens the app and adds a selected trip, and
 * openEditor taps edit and finds the TripEditView by walking up from the name field. The tests
 * then type and click, and check the fields, the Track and what lands in smallPrefs. Each test
 * calls start itself and closeActivities shuts every screen afterwards, so no activity is shared
 * between tests.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The edit-trip dialog (TripEditView in TrackEditView) and its unit conversions. */
@RunWith(RobolectricTestRunner.class)
public class EditTripTest {

	@After
	public void closeActivities() {
		Screens.closeAll();
	}

	/**
	 * The exact background an edit field gets when its text is not a number; red compares against
	 * it by colour equality.
	 */
	static final int RED = Color.argb(88, 233, 3, 3);

	TabsViewPagerFragmentActivity activity;
	MyApp app;
	String trip;
	Dialog dialog;
	TripEditView editor;

	/** Starts the app on the trips tab with one trip added there and selected. */
	void start() {
		activity = Screens.open();
		app = (MyApp) activity.getApplication();
		// Sets the base name new trips are numbered from, so the added trip is named "Trip 1".
		app.prefs.edit().putString("prefRefTrackOrLocationNameWithoutIncrement", "Trip").commit();
		// Page 1 is the trips tab, which holds the add and edit buttons.
		activity.viewPager.setCurrentItem(1);
		// Runs the posted work so the page is shown before add is clicked, and the added trip
		// exists before its key is read.
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.trackListButtonAdd).performClick();
		ShadowLooper.idleMainLooper();
		// Adding a trip selects it, so its key is read back from selectedTrack.
		trip = app.prefs.getString("selectedTrack", "");
	}

	/** Taps edit; the dialog shows 100 ms later. */
	void openEditor() {
		activity.findViewById(R.id.trackListButtonEdit).performClick();
		// Advancing 150 ms covers the 100 ms delay; idling without a duration would leave the
		// delayed show pending.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View v = dialog.findViewById(R.id.editTripNameEditText);
		// The dialog content nests the editor inside TrackEditView, so the editor is found by
		// walking up the parents from a field it holds.
		while (!(v instanceof TripEditView)) {
			v = (View) v.getParent();
		}
		editor = (TripEditView) v;
		assertTrue(editor.getParent() instanceof TrackEditView);
	}

	TextView field(int id) {
		return (TextView) dialog.findViewById(id);
	}

	String text(int id) {
		return field(id).getText().toString();
	}

	double number(int id) {
		// Reads the field through Utils.parseNumber so checks can compare numbers with tolerances
		// rather than exact text.
		return Utils.parseNumber(text(id)).doubleValue();
	}

	void click(int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types into a field; the custom-rate fields refresh at most every 72 ms, so that wait is skipped. */
	void type(int id, String text) {
		editor.lastUpdateTick = 0;
		editor.lastTimerTick = 0;
		((EditText) field(id)).setText(text);
	}

	Track track() {
		return app.tripStore.getTrack(trip);
	}

	static boolean red(Drawable background) {
		// Only a ColorDrawable of exactly RED counts; any other drawable or colour is not red.
		return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == RED;
	}

	@Test
	public void editSavesNameIntervalAndRateTurnsNotificationsOnAndTheListAndHomeTabShowIt() {
		start();
		// 1000 m makes the list show 1.00 km and, at 50 per km, makes the custom value 50.
		track().setDistance(1000f);
		openEditor();
		assertEquals("Trip 1", text(R.id.editTripNameEditText));
		click(R.id.editTripImageButtonDeleteName);
		assertEquals("", text(R.id.editTripNameEditText));

		type(R.id.editTripNameEditText, "Commute");
		type(R.id.editTripNotificationIntervalEditText, "2");
		// 50 per kilometre is 0.05 per metre. The inverse field then shows 1 / 50 = 0.02 km per
		// unit, and the second name field copies the first.
		type(R.id.editTripCustomValueEditText1, "50");
		type(R.id.editTripCustomNameEditText1, "kcal");
		assertEquals("kcal", text(R.id.editTripCustomNameEditText2));
		assertEquals(0.02, number(R.id.editTripCustomValueEditText2), 1e-9);
		click(R.id.editTripButtonSave);

		assertFalse(dialog.isShowing());
		Map<String, ?> stored = app.smallPrefs.getAll();
		assertEquals("Commute", stored.get(trip + "name"));
		// The interval typed as 2 in kilometres is stored as 2000 metres, and the rate of 50 per
		// km as 0.05 per metre.
		assertEquals(2000f, (Float) stored.get(trip + "notificationInterval"), 1e-3);
		assertEquals(0.05f, (Float) stored.get(trip + "customMultiplier"), 1e-7);
		assertEquals("kcal", stored.get(trip + "customSuffix"));
		assertEquals(Boolean.TRUE, stored.get(trip + "areNotificationsOn"));

		// The list's refresh tick, as UpdateThread sends it each second.
		TrackListFragment trips = (TrackListFragment) activity.pagerAdapter.getItem(1);
		Message tick = trips.handler.obtainMessage();
		tick.obj = "update";
		trips.handler.sendMessage(tick);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Name, then distance in long units and elapsed time; no time has been counted, so it
		// stays 00:00:00.
		assertEquals("Commute\n1.00 km   00:00:00", ((TextView) list.getChildAt(0)
				.findViewById(R.id.importTrackTextViewSingle)).getText().toString());
		// With distTextMode set to 3, textDist2 is checked to show 1000 m times 0.05 with the
		// suffix: 50 kcal.
		app.prefs.edit().putInt("distTextMode", 3).commit();
		OdometerFragment home = (OdometerFragment) activity.pagerAdapter.getItem(0);
		home.updateTrackInfo();
		assertEquals("50 kcal",
				((TextView) home.getView().findViewById(R.id.textDist2)).getText().toString());
	}

	@Test
	public void theIntervalIsShownAndReadInKmMiNmiOrMYdFtByItsToggle() {
		start();
		// 3704 m is 3.704 km, 2.3016 mi, 2 nmi, 4051 yd, 12152 ft.
		track().setNotificationInterval(3704f);
		// Each row holds a long unit, the 3704 m interval shown to four decimals, and the metres
		// per unit used to check that 2.5 is read back in metres, for example 2.5 × 1609.34 =
		// 4023.35 for miles.
		String[][] longUnits = {
				{"s_kilometres", "3.7040", "1000"},
				{"s_miles", "2.3016", "1609.34"},
				{"s_nautical_miles", "2.0000", "1852"}};
		for (String[] unit : longUnits) {
			app.prefs.edit().putString("longDistanceUnits", unit[0]).commit();
			openEditor();
			assertEquals(app.translate(unit[0]), text(R.id.editTripNoticicationToggleUnits));
			assertEquals(unit[1], text(R.id.editTripNotificationIntervalEditText));
			type(R.id.editTripNotificationIntervalEditText, "2.5");
			assertEquals(2.5 * Double.parseDouble(unit[2]), editor.notificationIntervalMeters, 1e-6);
			// Cancel closes the dialog, so the next pass opens a fresh editor that reads the newly
			// set unit.
			click(R.id.editTripButtonCancel);
		}

		openEditor();
		// The toggle moves the notification field to short units and saves that choice, after
		// which the field shows metres with grouping as 3,704.
		click(R.id.editTripNoticicationToggleUnits);
		assertEquals("s_short_distance_units",
				app.prefs.getString("varShortOrLongDistUnitsNotification", ""));
		assertEquals(app.translate("s_meters"), text(R.id.editTripNoticicationToggleUnits));
		assertEquals("3,704", text(R.id.editTripNotificationIntervalEditText));
		click(R.id.editTripButtonCancel);
		// Short rows give units per metre, so typed values divide: 250 ft is 250 / 3.28084 = 76.2
		// m.
		String[][] shortUnits = {
				{"s_yards", "4,051", "1.09361"},
				{"s_feet", "12,152", "3.28084"}};
		for (String[] unit : shortUnits) {
			app.prefs.edit().putString("shortDistanceUnits", unit[0]).commit();
			openEditor();
			assertEquals(app.translate(unit[0]), text(R.id.editTripNoticicationToggleUnits));
			assertEquals(unit[1], text(R.id.editTripNotificationIntervalEditText));
			type(R.id.editTripNotificationIntervalEditText, "250");
			assertEquals(250 / Double.parseDouble(unit[2]), editor.notificationIntervalMeters, 1e-6);
			click(R.id.editTripButtonCancel);
		}

		// The toggle back to long units shows the value just read, in miles, and save stores it.
		app.prefs.edit().putString("shortDistanceUnits", "s_meters")
				.putString("longDistanceUnits", "s_miles").commit();
		openEditor();
		// 8047 m / 1609.34 = 5.0002 mi, which the toggle shows; save then stores close to the 8047
		// m that was typed.
		type(R.id.editTripNotificationIntervalEditText, "8047");
		click(R.id.editTripNoticicationToggleUnits);
		assertEquals(app.translate("s_miles"), text(R.id.editTripNoticicationToggleUnits));
		assertEquals("5.0002", text(R.id.editTripNotificationIntervalEditText));
		click(R.id.editTripButtonSave);
		assertEquals(8047f, track().getNotificationInterval(), 0.05f);
	}

	@Test
	public void theTwoRateFieldsAreInversesRewritingEachOtherInLongOrShortUnits() {
		start();
		// metres in one unit of each kind
		Object[][] units = {
				{"s_long_distance_units", "s_kilometres", 1000.0},
				{"s_long_distance_units", "s_miles", 1609.34},
				{"s_long_distance_units", "s_nautical_miles", 1852.0},
				{"s_short_distance_units", "s_meters", 1.0},
				{"s_short_distance_units", "s_yards", 1 / 1.09361},
				{"s_short_distance_units", "s_feet", 1 / 3.28084}};
		for (Object[] unit : units) {
			String kind = (String) unit[0];
			String name = (String) unit[1];
			double metres = (Double) unit[2];
			track().setCustomMultiplier(0.05f);
			app.prefs.edit().putString("varShortOrLongDistUnitsCustom", kind)
					.putString(kind.startsWith("s_long") ? "longDistanceUnits" : "shortDistanceUnits", name)
					.commit();
			openEditor();
			assertEquals(app.translate(name), text(R.id.editTripCustomUnitsToggle1));
			assertEquals(app.translate(name), text(R.id.editTripCustomUnitsToggle2));
			// The rate field shows units per chosen length, the multiplier times the metres per
			// unit: 0.05 × 1609.34 = 80.467 per mile, with the inverse field at 1 / 80.467 =
			// 0.012427. The tolerance allows rounding to three decimals plus a relative 1e-4.
			double shown = 0.05 * metres;
			assertEquals(name, shown, number(R.id.editTripCustomValueEditText1), 0.0005 + shown * 1e-4);
			assertEquals(name, 1 / shown, number(R.id.editTripCustomValueEditText2), 0.0005 + 1e-4 / shown);

			// Typing 2 makes the other field 1 / 2 = 0.5, and typing 4 in the second field
			// rewrites the first to 0.25. Save stores that 0.25 per unit divided by the unit's
			// metres, so 0.25 / 1609.34 per metre for miles.
			type(R.id.editTripCustomValueEditText1, "2");
			assertEquals(name, 0.5, number(R.id.editTripCustomValueEditText2), 1e-6);
			type(R.id.editTripCustomValueEditText2, "4");
			assertEquals(name, 0.25, number(R.id.editTripCustomValueEditText1), 1e-6);
			click(R.id.editTripButtonSave);
			assertEquals(name, 0.25 / metres, track().getCustomMultiplier(), 1e-6 * 0.25 / metres);
		}

		// Either toggle switches the kind and shows the same rate in the other units: 0.25 per ft
		// is 820.21 per km.
		app.prefs.edit().putString("longDistanceUnits", "s_kilometres").commit();
		openEditor();
		// The loop's last row left the custom fields in short units set to feet, so this toggle
		// starts from 0.25 per foot.
		click(R.id.editTripCustomUnitsToggle2);
		assertEquals("s_long_distance_units", app.prefs.getString("varShortOrLongDistUnitsCustom", ""));
		assertEquals(app.translate("s_kilometres"), text(R.id.editTripCustomUnitsToggle1));
		assertEquals(820.21, number(R.id.editTripCustomValueEditText1), 0.001);
		// Toggling back returns to feet, and the rate comes back to 0.25 within 1e-6.
		click(R.id.editTripCustomUnitsToggle1);
		assertEquals(app.translate("s_feet"), text(R.id.editTripCustomUnitsToggle2));
		assertEquals(0.25, number(R.id.editTripCustomValueEditText1), 1e-6);
	}

	@Test
	public void textThatIsNotANumberTurnsRedAndChangesNothingAndCancelKeepsTheTrip() {
		start();
		// 2000 m in kilometres shows as 2.0000, and 0.05 per metre shows as 50 per kilometre.
		track().setNotificationInterval(2000f);
		track().setCustomMultiplier(0.05f);
		app.tripStore.setModified(true);
		openEditor();
		assertEquals("2.0000", text(R.id.editTripNotificationIntervalEditText));
		assertEquals("50", text(R.id.editTripCustomValueEditText1));

		// Text that is not a number turns the field red and leaves the other fields as they were.
		type(R.id.editTripNotificationIntervalEditText, "two");
		assertTrue(red(field(R.id.editTripNotificationIntervalEditText).getBackground()));
		type(R.id.editTripCustomValueEditText1, "lots");
		assertTrue(red(field(R.id.editTripCustomValueEditText1).getBackground()));
		// The inverse field still shows 0.02 from the last valid value of 50, because bad text
		// rewrites nothing.
		assertEquals("0.02", text(R.id.editTripCustomValueEditText2));
		type(R.id.editTripCustomValueEditText2, "?");
		assertTrue(red(field(R.id.editTripCustomValueEditText2).getBackground()));
		// A bad value in the inverse field likewise leaves the first field's own bad text
		// untouched.
		assertEquals("lots", text(R.id.editTripCustomValueEditText1));
		// Empty text clears the red mark instead of setting it.
		type(R.id.editTripNotificationIntervalEditText, "");
		assertFalse(red(field(R.id.editTripNotificationIntervalEditText).getBackground()));
		click(R.id.editTripButtonSave);
		// Save keeps the stored value of every field that was invalid or empty, yet still turns
		// notifications on.
		assertEquals(2000f, track().getNotificationInterval(), 0f);
		assertEquals(0.05f, track().getCustomMultiplier(), 0f);
		assertTrue(track().areNotificationsOn());

		track().setNotificationsOn(false);
		app.tripStore.setModified(true);
		// A snapshot taken before the edits; after cancel, smallPrefs must still equal it.
		Map<String, ?> before = app.smallPrefs.getAll();
		openEditor();
		type(R.id.editTripNameEditText, "Changed");
		type(R.id.editTripNotificationIntervalEditText, "7");
		type(R.id.editTripCustomValueEditText1, "9");
		type(R.id.editTripCustomNameEditText1, "steps");
		click(R.id.editTripButtonCancel);
		assertFalse(dialog.isShowing());
		assertEquals("Trip 1", track().getName());
		assertEquals(2000f, track().getNotificationInterval(), 0f);
		assertEquals(0.05f, track().getCustomMultiplier(), 0f);
		assertFalse(track().areNotificationsOn());
		app.tripStore.setModified(true);
		assertEquals(before, app.smallPrefs.getAll());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theEditorTakesTheDialogsWidthSoCancelShowsOnOneLine() {
		start();
		openEditor();
		View container = (View) editor.getParent();
		// The editor fills the container's width less its left and right padding.
		assertEquals(container.getWidth() - container.getPaddingLeft() - container.getPaddingRight(), editor.getWidth());
		assertEquals("Cancel", text(R.id.editTripButtonCancel));
		// One line means the Cancel label fits across the button at this width.
		assertEquals(1, field(R.id.editTripButtonCancel).getLineCount());
	}
}
