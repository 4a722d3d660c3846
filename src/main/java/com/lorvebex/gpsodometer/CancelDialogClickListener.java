/*
 * Dialog click listener that cancels the dialog on any button, which sets off the dialog's cancel
 * handling rather than a plain dismiss.
 */
package com.lorvebex.gpsodometer;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final TabsViewPagerFragmentActivity appFrame;

	CancelDialogClickListener(TabsViewPagerFragmentActivity appframe) {
		appFrame = appframe;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
