/*
 * Closes the trip edit dialog without storing anything, by dismissing the dialog field of the
 * TripEditView given at construction.
 */
package com.lorvebex.gpsodometer;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final TripEditView editView;

	CancelClickListener(final TripEditView paramTripEditView) {
		editView = paramTripEditView;
	}

	@Override
	public final void onClick(final View view) {
		editView.dialog.dismiss();
	}
}
