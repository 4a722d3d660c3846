/*
 * Dialog click listener that, whichever button is pressed, starts the system screen for location
 * source settings from the given activity.
 */
package com.lorvebex.gpsodometer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

	final TabsViewPagerFragmentActivity appFrame;

	LocationSettingsClickListener(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is left as it is; only the settings screen is launched.
		appFrame.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
