// Stand-in for MoPub's location service (com.mopub.common.LocationService); only its location-awareness
// setting, with the value the app uses.
package com.mopub.common;

public final class LocationService {

	public enum LocationAwareness {
		DISABLED
	}
}
