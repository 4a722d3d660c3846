// Stand-in for AppBrain's banner listener (com.appbrain.BannerListener).
package com.appbrain;

public interface BannerListener {

	/**
	 * The banner's ad request finished; success tells whether there is an ad to show.
	 */
	void onAdRequestDone(boolean success);

	void onClick();

	void onInvalidate();
}
