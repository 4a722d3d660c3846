/*
 * Flips the stored custom unit key between long and short, saves it and refreshes the owner's
 * custom fields. A missing preference counts as long, so the first click selects short; any other
 * stored value is written back unchanged.
 */
package com.lorvebex.gpsodometer;

import android.view.View;

/* Toggles the custom distance units between short and long */
final class UnitsToggleListener implements View.OnClickListener { 
	final TripEditView owner;

	UnitsToggleListener(TripEditView owner) {
			this.owner = owner;
		}
		public void onClick(View arg0) {
			String currentSetting = owner.app.prefs.getString("varShortOrLongDistUnitsCustom", "s_long_distance_units");
			if(currentSetting.equals("s_long_distance_units"))
				currentSetting = "s_short_distance_units";
			else if(currentSetting.equals("s_short_distance_units"))
				currentSetting = "s_long_distance_units";
			owner.app.prefs.edit().putString("varShortOrLongDistUnitsCustom", currentSetting).commit();
			owner.refreshCustomFields();
		}};
