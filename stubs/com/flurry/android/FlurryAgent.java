// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent): sessions are only logged;
// nothing reaches a network.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "Flurry";

	private FlurryAgent() {
	}

	/**
	 * Starts a session with the given API key.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "session start (stand-in)");
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "session end (stand-in)");
	}
}
