// Stand-in for MoPub's ad error codes (com.mopub.mobileads.MoPubErrorCode); only the codes the app uses.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	UNSPECIFIED,
	NETWORK_NO_FILL
}
