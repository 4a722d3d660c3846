// Stand-in for AppBrain's banner listener (com.appbrain.g_2).
package com.appbrain;

public interface g_2 {

	/**
	 * The banner's ad request finished; success tells whether there is an ad to show.
	 */
	void onAdRequestDone(boolean success);

	void onClick();

	void onInvalidate();
}
