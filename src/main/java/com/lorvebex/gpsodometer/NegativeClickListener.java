/*
 * Yes/no dialog plumbing: on the negative button it posts the stored command with "_no" appended,
 * as a Message's obj, to the Handler, then dismisses the dialog.
 */
package com.lorvebex.gpsodometer;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	private final Handler handler;
	private final String command;

	NegativeClickListener(final Handler paramHandler, final String paramCommand) {
		handler = paramHandler;
		command = paramCommand;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		final Message msg = handler.obtainMessage();
		msg.obj = (command + "_no");
		handler.sendMessage(msg);
		dialog.dismiss();
	}
}
