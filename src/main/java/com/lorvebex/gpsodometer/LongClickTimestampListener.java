package com.lorvebex.gpsodometer;

import android.view.View;

/* Records the time of a long click on the FAQ button */
final class LongClickTimestampListener implements View.OnLongClickListener { 
	final HelpFragment fragment;

	LongClickTimestampListener(HelpFragment fragment) {
			this.fragment = fragment;
		}
	
		@Override
		public boolean onLongClick(View v) {
			fragment.lastLongClickTime = System.currentTimeMillis();
			// Returning false lets the press still count as a click, which opens the FAQ language
			// list.
			return false;
		}
	
	};
