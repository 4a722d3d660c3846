/*
 * Timer loop that posts an "update" message to the handler about every 979 ms while the fragment
 * is visible, until requestStop() is called; a stop takes effect only after the current sleep
 * ends.
 */
package com.lorvebex.gpsodometer;

import android.os.Handler;
import android.os.Message;

final class UpdateThread extends Thread {
	final TrackListFragment activity;
	private volatile boolean stopRequested = false;
	private volatile boolean paused = false;
	Handler handler;

	public UpdateThread(final TrackListFragment paramActivity, final Handler paramHandler) {
		activity = paramActivity;
		handler = paramHandler;
	}

	public final void requestStop() {
		stopRequested = true;
	}

	@Override
	public final synchronized void run() {
		while (!stopRequested) {
			if (!paused && activity.visible) {
				final Message msg = handler.obtainMessage();
				msg.obj = "update";
				handler.sendMessage(msg);
			}

			try {
				sleep(979);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
