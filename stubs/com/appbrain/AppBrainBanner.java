// Stand-in for AppBrain's banner view (com.appbrain.AppBrainBanner): a plain placeholder that
// reaches no network, a TextView reading "Ad" on a grey background with a fixed small height.
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AppBrainBanner extends TextView {
	private BannerListener listener;

	public AppBrainBanner(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Sets the listener told about ad requests.
	 */
	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests an ad: the placeholder is always there, so the listener is told at once.
	 */
	public void requestAd() {
		if (listener != null) {
			listener.onAdRequestDone(true);
		}
	}
}
