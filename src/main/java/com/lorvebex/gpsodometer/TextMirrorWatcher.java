/*
 * Mirrors customNameEdit2's text into customNameEdit1 after each change, ignoring changes that
 * come within 72 ms of the last copy, with owner.lastTimerTick as the shared timestamp.
 */
package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class TextMirrorWatcher implements TextWatcher {
	final TripEditView owner;

	TextMirrorWatcher(TripEditView owner) {
			this.owner = owner;
		}
	
		@Override
		public void afterTextChanged(Editable arg0) {
			if(System.currentTimeMillis() - owner.lastTimerTick < 72)
				return;

			owner.lastTimerTick = System.currentTimeMillis();
			owner.customNameEdit1.setText(owner.customNameEdit2.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {	}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
}
