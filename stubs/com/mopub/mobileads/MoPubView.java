// Stand-in for MoPub's banner view (com.mopub.mobileads.MoPubView), on a framework FrameLayout.
// Nothing reaches a network: loadAd() runs the app's own AppBrainBannerAdapter custom event, as the
// ad network's set-up would, and shows the banner view it hands back.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.common.LocationService.LocationAwareness;

import java.util.HashMap;

public class MoPubView extends FrameLayout {

	/**
	 * Told what happens to the banner.
	 */
	public interface BannerAdListener {

		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private static final String CUSTOM_EVENT = "com.mopub.mobileads.AppBrainBannerAdapter";

	private BannerAdListener bannerAdListener;

	public MoPubView(Context context) {
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The ad unit matters only to the network, which the stand-in never reaches.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		bannerAdListener = listener;
	}

	/**
	 * No location is sent anywhere by the stand-in.
	 */
	public void setLocationAwareness(LocationAwareness locationAwareness) {
	}

	/**
	 * Runs the custom event with this view's context; the banner it hands back is shown here.
	 */
	public void loadAd() {
		CustomEventBanner customEvent;
		try {
			customEvent = (CustomEventBanner) Class.forName(CUSTOM_EVENT).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			new Listener().onBannerFailed(MoPubErrorCode.UNSPECIFIED);
			return;
		}
		// The custom event runs at once on the calling thread, unlike the real view, which first
		// asks the ad server over the network.
		customEvent.loadBanner(getContext(), new Listener(), new HashMap<String, Object>(),
				new HashMap<String, String>());
	}

	/**
	 * Removes the banner and drops the listener.
	 */
	public void destroy() {
		removeAllViews();
		bannerAdListener = null;
	}

	/**
	 * Nothing here ever calls onBannerExpanded or onBannerCollapsed on the BannerAdListener.
	 */
	private final class Listener implements CustomEventBannerListener {

		@Override
		public void onBannerLoaded(View bannerView) {
			removeAllViews();
			addView(bannerView);
			if (bannerAdListener != null) {
				bannerAdListener.onBannerLoaded(MoPubView.this);
			}
		}

		@Override
		public void onBannerFailed(MoPubErrorCode errorCode) {
			if (bannerAdListener != null) {
				bannerAdListener.onBannerFailed(MoPubView.this, errorCode);
			}
		}

		@Override
		public void onBannerClicked() {
			if (bannerAdListener != null) {
				bannerAdListener.onBannerClicked(MoPubView.this);
			}
		}
	}
}
