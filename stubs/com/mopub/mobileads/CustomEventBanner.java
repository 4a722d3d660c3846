// Stand-in for MoPub's custom event banner base (com.mopub.mobileads.CustomEventBanner), which the
// app's AppBrainBannerAdapter extends.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventBanner {

	/**
	 * Loads a banner and reports it to the listener.
	 */
	public abstract void loadBanner(Context context, CustomEventBannerListener listener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);
}
