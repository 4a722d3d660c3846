// Stand-in for MoPub's location-awareness setting (com.mopub.common.aa); only the value the app uses.
package com.mopub.common;

public enum aa {
	DISABLED
}
