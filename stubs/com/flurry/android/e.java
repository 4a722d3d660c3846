// Stand-in for Flurry's analytics agent (com.flurry.android.e): sessions are only logged; nothing
// reaches a network.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class e {
	private static final String TAG = "Flurry";

	private e() {
	}

	/**
	 * Starts a session with the given API key.
	 */
	public static void a(Context context, String apiKey) {
		Log.v(TAG, "session start (stand-in)");
	}

	/**
	 * Ends the session.
	 */
	public static void a(Context context) {
		Log.v(TAG, "session end (stand-in)");
	}
}
