/*
 * Bridges an AppBrain banner into MoPub's custom-event banner flow: loadBanner stores the MoPub
 * listener and requests an ad, and AppBrain's callbacks then report load, failure or click through
 * that stored listener, so loadBanner must run first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;

import java.util.Map;

public class AppBrainBannerAdapter extends CustomEventBanner implements BannerListener {
	private CustomEventBannerListener mBannerListener;
	private AppBrainBanner banner;

	@Override
	public void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		Log.v("wtf", "appbrain loadBanner called");
		mBannerListener = listener;
		// Non-Activity contexts fail at once with UNSPECIFIED, and no banner is created.
		if (!(context instanceof Activity)) {
			mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
		} else {
			Log.d("AppBrainAdapter", "Reqeust received for new BANNER.");
			banner = new AppBrainBanner(context);
			banner.setBannerListener(this);
			banner.requestAd();
		}
	}

	@Override
	public void onAdRequestDone(boolean success) {
		Log.v("wtf", "appbrain onAdRequestDone:"+success);
		// A false result is reported as no fill; on success the banner created in loadBanner is
		// handed to MoPub.
		if (!success) {
			Log.v("wtf", "appbrain failedToReceiveAd called");
			mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		} else {
			Log.v("wtf", "appbrain receiveAd called");
			mBannerListener.onBannerLoaded(banner);
		}
	}

	@Override
	public void onClick() {
		mBannerListener.onBannerClicked();
	}

	@Override
	public void onInvalidate() {
		Log.v("wtf", "appbrain onInvalidate called");
	}

}
