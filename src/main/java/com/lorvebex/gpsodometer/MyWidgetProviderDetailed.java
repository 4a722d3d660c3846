/*
 * Keeps every home-screen instance of the detailed odometer widget showing the selected track. Any
 * broadcast the provider receives, and each onUpdate pass, rebuilds one RemoteViews from the app's
 * preferences and pushes it to the provider's ComponentName as a whole, so all instances show the
 * same content. buildDetailedViews is the only method here that reads settings and formats text;
 * the three lifecycle callbacks only log and defer to the base class.
 */
package com.lorvebex.gpsodometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class MyWidgetProviderDetailed extends AppWidgetProvider {

	@Override 
	public void onDeleted(Context context, int[] appWidgetIds) { 
		Log.v("wtf",this.getClass().getSimpleName()+" onDeleted");
	    super.onDeleted(context, appWidgetIds);     
	} 
	   
	@Override 
	public void onDisabled(Context context) {  
		Log.v("wtf",this.getClass().getSimpleName()+" onDisabled");
	    super.onDisabled(context);      
	} 

	@Override 
	public void onEnabled(Context context) {  
		Log.v("wtf",this.getClass().getSimpleName()+" onEnabled");
	    super.onEnabled(context);    
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("wtf","widget detail onRecieve called");
		if (intent.getExtras() != null) {
		     intent.getExtras().getString("msg");
		}
		
		// Rebuilds on any intent, not only widget updates, and does so before super.onReceive,
		// which still dispatches to onUpdate, onDeleted and the other callbacks.
		RemoteViews views = buildDetailedViews(context);
		// Addressing the provider's ComponentName rather than individual ids applies the same
		// views to all its instances.
		ComponentName widget = new ComponentName(context,MyWidgetProviderDetailed.class);
		
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widget,views);
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		
		ComponentName widget = new ComponentName(context,MyWidgetProviderDetailed.class);

		int[] ids = manager.getAppWidgetIds(widget);
		int num_widgets = ids.length;
		
		for(int i = 0; i<num_widgets;i++){
			RemoteViews views = buildDetailedViews(context);
			manager.updateAppWidget(widget,views);
			
		}
	}
	private static RemoteViews buildDetailedViews(Context context){
		MyApp app = (MyApp)context.getApplicationContext();
		// Falls back to an empty id when no track has been selected, and that id is passed to the
		// formatters unchanged.
		String track_id = app.prefs.getString("selectedTrack","");
		
		String distance1 = TrackFormatter.formatLongDistance(app,track_id, null);

		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_detailed);

		views.setTextViewText(R.id.widgetDistance1, distance1);
		// distTextMode selects which of the two distance lines are shown
		if (app.prefs.getInt("distTextMode", 1)== 0){
			views.setViewVisibility(R.id.widgetDistance1, View.VISIBLE);
			views.setViewVisibility(R.id.widgetDistance2, View.VISIBLE);
		}else if(app.prefs.getInt("distTextMode", 1)== 1){
			views.setViewVisibility(R.id.widgetDistance1, View.VISIBLE);
			views.setViewVisibility(R.id.widgetDistance2, View.GONE);
		}else if(app.prefs.getInt("distTextMode", 1)== 2){
			views.setViewVisibility(R.id.widgetDistance1, View.GONE);
			views.setViewVisibility(R.id.widgetDistance2, View.VISIBLE);
		}else if(app.prefs.getInt("distTextMode", 1)== 3){
			views.setViewVisibility(R.id.widgetDistance1, View.VISIBLE);
			views.setViewVisibility(R.id.widgetDistance2, View.VISIBLE);
		}
		
		// Only mode 2, where the second line replaces the first, shows the adjusted distance;
		// every other mode fills the second line with the rate value, including mode 1, where that
		// line is hidden.
		if (app.prefs.getInt("distTextMode", 1)== 2){
			String distance2 = TrackFormatter.formatAdjustedDistance(app,track_id);
			views.setTextViewText(R.id.widgetDistance2, distance2);
		}else{
			String distance2 = TrackFormatter.formatRateValue(app, track_id); 
			views.setTextViewText(R.id.widgetDistance2, distance2);
		}
		
		// A speedMode other than "average" or "actual" leaves widgetSpeed with the layout's
		// default text.
		String speedMode = app.prefs.getString("speedMode","average");
		if(speedMode.equals("average")){
			views.setTextViewText(R.id.widgetSpeed,TrackFormatter.formatAverageSpeed(app, track_id, null));
		} else if(speedMode.equals("actual")) {
			views.setTextViewText(R.id.widgetSpeed, TrackFormatter.formatSpeed(app));
		}
		
		views.setTextViewText(R.id.widgetTime, TrackFormatter.formatDuration(app, track_id, null));
		
		Intent launchact = new Intent();
		
		launchact.setComponent(new ComponentName(app.getPackageName(), app.getPackageName()+".TabsViewPagerFragmentActivity"));
		
		// Request code 1173 differs from the simple widget's 64364, so the two PendingIntents stay
		// distinct even though both wrap the same target intent.
		PendingIntent pintent = PendingIntent.getActivity(context,1173, launchact, 0);
		views.setOnClickPendingIntent(R.id.widgetOpenAppButton, pintent);
		
		return views;
	}
}
