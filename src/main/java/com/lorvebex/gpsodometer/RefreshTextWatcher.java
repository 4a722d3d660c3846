package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class RefreshTextWatcher implements TextWatcher {
	final TripEditView dialog;

	RefreshTextWatcher(final TripEditView paramTripEditView) {
		dialog = paramTripEditView;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
		TripEditView.onNotificationIntervalEdited(dialog, dialog.notificationIntervalEdit);
	}

	@Override
	public final void beforeTextChanged(final CharSequence sequence, final int start,
			final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence sequence, final int start, final int before,
			final int count) {
	}
}
