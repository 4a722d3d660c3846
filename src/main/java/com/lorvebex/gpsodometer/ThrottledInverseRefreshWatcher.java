/*
 * Passes edits of the second custom value field to TripEditView.onCustomValueEdited. The throttle
 * clock lives on the TripEditView as lastUpdateTick, so setting that field to 0 lets the next edit
 * through at once.
 */
package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class ThrottledInverseRefreshWatcher implements TextWatcher {
	final TripEditView owner;

	ThrottledInverseRefreshWatcher(TripEditView owner) {
			this.owner = owner;
		}
		/* Refreshes the custom value, at most once every 72 ms */
		@Override
		public void afterTextChanged(Editable arg0) {
			// An edit within 72 ms of the last refresh is dropped, not deferred; only a later edit
			// triggers the next refresh.
			if(System.currentTimeMillis() - owner.lastUpdateTick < 72)
				return;

			// The tick is stored before the refresh runs, so the 72 ms window counts from the
			// start of this refresh.
			owner.lastUpdateTick = System.currentTimeMillis();
			TripEditView.onCustomValueEdited(owner, owner.customValueEdit2);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {	}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
	}
