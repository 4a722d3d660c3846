/*
 * Save button of the trip edit dialog: copies the name text, notification interval in meters,
 * custom multiplier and custom suffix from the TripEditView into the Track found by its tripId,
 * then closes the dialog.
 */
package com.lorvebex.gpsodometer;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final TripEditView editView;

	SaveClickListener(final TripEditView paramTripEditView) {
		editView = paramTripEditView;
	}

	@Override
	public final void onClick(final View view) {
		final TrackManager tStore = editView.app.tripStore;
		final Track record = tStore.getTrack(editView.tripId);
		final String latestTripName = editView.tripNameEdit.getEditableText().toString();
		record.setName(latestTripName);
		record.setNotificationInterval((float) editView.notificationIntervalMeters);
		
	    record.setCustomMultiplier((float) editView.customMultiplier);
	    
		record.setCustomSuffix(editView.customNameEdit1.getText().toString());
		
		// Notifications are switched on at every save, whatever their previous state.
		record.setNotificationsOn(true);

		tStore.setModified(true);
		editView.dialog.dismiss();
	}
}
