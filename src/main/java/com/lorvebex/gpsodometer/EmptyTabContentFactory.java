/*
 * Supplies TabHost tab content as a blank View with zero minimum width and height, so a tab can
 * exist without showing any content of its own.
 */
package com.lorvebex.gpsodometer;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

final class EmptyTabContentFactory implements TabHost.TabContentFactory {
	private final Context context;
	final TabsViewPagerFragmentActivity activity;

	public EmptyTabContentFactory(TabsViewPagerFragmentActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final View createTabContent(String tag) {
		// The tag is ignored, and each call builds a new view.
		View v = new View(context);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}

}
