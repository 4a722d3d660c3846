/*
 * Builds the settings screen in code and stores each choice in the app's SharedPreferences under
 * its own key. onCreate registers the fragment as a preference listener and calls initLists, which
 * allocates the value arrays and some translated label arrays and then calls
 * buildPreferenceScreen. That method fills the remaining labels, creates one preference per
 * setting and installs the screen. Most stored values are translation keys such as "s_miles",
 * translated at the same index to make the label, so each values array and its entries array must
 * keep the same length and order. On a first run the language chooser opens by itself and
 * FirstRunFlagClearer then turns the flag off.
 */
package com.lorvebex.gpsodometer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Locale;

public class SettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Replaced on every initLists and buildPreferenceScreen call; the screen is bound to whichever
	 * ListView was made last.
	 */
	private ListView listView;


	/**
	 * Serves as both labels and stored values, so prefRefLanguage holds a native language name.
	 * buildPreferenceScreen reorders this field in place, and later builds start from that order.
	 */
	private CharSequence[] languageNames = {"english", "Espa\u00f1ol", "Fran\u00e7ais", "Deutsch", "Nederlands", "Portugu\u00eas",
			"\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "\u7b80\u4f53\u4e2d\u6587", "\u7e41\u9ad4\u4e2d\u6587",
			"dansk", "Eesti", "suomi", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
			"\u05e2\u05d1\u05e8\u05d9\u05ea", "\u0939\u093f\u0902\u0926\u0940", "magyar", "\u010ce\u0161tina",
			"Indonesia", "Italiano", "Polski", "\u65e5\u672c\u8a9e", "\ud55c\uad6d\uc5b4", "Latvie\u0161u",
			"Lietuvi\u0173", "Norsk", "Rom\u00e2n\u0103", "\u0440\u0443\u0441\u0441\u043a\u0438\u0439",
			"sloven\u010dina", "sloven\u0161\u010dina", "Svenska", "\u0e44\u0e17\u0e22", "T\u00fcrk\u00e7e",
			"Vi\u1ec7t Nam", "\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438", "catal\u00e0"};

	private CharSequence[] delayValues = {"0","5","10","15","20","25","30","45","60"};
	private CharSequence[] longDistanceUnitValues;
	private CharSequence[] longDistanceUnitEntries;
	private CharSequence[] shortDistanceUnitValues;
	private CharSequence[] shortDistanceUnitEntries;
	private CharSequence[] speedUnitValues;
	private CharSequence[] speedUnitEntries;
	private CharSequence[] coordFormatValues;
	private CharSequence[] coordFormatEntries;
	private CharSequence[] screenOrientationValues;
	private CharSequence[] screenOrientationEntries;

	private CharSequence[] widgetIntervalValues;
	private CharSequence[] widgetIntervalEntries;

	/**
	 * Parallel to accuracyValues by index; the asterisk appears only in the shown label, so the
	 * stored value stays a plain number string such as "50".
	 */
	private CharSequence[] accuracyEntries = {"20 m", "30 m", "40 m", "50 m *", "75 m", "100 m", "150 m", "250 m"};
	private CharSequence[] accuracyValues = {"20", 	  "30",   "40",   "50",     "75",  "100",   "150",   "250"};

	/**
	 * Parallel to filterLevelValues by index; as with accuracy, only the label carries the
	 * asterisk.
	 */
	private CharSequence[] filterLevelEntries = {"0.60", "0.70", "0.80",  "0.85 *", "0.90", 
		"0.95", "1.00", "1.05",  "1.10",  "1.20",  "1.30",  "1.40", "1.60", "2.00", "2.50"};
	private CharSequence[] filterLevelValues = {"0.60",  "0.70",  "0.80", "0.85",   "0.90",  "0.95", 
		"1.00",  "1.05",  "1.10",   "1.20",   "1.30",  "1.40", "1.60",  "2.00", "2.50"};

	private CharSequence[] themeEntries;
	/**
	 * These stored values are also the translation keys that initLists uses to fill themeEntries.
	 */
	private CharSequence[] themeValues = {"s_theme_dark", "s_theme_light"};

	/**
	 * Stored under prefRefPauseReminderInterval. PauseReminder compares the value with "s_never",
	 * passes it to Utils.getIntervalMillis and translates it into the notification text.
	 */
	private CharSequence[] pauseIntervalValues;
	private CharSequence[] pauseIntervalEntries;


	/**
	 * Writes into label arrays that initLists allocated, so it must run after initLists; with
	 * those arrays still null the index writes throw NullPointerException.
	 */
	private void buildPreferenceScreen() {
		Locale locale = Locale.getDefault();
		String languageCode = locale.getLanguage();
		// move the current language to the second position of the list
		String currentLanguage = LanguageMap.languageName(languageCode);
		// Swaps rather than shifts. Example: if the default language maps to "Deutsch" at index 3,
		// index 1 becomes "Deutsch" and index 3 becomes "Español". For "english" at index 0, the
		// swap moves it to 1 and the later visit to index 1 assigns it to itself. A name that is
		// not in the list changes nothing.
		for (int i = 0; i < languageNames.length; i++)	{
			if (languageNames[i].equals(currentLanguage))	{
				languageNames[i] = languageNames[1];
				languageNames[1] = currentLanguage;
			}
		}

		// Index order matches longDistanceUnitValues from initLists; every label block below
		// follows the same rule with its own values array.
		longDistanceUnitEntries[0] = getApp().translate("s_kilometres");
		longDistanceUnitEntries[1] = getApp().translate("s_miles");
		longDistanceUnitEntries[2] = getApp().translate("s_nautical_miles");

		shortDistanceUnitEntries[0] = getApp().translate("s_meters");
		shortDistanceUnitEntries[1] = getApp().translate("s_yards");
		shortDistanceUnitEntries[2] = getApp().translate("s_feet");

		coordFormatEntries[0] = getApp().translate("s_decimal"); 
		coordFormatEntries[1] = getApp().translate("s_degrees_minutes_seconds");
		coordFormatEntries[2] = getApp().translate("s_degrees_minutes"); 

		screenOrientationEntries[0] = getApp().translate("s_dynamic");
		screenOrientationEntries[1] = getApp().translate("s_vertical");
		screenOrientationEntries[2] = getApp().translate("s_horizontal");

		speedUnitEntries[0] = getApp().translate("s_meters_per_second");
		speedUnitEntries[1] = getApp().translate("s_kilometres_per_hour");
		speedUnitEntries[2] = getApp().translate("s_miles_per_hour");
		speedUnitEntries[3] = getApp().translate("s_feet_per_second");
		speedUnitEntries[4] = getApp().translate("s_nautical_miles_per_hour");

		// Unlike the other lists, both pause interval arrays are created here, so each rebuild
		// makes them anew.
		pauseIntervalValues = new CharSequence[]	{"s_never", "s_2minutes", "s_15minutes", "s_30minutes", "s_1hour", "s_2hours", "s_4hours"};
		pauseIntervalEntries = new CharSequence[pauseIntervalValues.length];

		pauseIntervalEntries[0] = getApp().translate("s_never");	
		pauseIntervalEntries[1] = getApp().translate("s_2minutes");
		pauseIntervalEntries[2] = getApp().translate("s_15minutes");
		pauseIntervalEntries[3] = getApp().translate("s_30minutes");
		pauseIntervalEntries[4] = getApp().translate("s_1hour");	
		pauseIntervalEntries[5] = getApp().translate("s_2hours");	
		pauseIntervalEntries[6] = getApp().translate("s_4hours");

		// Replaces the ListView made in initLists; the android.R.id.list id is set before the
		// screen is bound to it below.
		listView = new ListView(getActivity());
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setId(android.R.id.list);

		PreferenceScreen menu = getPreferenceManager().createPreferenceScreen(getActivity());

		// The language preference is added first, and the first-run code below passes its order as
		// its list position.
		ListPreference language = new ListPreference(getActivity());
		language.setKey("prefRefLanguage");
		language.setEntries(languageNames);
		language.setEntryValues(languageNames);
		language.setTitle(getApp().translate("s_language"));
		menu.addPreference(language);

		ListPreference longDistanceUnits = new ListPreference(getActivity());
		longDistanceUnits.setKey("longDistanceUnits");
		longDistanceUnits.setEntries(longDistanceUnitEntries);
		longDistanceUnits.setEntryValues(longDistanceUnitValues);
		longDistanceUnits.setTitle(getApp().translate("s_long_distance_units"));
		menu.addPreference(longDistanceUnits);

		ListPreference shortDistanceUnits = new ListPreference(getActivity());
		shortDistanceUnits.setKey("shortDistanceUnits");
		shortDistanceUnits.setEntries(shortDistanceUnitEntries);
		shortDistanceUnits.setEntryValues(shortDistanceUnitValues);
		shortDistanceUnits.setTitle(getApp().translate("s_short_distance_units"));
		menu.addPreference(shortDistanceUnits);

		ListPreference speedUnits = new ListPreference(getActivity());
		speedUnits.setKey("prefRefSpeedUnits");
		speedUnits.setEntries(speedUnitEntries);
		speedUnits.setEntryValues(speedUnitValues);
		speedUnits.setTitle(getApp().translate("s_speed_units"));
		menu.addPreference(speedUnits);

		ListPreference coordFormat = new ListPreference(getActivity());
		coordFormat.setKey("coordFormat");
		coordFormat.setEntries(coordFormatEntries);
		coordFormat.setEntryValues(coordFormatValues);
		coordFormat.setTitle(getApp().translate("s_coordinate_format"));
		menu.addPreference(coordFormat);

		EditTextPreference newTripName = new EditTextPreference(getActivity());
		newTripName.setKey("prefRefTrackOrLocationNameWithoutIncrement");
		newTripName.setTitle(getApp().translate("s_default_name_for_new_trip"));
		String simpleName = getApp().translate("s_trip");
		// A stored name, when present, is shown instead of the translated "s_trip" default.
		String oldPref = getApp().prefs.getString("prefRefTrackOrLocationNameWithoutIncrement", null);
		if (oldPref != null)
			simpleName = oldPref;
		newTripName.setText(simpleName);
		newTripName.setSummary(getApp().translate("s_default_name_for_new_trip_use_date_if_blank"));
		menu.addPreference(newTripName);

		ListPreference pauseIntervalChoice = new ListPreference(getActivity());
		pauseIntervalChoice.setKey("prefRefPauseReminderInterval");
		pauseIntervalChoice.setEntries(pauseIntervalEntries);
		pauseIntervalChoice.setEntryValues(pauseIntervalValues);
		pauseIntervalChoice.setTitle(getApp().translate("s_pause_reminder_interval"));
		pauseIntervalChoice.setSummary(getApp().translate("s_pause_reminder_explination"));
		menu.addPreference(pauseIntervalChoice);

		CheckBoxPreference appRunOnBoot = new CheckBoxPreference(getActivity());
		String key = "runOnBoot";
		appRunOnBoot.setKey(key);
		appRunOnBoot.setTitle(getApp().translate("s_run_on_boot"));
		// The box state is read from the same key, with false as the default; the keep-awake box
		// below does the same.
		boolean isChecked = getApp().prefs.getBoolean(key, false);
		appRunOnBoot.setChecked(isChecked);
		appRunOnBoot.setSummary(getApp().translate("s_run_on_boot_summary"));	
		menu.addPreference(appRunOnBoot);

		CheckBoxPreference keepScreenAwake = new CheckBoxPreference(getActivity());
		key = "prefRefKeepScreenAwake";
		keepScreenAwake.setKey(key);
		keepScreenAwake.setTitle(getApp().translate("s_keep_screen_awake"));
		keepScreenAwake.setSummary(getApp().translate("s_requires_application_restart"));	
		isChecked = getApp().prefs.getBoolean(key, false);
		keepScreenAwake.setChecked(isChecked);
		menu.addPreference(keepScreenAwake);

		ListPreference screenOrientation = new ListPreference(getActivity());
		screenOrientation.setKey("prefRefScreenOrientation");
		screenOrientation.setEntries(screenOrientationEntries);
		screenOrientation.setEntryValues(screenOrientationValues);
		screenOrientation.setTitle(getApp().translate("s_screen_orientation"));
		screenOrientation.setSummary(getApp().translate("s_requires_application_restart"));
		menu.addPreference(screenOrientation);

		ListPreference theme = new ListPreference(getActivity());
		theme.setKey("prefRefTheme");
		theme.setEntries(themeEntries);
		theme.setEntryValues(themeValues);
		theme.setTitle(getApp().translate("s_theme"));
		theme.setSummary(getApp().translate("s_requires_application_restart"));
		menu.addPreference(theme);

		ListPreference widgetInterval = new ListPreference(getActivity());
		widgetInterval.setKey("prefRefWidgetUpdateInterval");
		widgetInterval.setEntries(widgetIntervalEntries);
		widgetInterval.setEntryValues(widgetIntervalValues);
		widgetInterval.setTitle(getApp().translate("s_widget_update_interval"));
		menu.addPreference(widgetInterval);

		ListPreference filterLevel = new ListPreference(getActivity());
		filterLevel.setKey("prefRefFilterLevel");
		filterLevel.setEntries(filterLevelEntries);
		filterLevel.setEntryValues(filterLevelValues);
		filterLevel.setTitle(getApp().translate("s_filter_level"));
		filterLevel.setSummary(getApp().translate("s_filter_level_summary"));
		menu.addPreference(filterLevel);

		ListPreference minAccuracy = new ListPreference(getActivity());
		minAccuracy.setKey("prefsMinAccuracy");
		minAccuracy.setEntries(accuracyEntries);
		minAccuracy.setEntryValues(accuracyValues);
		minAccuracy.setTitle(getApp().translate("s_minimum_accuracy"));
		minAccuracy.setSummary(getApp().translate("s_minimum_accuracy_summary"));
		menu.addPreference(minAccuracy);

		// The screen is bound to the new ListView and given its root adapter before it is
		// installed on the fragment.
		menu.bind(listView);
		listView.setAdapter(menu.getRootAdapter());

		setPreferenceScreen(menu);


		// Runs while the "fawe3" flag is absent or true and accuracyBoost is off.
		if (getApp().prefs.getBoolean("fawe3", true) && !getApp().accuracyBoost)	{
			try	{
				// Simulates a tap on the language entry with no parent view, which opens its
				// choice dialog. Any exception is only printed, and the flag is cleared on a new
				// thread either way.
				menu.onItemClick(null, null, menu.findPreference("prefRefLanguage").getOrder(), 0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			(new Thread(new FirstRunFlagClearer(this))).start();	
		}
	}

	/**
	 * Casts the host activity's Application to MyApp. This needs the fragment to be attached,
	 * because getActivity returns null otherwise.
	 */
	final MyApp getApp() {
		return (MyApp) getActivity().getApplication();
	}


	/**
	 * Public because UiMessageHandler calls it on "update" while this tab is visible; every array,
	 * label and the whole screen are then rebuilt with fresh translations.
	 */
	public final void initLists() {

		// The values are the translation keys that get stored; the entries start empty and receive
		// their labels in buildPreferenceScreen.
		longDistanceUnitValues = new CharSequence[]	{"s_kilometres", "s_miles", "s_nautical_miles"};
		longDistanceUnitEntries = new CharSequence[longDistanceUnitValues.length];

		shortDistanceUnitValues = new CharSequence[]	{"s_meters", "s_yards", "s_feet"};
		shortDistanceUnitEntries = new CharSequence[shortDistanceUnitValues.length];

		speedUnitValues = new CharSequence[]	{"s_meters_per_second", "s_kilometres_per_hour", "s_miles_per_hour", "s_feet_per_second", "s_nautical_miles_per_hour"};
		speedUnitEntries = new CharSequence[speedUnitValues.length];

		coordFormatValues = new CharSequence[]	{"s_decimal", "s_degrees_minutes_seconds",  "s_degrees_minutes"};
		coordFormatEntries = new CharSequence[coordFormatValues.length];

		screenOrientationValues = new CharSequence[]	{"s_dynamic", "s_vertical", "s_horizontal"};
		screenOrientationEntries = new CharSequence[screenOrientationValues.length];

		// Theme and widget interval labels are translated here rather than in
		// buildPreferenceScreen.
		themeEntries = new CharSequence[2];
		themeEntries[0] = getApp().translate("s_theme_dark");
		themeEntries[1] = getApp().translate("s_theme_light");

		widgetIntervalValues = new CharSequence[]	{"s_1second", "s_3seconds", "s_10seconds", "s_30seconds", "s_1minute", "s_2minutes"};
		// Sized as 6 by hand to match the six widget interval values.
		widgetIntervalEntries = new CharSequence[6];
		widgetIntervalEntries[0] = getApp().translate("s_1second");
		widgetIntervalEntries[1] = getApp().translate("s_3seconds");
		widgetIntervalEntries[2] = getApp().translate("s_10seconds");
		widgetIntervalEntries[3] = getApp().translate("s_30seconds");
		widgetIntervalEntries[4] = getApp().translate("s_1minute");
		widgetIntervalEntries[5] = getApp().translate("s_2minutes");

		listView = new ListView(getActivity());
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setId(android.R.id.list);

		buildPreferenceScreen();

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the lists are built; onDestroy removes this registration.
		getApp().prefs.registerOnSharedPreferenceChangeListener(this);

		initLists();
	}



	/**
	 * Receives every preference change but acts on none of them.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}


	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onPause() {

		super.onPause();
	}

	@Override
	public final void onDestroy() {
		// Unregisters before super.onDestroy while the fragment is still attached, so getApp can
		// still reach the application.
		getApp().prefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}


}
