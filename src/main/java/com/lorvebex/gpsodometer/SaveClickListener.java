package com.lorvebex.gpsodometer;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final TripEditView dialog;

	SaveClickListener(final TripEditView paramTripEditView) {
		dialog = paramTripEditView;
	}

	@Override
	public final void onClick(final View view) {
		final TrackStore tStore = dialog.app.tripStore;
		final Track record = tStore.getTrack(dialog.tripId);
		final String latestTripName = dialog.tripNameEdit.getEditableText().toString();
		record.setName(latestTripName);
		record.setDistanceMeters((float) dialog.distanceMeters);
		
	    record.setCustomDistance((float) dialog.customDistance);
	    
		record.setCustomName(dialog.customNameEdit1.getText().toString());
		
		record.setStatus(1);

		tStore.saveTrips(true);
		dialog.dialog.dismiss();
	}
}
