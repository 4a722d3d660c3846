// Stand-in for AppBrain's entry point (com.appbrain.e_2): set-up and the interstitial do nothing
// but log; nothing reaches a network.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class e_2 {
	private static final String TAG = "AppBrain";
	private static final Ads ADS = new Ads();

	private e_2() {
	}

	/**
	 * Initialises the SDK.
	 */
	public static void a(Context context) {
		Log.v(TAG, "init (stand-in)");
	}

	/**
	 * The ad service that shows interstitials.
	 */
	public static Ads a() {
		return ADS;
	}

	public static final class Ads {

		private Ads() {
		}

		/**
		 * Shows an interstitial; the stand-in only logs.
		 */
		public void a(Context context) {
			Log.v(TAG, "interstitial not shown (stand-in)");
		}
	}
}
