/*
 * Wraps the trip editor. setInnerView replaces any child with the given view at full width and
 * wrapped height, so the editor spans the container's width minus its side padding.
 */
package com.lorvebex.gpsodometer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The edit dialog's container: a padding from the density multiplier and a background by the
 * theme setting around the one view it holds.
 */
public final class TrackEditView extends LinearLayout {

	public TrackEditView(Context context, float densityMultiplier, String theme) {
		super(context);
		// The multiplier is truncated to whole pixels, so 2.75 gives 2 on each side.
		int padding = (int) densityMultiplier;
		setPadding(padding, padding, padding, padding);
		setBackgroundColor(theme.equals("s_theme_light") ? Color.rgb(244, 244, 244) : Color.rgb(11, 11, 11));
	}

	public final void setInnerView(View view) {
		removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
