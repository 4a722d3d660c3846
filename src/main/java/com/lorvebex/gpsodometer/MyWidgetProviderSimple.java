/*
 * Drives the simple widget, which shows only the selected track's long-form distance and a button
 * that opens TabsViewPagerFragmentActivity. It follows the same flow as the detailed provider:
 * every received broadcast and every onUpdate rebuilds the views from preferences and applies them
 * to all instances through the provider's ComponentName.
 */
package com.lorvebex.gpsodometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MyWidgetProviderSimple extends AppWidgetProvider {


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null) {
		     intent.getExtras().getString("msg");
		}
		
		// Refreshes before delegating to super.onReceive, so any intent redraws the distance,
		// including one the base class ignores.
		RemoteViews views = buildSimpleViews(context);
		ComponentName widget = new ComponentName(context,MyWidgetProviderSimple.class);
		
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widget,views);
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		
		ComponentName widget = new ComponentName(context,MyWidgetProviderSimple.class);

		int[] ids = manager.getAppWidgetIds(widget);
		int num_widgets = ids.length;
		
		for(int i = 0; i<num_widgets;i++){
			RemoteViews views = buildSimpleViews(context);
			manager.updateAppWidget(widget,views);
			
		}
	}
	private static RemoteViews buildSimpleViews(Context context){
		MyApp app = (MyApp)context.getApplicationContext();
		// Reads the same selectedTrack preference as the detailed widget, so both widgets follow
		// the same track.
		String track_id = app.prefs.getString("selectedTrack","");
		
		String distance1 = TrackFormatter.formatLongDistance(app,track_id, null);

		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_simple);

		views.setTextViewText(R.id.widgetDistance, distance1);
		
		Intent launchact = new Intent();
		
		launchact.setComponent(new ComponentName(app.getPackageName(), app.getPackageName()+".TabsViewPagerFragmentActivity"));
		
		// The distinct request code keeps this PendingIntent apart from the detailed widget's one.
		PendingIntent pintent = PendingIntent.getActivity(context,64364, launchact, 0);
		views.setOnClickPendingIntent(R.id.widgetOpenAppButtonSimple, pintent);
		
		return views;
	}
}
