/*
 * Only the provider-addressed overload is replaced, and it resolves the provider's widget ids
 * through the shadow and hands the same RemoteViews to the id-array overload, which the base
 * shadow applies to each widget.
 */
package com.lorvebex.gpsodometer;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget manager drops updates addressed to a provider; the widgets address theirs
 * that way, so this applies them to each placed widget of the provider, as a launcher would.
 */
@Implements(AppWidgetManager.class)
public class ProviderWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// With no widget of the provider placed the id array is empty, so the update changes
		// nothing.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
