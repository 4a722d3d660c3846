/*
 * Robolectric tests of the settings tab. They open the main activity through Screens, take the
 * ListView of page 3 and drive its Preference rows and the dialogs they open, then check that each
 * stored choice reaches the code that reads it. Other tests build LanguageMap directly to check
 * English text, fallback and locale-code names, and check the defaults a new install holds.
 * closeActivities runs after every test, so page threads stop before the next test starts.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void closeActivities() {
		Screens.closeAll();
	}

	/** The keys in the order the settings screen lists them; each is the one its readers read. */
	private static final List<String> READER_KEYS = Arrays.asList("prefRefLanguage", "longDistanceUnits",
			"shortDistanceUnits", "prefRefSpeedUnits", "coordFormat", "prefRefTrackOrLocationNameWithoutIncrement",
			"prefRefPauseReminderInterval", "runOnBoot", "prefRefKeepScreenAwake", "prefRefScreenOrientation",
			"prefRefTheme", "prefRefWidgetUpdateInterval", "prefRefFilterLevel", "prefsMinAccuracy");

	/**
	 * Idling the main looper runs whatever setup posted, so dialogs and row contents are in place
	 * before a test inspects them.
	 */
	private static TabsViewPagerFragmentActivity start() {
		TabsViewPagerFragmentActivity activity =
				Screens.open();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static ListView settingsList(TabsViewPagerFragmentActivity activity) {
		// Page 3 is the settings fragment, and its root view must be the preference ListView or
		// the cast fails.
		return (ListView) activity.pagerAdapter.getItem(3).getView();
	}

	/**
	 * Reads every adapter item as a Preference, in row order, so list indexes line up with
	 * READER_KEYS.
	 */
	private static List<Preference> preferences(ListView list) {
		List<Preference> preferences = new ArrayList<Preference>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			preferences.add((Preference) list.getAdapter().getItem(i));
		}
		return preferences;
	}

	/** Taps the row of the given setting and returns the dialog it opens. */
	private static AlertDialog tapSetting(ListView list, String key) {
		// The row position is the key's index in READER_KEYS, which the first test checks against
		// the screen's order; a key missing from the list gives -1.
		list.performItemClick(null, READER_KEYS.indexOf(key), 0);
		ShadowLooper.idleMainLooper();
		// If the tap opens no dialog, this still returns whichever dialog was shown last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstStartOpensLanguageListOnceAndChoicesReachTheirReaders() {
		TabsViewPagerFragmentActivity activity = start();
		MyApp app = (MyApp) activity.getApplication();
		// The same fragment object the pager shows; FirstRunFlagClearer is handed it directly
		// below.
		SettingsFragment settings = (SettingsFragment) activity.pagerAdapter.getItem(3);

		// first start: the settings tab with the language list open
		assertEquals(3, activity.viewPager.getCurrentItem());
		// getItems gives the names as shown; English is later clicked by its index in this list,
		// so the list order does not matter.
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(languages.isShowing());
		List<CharSequence> languageNames = Arrays.asList(shadowOf(languages).getItems());
		assertTrue(languageNames.contains("english"));

		ListView list = settingsList(activity);
		List<String> keys = new ArrayList<String>();
		for (Preference preference : preferences(list)) {
			keys.add(preference.getKey());
			// A title still starting with s_ would be an untranslated key; the title itself is the
			// failure message.
			assertFalse(preference.getTitle().toString(), preference.getTitle().toString().startsWith("s_"));
		}
		// Pins the row order that tapSetting depends on.
		assertEquals(READER_KEYS, keys);
		// Row 1 is longDistanceUnits: its entries are shown translated, while its stored values
		// stay s_ keys, as the unit check below shows.
		assertEquals(Arrays.asList("km", "miles", "nautical miles"),
				Arrays.asList(((ListPreference) preferences(list).get(1)).getEntries()));

		// the flag clearer's thread, run here instead of waiting for it
		new FirstRunFlagClearer(settings).run();
		// The old map and adapter are kept to prove the choice replaces them instead of editing
		// them in place.
		LanguageMap oldStrings = app.languageStrings;
		ListAdapter oldRows = list.getAdapter();
		TextView faqButton = (TextView) activity.findViewById(R.id.menuFAQ);
		// The dummy text proves that the choice rewrites views already on screen, not only views
		// made afterwards.
		faqButton.setText("stale");

		shadowOf(languages).clickOnItem(languageNames.indexOf("english"));
		ShadowLooper.idleMainLooper();

		assertEquals("english", app.prefs.getString("prefRefLanguage", null));
		assertNotSame(oldStrings, app.languageStrings);
		assertNotSame(oldRows, list.getAdapter());
		assertEquals("Frequently asked questions", faqButton.getText().toString());
		assertEquals("Language", preferences(list).get(0).getTitle());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// long distance units: the home tab shows miles on its next tick (sent here, as its
		// refresh thread does while the app is not paused)
		shadowOf(tapSetting(list, "longDistanceUnits")).clickOnItem(1);
		// Item 1 is stored as the key s_miles, not as the word shown.
		ShadowLooper.idleMainLooper();
		assertEquals("s_miles", app.prefs.getString("longDistanceUnits", null));
		activity.viewPager.setCurrentItem(0);
		// Cleared so the message below is handled as one sent while the app is not paused.
		app.prefs.edit().putBoolean("appPaused", false).commit();
		OdometerFragment home = (OdometerFragment) activity.pagerAdapter.getItem(0);
		// A message with what 0 and obj "update", the form this test sends to make the home page
		// refresh.
		home.uiHandler.sendMessage(Message.obtain(home.uiHandler, 0, "update"));
		ShadowLooper.idleMainLooper();
		// No trip has run, so the distance is zero, now shown in miles.
		assertEquals("0.00 miles", ((TextView) activity.findViewById(R.id.textDist1)).getText().toString());

		// the name for new trips numbers the next trips; blank gives the date
		AlertDialog nameDialog = tapSetting(list, "prefRefTrackOrLocationNameWithoutIncrement");
		((EditText) nameDialog.findViewById(android.R.id.edit)).setText("Ride");
		// The edited name is saved only when the positive button is clicked.
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Each createTrack numbers the stored name afresh: the first gives Ride 1, the next Ride
		// 2.
		assertEquals("Ride 1", app.tripStore.getTrack(TrackFormatter.createTrack(app)).getName());
		assertEquals("Ride 2", app.tripStore.getTrack(TrackFormatter.createTrack(app)).getName());
		// An empty name switches to a dated name, and the regex requires an hh:mm:ss time between
		// spaces.
		app.prefs.edit().putString("prefRefTrackOrLocationNameWithoutIncrement", "").commit();
		String dated = app.tripStore.getTrack(TrackFormatter.createTrack(app)).getName();
		assertTrue(dated, dated.matches(".* \\d\\d:\\d\\d:\\d\\d .*"));
	}

	/**
	 * For every ListPreference, each offered value is stored with setValue and handed to the code
	 * that reads that key; the last assert checks that setValue wrote it through to app.prefs.
	 */
	@Test
	public void everyOfferedValueIsOneItsReaderUnderstands() {
		TabsViewPagerFragmentActivity activity = start();
		MyApp app = (MyApp) activity.getApplication();

		for (Preference preference : preferences(settingsList(activity))) {
			// Only list rows carry a fixed set of values; the other rows are skipped.
			if (!(preference instanceof ListPreference)) {
				continue;
			}
			ListPreference choice = (ListPreference) preference;
			String key = choice.getKey();
			for (CharSequence value : choice.getEntryValues()) {
				String v = value.toString();
				choice.setValue(v);
				String what = key + "=" + v;
				if (key.equals("prefRefLanguage")) {
					// every language shows English, never raw keys
					LanguageMap strings = new LanguageMap(v, app);
					// A fresh map is built for every offered name, so any name lacking a string
					// falls back to English or fails here.
					assertEquals(what, "Language", strings.translate("s_language"));
					assertEquals(what, "km/h", strings.translate("s_kilometres_per_hour_abr"));
				} else if (key.equals("longDistanceUnits")) {
					// Each formatter reads the stored unit and ends its text with a space and the
					// unit's translated name; speed uses the key with _abr appended.
					assertTrue(what, TrackFormatter.formatLongDistance(app, "none", null).endsWith(" " + app.translate(v)));
				} else if (key.equals("shortDistanceUnits")) {
					assertTrue(what, TrackFormatter.formatShortDistance(app, "none").endsWith(" " + app.translate(v)));
				} else if (key.equals("prefRefSpeedUnits")) {
					assertTrue(what, TrackFormatter.formatSpeed(app).endsWith(" " + app.translate(v + "_abr")));
				} else if (key.equals("prefRefScreenOrientation")) {
					assertEquals(what, v, AppPrefs.getOrientation(app));
				} else if (key.equals("prefRefTheme")) {
					assertEquals(what, v, AppPrefs.getTheme(app));
				} else if (key.equals("prefRefPauseReminderInterval") || key.equals("prefRefWidgetUpdateInterval")) {
					// s_never must be the only interval giving 0 ms; every other value must give a
					// nonzero interval.
					assertEquals(what, v.equals("s_never"), Utils.getIntervalMillis(v) == 0);
				} else if (key.equals("prefRefFilterLevel")) {
					assertEquals(what, v, AppPrefs.getDistanceExponent(app));
					// The value must also parse as a float once " *" is removed; a
					// NumberFormatException fails the test.
					Float.parseFloat(v.replace(" *", ""));
				} else if (key.equals("prefsMinAccuracy")) {
					// Likewise the minimum accuracy must be an integer string.
					Integer.valueOf(v);
				}
				// setValue stored the value under the row's own key.
				assertEquals(what, v, app.prefs.getString(key, null));
			}
		}
	}

	@Test
	public void languageMapReadsEnglishAndFallsBackToIt() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Removed first, so the positive stamp checked at the end can only come from the
		// constructors below.
		app.prefs.edit().remove("languageBuildTime").commit();

		// One name is "none", another is not one of the app's language names, so fallback is
		// covered as well as English.
		for (String name : new String[] {"none", "english", "Deutsch", "\u65e5\u672c\u8a9e"}) {
			LanguageMap strings = new LanguageMap(name, app);
			assertEquals(name, "Language", strings.translate("s_language"));
			assertEquals(name, "OK", strings.translate("OK"));
			assertEquals(name, "You may want to pause GPS Odometer",
					strings.translate("s_you_may_want_to_pause_gps_odometer"));
			// An unknown key comes back unchanged, not null or empty.
			assertEquals(name, "s_no_such_key", strings.translate("s_no_such_key"));
		}
		// building a map stamps the time the activity's update hangs on
		assertTrue(app.prefs.getLong("languageBuildTime", 0) > 0);
	}

	@Test
	public void languageNameMapsLocaleCodes() {
		// Both underscore and dash forms and bare codes are accepted, and the country part is
		// ignored where the language has one name.
		assertEquals("english", LanguageMap.languageName("en_US"));
		assertEquals("Espa\u00f1ol", LanguageMap.languageName("es_MX"));
		assertEquals("Portugu\u00eas", LanguageMap.languageName("pt_BR"));
		assertEquals("\u05e2\u05d1\u05e8\u05d9\u05ea", LanguageMap.languageName("iw"));
		assertEquals("\u7b80\u4f53\u4e2d\u6587", LanguageMap.languageName("zh-cn"));
		assertEquals("\u7e41\u9ad4\u4e2d\u6587", LanguageMap.languageName("zh-tw"));
		assertEquals("Lietuvi\u0173", LanguageMap.languageName("lt"));
		assertEquals("Latvie\u0161u", LanguageMap.languageName("lv"));
		assertEquals("Norsk", LanguageMap.languageName("nb_NO"));
		// A code it does not know falls back to english.
		assertEquals("english", LanguageMap.languageName("xx"));
	}

	@Test
	public void newInstallHasTheDefaultsAndKeepsAStoredChoice() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();

		// The application Robolectric made for this test already holds these defaults, without any
		// activity being opened.
		assertEquals("s_kilometres", app.prefs.getString("longDistanceUnits", null));
		assertEquals("s_meters", app.prefs.getString("shortDistanceUnits", null));
		assertEquals("s_kilometres_per_hour", app.prefs.getString("prefRefSpeedUnits", null));
		assertEquals("s_theme_dark", app.prefs.getString("prefRefTheme", null));
		assertEquals("s_dynamic", app.prefs.getString("prefRefScreenOrientation", null));
		assertEquals("0.85", app.prefs.getString("prefRefFilterLevel", null));
		assertEquals("50", app.prefs.getString("prefsMinAccuracy", null));

		// One stored choice and one removed key: initDefaults must keep the first and restore the
		// second.
		app.prefs.edit().putString("longDistanceUnits", "s_miles").remove("prefRefTheme").commit();
		AppPrefs.initDefaults(app);
		assertEquals("s_miles", AppPrefs.getLongDistanceUnits(app));
		assertEquals("s_theme_dark", app.prefs.getString("prefRefTheme", null));
	}
}
