/*
 * Button handler that flips the custom-field distance unit preference between the long and short
 * unit keys, then asks the TripEditView to redraw its custom fields.
 */
package com.lorvebex.gpsodometer;

import android.content.SharedPreferences;
import android.view.View;

final class ToggleCustomUnitsListener implements View.OnClickListener {
	final TripEditView editView;

	ToggleCustomUnitsListener(final TripEditView paramTripEditView) {
		editView = paramTripEditView;
	}

	@Override
	public final void onClick(final View paramView) {
		final SharedPreferences tpm = editView.app.prefs;
		final String str = "varShortOrLongDistUnitsCustom";
		final String ext = "s_long_distance_units";
		// A missing value counts as long, so the first click stores short; any other stored value
		// is written back unchanged.
		String ld = tpm.getString(str, ext);
		if (ld.equals("s_long_distance_units")) {
			ld = "s_short_distance_units";
		} else if (ld.equals("s_short_distance_units")) {
			ld = "s_long_distance_units";
		}
		final SharedPreferences.Editor tp = editView.app.prefs.edit();
		tp.putString("varShortOrLongDistUnitsCustom", ld).commit();

		editView.refreshCustomFields();
	}
}
