/*
 * Handles the track list's string commands on the thread of the Looper it was created on.
 * "update", posted roughly every second by UpdateThread, either blinks the add button while no
 * tracks exist or refreshes the adapter. A confirmed "deleteSelected" removes the selected track's
 * stored keys, record and list-order entry, rebuilds the list and selects the new first track.
 * Messages are dropped once the weakly referenced fragment has been collected.
 */
package com.lorvebex.gpsodometer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

final class UpdateHandler extends Handler {
	final TrackListFragment activity;
	private final WeakReference activityRef;

	UpdateHandler(final TrackListFragment paramActivity, final TrackListFragment paramActivities) {
		super();
		activity = paramActivity;	
		activityRef = new WeakReference(paramActivities);
	}

	@Override
	public final void handleMessage(final Message message) {
		final TrackListFragment activity = (TrackListFragment) activityRef.get();
		if ( activity != null) {
			final String cmd = (String) message.obj;

			if (cmd.equals("update")) {
				// The list counts as empty if the view, its adapter or its rows are missing.
				if ((this.activity.listView == null)
						|| (this.activity.listView.getAdapter() == null)
						|| (this.activity.listView.getAdapter().getCount() <= 0)) {

					// empty list so far
					if (!this.activity.addButtonHighlighted
							&& (this.activity.app.tripStore.getTrackCount() == 0)) {
						this.activity.addButton.getBackground().setColorFilter(Color.GREEN,
								PorterDuff.Mode.MULTIPLY);
						this.activity.addButtonHighlighted = true;
					} else {
						this.activity.addButton.getBackground().clearColorFilter();
						this.activity.addButtonHighlighted = false;
					}
					this.activity.addButton.invalidate();

				} else {
					// not empty, but go back to regular colour
					this.activity.addButton.getBackground().clearColorFilter();
					this.activity.addButtonHighlighted = false;

					((TrackAdapter) this.activity.listView.getAdapter()).notifyDataSetChanged();
				}

			} else if (cmd.startsWith("deleteSelected") && cmd.contains("_yes")) {
				final String selectedTrackId = this.activity.app.prefs.getString("selectedTrack",
						"");
				TrackFormatter.pauseTrack(this.activity.app, selectedTrackId);

				// Matching keys are gathered first and removed through one editor, not while
				// iterating the map from getAll().
				final List<String> toBeRm = new ArrayList<String>();

				for (final Entry<String, ?> myEntry : this.activity.app.smallPrefs.getAll()
						.entrySet()) {
					// the id and then a field name, so deleting track12 keeps track123's keys
					if (myEntry.getKey().matches(selectedTrackId + "\\D.*")) {
						toBeRm.add(myEntry.getKey());
					}
				}

				final SharedPreferences.Editor ed = this.activity.app.smallPrefs.edit();
				for (final String entry : toBeRm) {
					ed.remove(entry);
				}
				this.activity.app.tripStore.removeTrack(selectedTrackId);
				ed.commit();

				// remove deleted track from the list order
				final String[] listOrder = this.activity.app.prefs.getString("listOrder", "")
						.split(":--:");
				final List<String> rewriteOrderList = new ArrayList<String>();
				for (int i = 0; i < listOrder.length; i++) {
					if (listOrder[i].startsWith("track")) {
						rewriteOrderList.add(listOrder[i]);
					}
				}
				rewriteOrderList.remove(selectedTrackId);
				final StringBuilder sbNewList = new StringBuilder();
				for (final String item : rewriteOrderList) {
					sbNewList.append(item + ":--:");
				}
				this.activity.app.prefs.edit().putString("listOrder", sbNewList.toString())
						.commit();

				// refresh UI list
				this.activity.showTracks(
						this.activity.buildTrackList());
				// split drops the trailing empty piece, and an empty order yields one empty
				// string, which fails the prefix test and clears the selection.
				final String[] newListOrder = this.activity.app.prefs.getString("listOrder", "")
						.split(":--:");
				if (newListOrder.length > 0 && newListOrder[0].startsWith("track")) {
					this.activity.app.prefs.edit()
							.putString("selectedTrack", newListOrder[0]).commit();
				} else {
					this.activity.app.prefs.edit().remove("selectedTrack").commit();
				}
			}
		}
	}
}
