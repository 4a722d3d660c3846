package com.lorvebex.gpsodometer;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	private final Handler handler;
	private final String trackName;

	PositiveClickListener(final Handler paramHandler, final String paramTrackName) {
		handler = paramHandler;
		trackName = paramTrackName;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		final Message msg = handler.obtainMessage();
		msg.obj = (trackName + "_yes");
		handler.sendMessage(msg);
		dialog.dismiss();
	}
}
