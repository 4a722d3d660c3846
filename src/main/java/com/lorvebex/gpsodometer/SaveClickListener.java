package com.lorvebex.gpsodometer;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final TripEditView dialog;

	SaveClickListener(final TripEditView paramTripEditView) {
		dialog = paramTripEditView;
	}

	@Override
	public final void onClick(final View view) {
		final TrackManager tStore = dialog.app.tripStore;
		final Track record = tStore.getTrack(dialog.tripId);
		final String latestTripName = dialog.tripNameEdit.getEditableText().toString();
		record.setName(latestTripName);
		record.setNotificationInterval((float) dialog.distanceMeters);
		
	    record.setCustomMultiplier((float) dialog.customDistance);
	    
		record.setCustomSuffix(dialog.customNameEdit1.getText().toString());
		
		record.setNotificationsOn(true);

		tStore.setModified(true);
		dialog.dialog.dismiss();
	}
}
