/*
 * Passes every finished edit of the notification interval field to
 * TripEditView.onNotificationIntervalEdited along with that field. That call turns the typed text
 * into notificationIntervalMeters, or into a red background when the text is not a number.
 */
package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class NotificationIntervalWatcher implements TextWatcher {
	final TripEditView editView;

	NotificationIntervalWatcher(final TripEditView paramTripEditView) {
		editView = paramTripEditView;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
		TripEditView.onNotificationIntervalEdited(editView, editView.notificationIntervalEdit);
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
