/*
 * Drives the help tab and the trip import screen through real clicks and checks the intents,
 * dialogs, popups and toasts they produce. helpTab opens the activity on page 2. click performs a
 * click, idles the main looper and returns the next activity the app started, which chosen unwraps
 * when the app went through a chooser. Of the last two tests, one opens ImportTrips on its own
 * with text on the clipboard, and the other calls Utils.isValidTrackRecord directly.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpImportTest {

	@After
	public void closeActivities() {
		Screens.closeAll();
	}

	/**
	 * A point that passes the check; RECORD repeats it three times.
	 */
	private static final String POINT = "1:0:1000:32.1:-81.2:10.0:5.0";
	/**
	 * Eight parts joined by '::': a name, an id, two decimals, a whole number and the three
	 * points. The tests below break one part at a time.
	 */
	private static final String RECORD =
			"trip::track5::12.5::3.2::1000::" + POINT + "::" + POINT + "::" + POINT;

	private static TabsViewPagerFragmentActivity helpTab() {
		TabsViewPagerFragmentActivity activity =
				Screens.open();
		// Page 2 of the view pager is the help page; idling lets it build its views before they
		// are looked up.
		activity.viewPager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static Intent click(TabsViewPagerFragmentActivity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Each call takes the next started intent off the shadow's queue, so one click is matched
		// to one started activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		// Share and contact go through a chooser, whose EXTRA_INTENT holds the intent the user
		// would pick from.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void helpTabOpensSettingsFaqStoreShareAndEmail() {
		TabsViewPagerFragmentActivity activity = helpTab();
		MyApp app = (MyApp) activity.getApplication();

		assertEquals("Device location settings",
				((TextView) activity.findViewById(R.id.menuButtonDeviceLocationSettings)).getText().toString());
		// The backup and import buttons stay hidden on this tab.
		assertEquals(View.GONE, activity.findViewById(R.id.menuButtonBackupTrips).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.menuButtonImportTrips).getVisibility());

		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				click(activity, R.id.menuButtonDeviceLocationSettings).getAction());

		// FAQ: the language list, then the chosen page in a popup over the tabs
		click(activity, R.id.menuFAQ);
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("english", shadowOf(languages).getItems()[0].toString());
		// Picking the first language loads its page into the popup read below.
		shadowOf(languages).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		String faq = ((TextView) popup.getContentView().findViewById(R.id.popupTextView)).getText().toString();
		assertTrue(faq, faq.startsWith("GPS Odometer: frequently asked questions"));

		assertEquals("market://search?q=pub:Example Developer",
				click(activity, R.id.menuButtonMoreApps).getData().toString());

		long beforeRate = System.currentTimeMillis();
		assertEquals("market://details?id=com.lorvebex.gpsodometer",
				click(activity, R.id.menuButtonRate).getData().toString());
		// Rating pushes timeCanBug at least 29 days, 2 505 600 000 ms, past the click.
		assertTrue(app.prefs.getLong("timeCanBug", 0) >= beforeRate + 29L * 24 * 60 * 60 * 1000);

		assertEquals("https://play.google.com/store/apps/details?id=com.lorvebex.gpsodometer\n",
				chosen(click(activity, R.id.menuButtonShareApp)).getStringExtra(Intent.EXTRA_TEXT));

		Intent email = chosen(click(activity, R.id.menuButtonContact));
		assertEquals(Arrays.asList("developer@mail.example"),
				Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("GPS Odometer (Gp) v:1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// No long press on the FAQ came before this, so the mail has no body.
		assertNull(email.getStringExtra(Intent.EXTRA_TEXT));

		// a device without location settings gets an error toast instead
		shadowOf(activity.getApplication()).checkActivities(true);
		click(activity, R.id.menuButtonDeviceLocationSettings);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailCarriesPreferenceDumpOnlyWithin30sOfLongPressOnFaq() {
		TabsViewPagerFragmentActivity activity = helpTab();
		HelpFragment help = (HelpFragment) activity.pagerAdapter.getItem(2);

		// The long press still counts even though performLongClick reports it as not consumed; the
		// next mail carries the dump.
		assertFalse(activity.findViewById(R.id.menuFAQ).performLongClick());
		String body = chosen(click(activity, R.id.menuButtonContact)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("warning!"));
		// The dump lists each preference as name:value on its own line; prefsMinAccuracy is 50
		// here.
		assertTrue(body, body.contains("prefsMinAccuracy:50\n"));

		// Moves the long press 31 s back, past the 30 s window, so the next mail has no body
		// again.
		help.lastLongClickTime = System.currentTimeMillis() - 31 * 1000;
		assertNull(chosen(click(activity, R.id.menuButtonContact)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void faqListsEnglishFirstOnANonEnglishDevice() {
		assertEquals("de", Locale.getDefault().getLanguage());
		TabsViewPagerFragmentActivity activity = helpTab();
		HelpFragment help = (HelpFragment) activity.pagerAdapter.getItem(2);

		click(activity, R.id.menuFAQ);

		// English comes first even though the device language is German.
		assertEquals("en.html", help.faqFileNames.get(0));
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(languages.isShowing());
		// Only English is listed in the dialog.
		assertEquals(Arrays.asList("english"), Arrays.asList(shadowOf(languages).getItems()));
	}

	@Test
	public void importScreenMarksEachCopiedLine() {
		ImportTrips screen = Robolectric.buildActivity(ImportTrips.class).setup().get();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// Two lines; the trailing newline adds no third entry, as the count of 2 below shows.
		clipboard.setPrimaryClip(ClipData.newPlainText("trips", RECORD + "\nnot a trip\n"));

		// Reads the clipboard into the list, one entry per line.
		screen.findViewById(R.id.importTripsButton1).performClick();
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) screen.findViewById(R.id.importTripsListView);
		assertEquals(2, list.getAdapter().getCount());
		View valid = list.getAdapter().getView(0, null, list);
		View invalid = list.getAdapter().getView(1, null, list);
		assertEquals(RECORD, ((TextView) valid).getText().toString());
		assertEquals("not a trip", ((TextView) invalid).getText().toString());
		// Green for a line that passes isValidTrackRecord, red for one that doesn't.
		assertEquals(Color.rgb(41, 155, 35), ((ColorDrawable) valid.getBackground()).getColor());
		assertEquals(Color.rgb(141, 55, 35), ((ColorDrawable) invalid.getBackground()).getColor());
	}

	@Test
	public void trackRecordNeedsEightPartsOfNumbersAndThreeSevenPartPoints() {
		assertTrue(Utils.isValidTrackRecord(RECORD));
		// The name part can be anything, and an id of plain 7 passes as well as track5.
		assertTrue(Utils.isValidTrackRecord("anything::7::0::0::0::" + POINT + "::" + POINT + "::" + POINT));

		assertFalse(Utils.isValidTrackRecord("no separators"));
		// Nine parts: one point too many.
		assertFalse(Utils.isValidTrackRecord(RECORD + "::" + POINT));
		// Seven parts: one point too few.
		assertFalse(Utils.isValidTrackRecord("trip::track5::12.5::3.2::1000::" + POINT + "::" + POINT));
		assertFalse(Utils.isValidTrackRecord(RECORD.replace("track5", "trackX")));
		assertFalse(Utils.isValidTrackRecord(RECORD.replace("12.5", "far")));
		assertFalse(Utils.isValidTrackRecord(RECORD.replace("3.2", "fast")));
		// The fifth part must be whole, so 10.5 fails.
		assertFalse(Utils.isValidTrackRecord(RECORD.replace("::1000::", "::10.5::")));
		// points: seven colon-separated numbers, the first three whole
		assertFalse(Utils.isValidTrackRecord(RECORD.replace(POINT, "1:0:1000:32.1:-81.2:10.0")));
		assertFalse(Utils.isValidTrackRecord(RECORD.replace(POINT, "1.5:0:1000:32.1:-81.2:10.0:5.0")));
		assertFalse(Utils.isValidTrackRecord(RECORD.replace(POINT, "1:0:1000:north:-81.2:10.0:5.0")));
		// Semicolons in place of colons fail, so the point separator is fixed.
		assertFalse(Utils.isValidTrackRecord(RECORD.replace(POINT, "1;0;1000;32.1;-81.2;10.0;5.0")));
	}
}
