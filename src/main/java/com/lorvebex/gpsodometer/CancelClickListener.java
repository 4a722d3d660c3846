package com.lorvebex.gpsodometer;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final TripEditView dialog;

	CancelClickListener(final TripEditView paramTripEditView) {
		dialog = paramTripEditView;
	}

	@Override
	public final void onClick(final View view) {
		dialog.dialog.dismiss();
	}
}
