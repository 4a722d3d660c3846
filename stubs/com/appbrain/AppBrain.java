// Stand-in for AppBrain's entry point (com.appbrain.AppBrain): set-up and the interstitial do
// nothing but log; nothing reaches a network.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class AppBrain {
	private static final String TAG = "AppBrain";
	private static final AdService ADS = new AdService();

	private AppBrain() {
	}

	public static void init(Context context) {
		Log.v(TAG, "init (stand-in)");
	}

	/**
	 * The ad service that shows interstitials.
	 */
	public static AdService getAds() {
		return ADS;
	}

	public static final class AdService {

		private AdService() {
		}

		/**
		 * Shows an interstitial; the stand-in only logs.
		 */
		public void showInterstitial(Context context) {
			Log.v(TAG, "interstitial not shown (stand-in)");
		}
	}
}
