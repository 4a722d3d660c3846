/*
 * Keeps the TripEditView it was built with and writes empty text into that view's tripNameEdit
 * field on each click of the control it is set on.
 */
package com.lorvebex.gpsodometer;

import android.view.View;

/**
 * Empties the trip name field whenever the clear control is clicked.
 */
final class ClearTripNameClickListener implements View.OnClickListener {

	final TripEditView editView;

	ClearTripNameClickListener(TripEditView tripEditView) {
		editView = tripEditView;
	}

	@Override
	public final void onClick(View v) {
		editView.tripNameEdit.setText("");
	}

}
