/*
 * Each preference key sits beside its default in one table, so the getters and initDefaults always
 * read the same pairs. Each getter picks its row by a fixed index, and every value, even the
 * filter level, is read and written as a string.
 */
package com.lorvebex.gpsodometer;

import android.content.SharedPreferences;

/**
 * Reads the unit, theme, orientation and filter settings under the keys the settings screen
 * writes, each with its default.
 */
public final class AppPrefs {
	/**
	 * The row order is the index each getter passes to get, so inserting or reordering rows
	 * changes what every later getter returns.
	 */
	private static final String[][] DEFAULTS = {
		{"longDistanceUnits", "s_kilometres"},
		{"shortDistanceUnits", "s_meters"},
		{"prefRefSpeedUnits", "s_kilometres_per_hour"},
		{"prefRefTheme", "s_theme_dark"},
		{"prefRefScreenOrientation", "s_dynamic"},
		{"prefRefFilterLevel", "0.85"}};

	private static String get(MyApp app, int index) {
		return app.prefs.getString(DEFAULTS[index][0], DEFAULTS[index][1]);
	}

	/** Writes the default of every key above that has no value yet. */
	public static void initDefaults(MyApp app) {
		SharedPreferences.Editor editor = app.prefs.edit();
		for (String[] pair : DEFAULTS) {
			// Keys that already hold a value, including one the user chose, are left untouched;
			// only absent keys are written.
			if (!app.prefs.contains(pair[0])) {
				editor.putString(pair[0], pair[1]);
			}
		}
		// commit writes synchronously, so the defaults are stored before this method returns.
		editor.commit();
	}

	public static String getLongDistanceUnits(MyApp app) {
		return get(app, 0);
	}

	public static String getShortDistanceUnits(MyApp app) {
		return get(app, 1);
	}

	public static String getSpeedUnits(MyApp app) {
		return get(app, 2);
	}

	public static String getTheme(MyApp app) {
		return get(app, 3);
	}

	public static String getOrientation(MyApp app) {
		return get(app, 4);
	}

	public static String getDistanceExponent(MyApp app) {
		return get(app, 5);
	}
}
