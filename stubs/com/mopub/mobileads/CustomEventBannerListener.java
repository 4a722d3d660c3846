// Stand-in for MoPub's custom event banner listener (com.mopub.mobileads.CustomEventBannerListener):
// how a custom event hands its banner back to the MoPubView.
package com.mopub.mobileads;

import android.view.View;

public interface CustomEventBannerListener {

	void onBannerLoaded(View bannerView);

	void onBannerFailed(MoPubErrorCode errorCode);

	void onBannerClicked();
}
