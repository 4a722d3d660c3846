/*
 * Drives the classic home-screen widget, which shows the selected trip's distance, a lock button
 * and a start/stop button. Each broadcast rebuilds the whole RemoteViews in buildViews. That build
 * reads and changes the lock state kept in MyApp and may create, resume or pause a track through
 * TrackFormatter. Both buttons send broadcasts back here with action "lockbutton" or
 * "togglebutton" and a "msg" extra naming the next step.
 */
package com.lorvebex.gpsodometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class MyWidgetProviderClassic extends AppWidgetProvider {
	
	
	/**
	 * The views of the last build. Each build starts from the layout, because every setter adds an
	 * action to a RemoteViews; the lock icon is set again in each build.
	 */
	public static RemoteViews cachedViews = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v("wtf","widget clasic onRecieve called");
		
		String msg = null;
		if(intent.getExtras() != null){
			msg = intent.getExtras().getString("msg");
		}
		
		// Button broadcasts pass their "msg" along, while every other action builds with an empty
		// message. super.onReceive then dispatches the standard widget actions, so an update
		// broadcast builds the views here and again in onUpdate.
		if(intent.getAction().equals("lockbutton")){			
			updateWidget(context,msg);
		}
		else if (intent.getAction().equals("togglebutton")){
			updateWidget(context,msg);
		}
		else{
			updateWidget(context,"");
		}		
		super.onReceive(context, intent);
	}		

	private static void updateWidget(Context context,String msg) {
		RemoteViews view = buildViews(context,msg);
		ComponentName component = new ComponentName(context, MyWidgetProviderClassic.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(component, view);
	}


	private static RemoteViews buildViews(Context context,String msg){
		
		MyApp app = (MyApp) context.getApplicationContext();
		
		// An empty key is the default when no track is selected; the start path below creates a
		// track in that case.
		String activeTripKey = app.prefs.getString("selectedTrack", "");	
		Track activeTrack = app.tripStore.getTrack(activeTripKey);		
		String distance = TrackFormatter.formatLongDistance(app,activeTripKey,null);
		
		cachedViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_classic);
		cachedViews.setTextViewText(R.id.widgetDistance, distance);
		
		Intent lockIntent = new Intent(context, MyWidgetProviderClassic.class);
		lockIntent.putExtra("msg","unlock");		
		lockIntent.setAction("lockbutton");

		// Worked cases: "lock" always relocks, and "unlock" unlocks, records the time and offers
		// "lock" next. Otherwise, after an unlock at time T, a build at T+3000 keeps the unlocked
		// icon, but one at T+6000 is past the 5000 ms window and locks again.
		if(!msg.equals("lock") && (app.locked || System.currentTimeMillis()- app.lastUnlockTime < 5000)){		
			if(msg.equals("unlock")){
				
				lockIntent.putExtra("msg","lock");
				cachedViews.setImageViewResource(R.id.widgetLockButton, R.drawable.unlocked_small);
				app.locked = false;
				app.lastUnlockTime = System.currentTimeMillis();
				new Thread(new LockTimeoutTask(app)).start();				
			}else if(!app.locked){
				cachedViews.setImageViewResource(R.id.widgetLockButton, R.drawable.unlocked_small);
			}
		}else{
			cachedViews.setImageViewResource(R.id.widgetLockButton, R.drawable.locked_small);
			app.locked = true;
		}
		
		PendingIntent lockPendingIntent = null;
		// Both buttons use request code 0, but their intents differ in action, so they stay two
		// separate PendingIntents and FLAG_UPDATE_CURRENT refreshes each one's extras.
		lockPendingIntent = PendingIntent.getBroadcast(context, 0, lockIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);	
		
		cachedViews.setOnClickPendingIntent(R.id.widgetLockButton, lockPendingIntent);
		
		Intent toggleIntent = new Intent(context, MyWidgetProviderClassic.class);
		// Sends "stop" only while the active track is tracking and app.tracking is set, otherwise
		// "start". A start or stop below sets the other one.
		toggleIntent.putExtra("msg",activeTrack != null && activeTrack.isTracking() && app.tracking ? "stop" : "start");		
		toggleIntent.setAction("togglebutton");
		
		if(msg.equals("start") || msg.equals("stop")){

			if(msg.equals("start")){

				// While locked, start and stop only show a toast and leave the track unchanged.
				if(app.locked == true){
					Utils.showCenteredToast(context,app.translate("s_unlock_it_first"));			
				}else{
					// With no track selected, a new one is created and saved as "selectedTrack"
					// before resuming.
					if(activeTripKey.equals("")){
						activeTripKey = TrackFormatter.createTrack(app);
						app.prefs.edit().putString("selectedTrack", activeTripKey).commit();						
					}
					TrackFormatter.resumeTrack(app,activeTripKey);
					toggleIntent.putExtra("msg","stop");
				}
			}
			else if(msg.equals("stop")){
				if(app.locked == true){
					Utils.showCenteredToast(context,app.translate("s_unlock_it_first"));			
				}else{
					toggleIntent.putExtra("msg","start");			
					TrackFormatter.pauseTrack(app, activeTripKey);
				}
			}
		}
		
		if(activeTrack != null && activeTrack.isTracking() && app.tracking){
			cachedViews.setImageViewResource(R.id.widgetToggleButton, R.drawable.ic_media_pause);
		}
		else{
			cachedViews.setImageViewResource(R.id.widgetToggleButton, R.drawable.ic_media_play);
		}

		PendingIntent startStopPendingIntent = null;

		startStopPendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);

		cachedViews.setOnClickPendingIntent(R.id.widgetToggleButton, startStopPendingIntent);
		
		return cachedViews;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {		

		ComponentName component = new ComponentName(context, MyWidgetProviderClassic.class);		
		int ids[] = appWidgetManager.getAppWidgetIds(component);		

		// The passed ids are not used. The ids are fetched again, and each step updates every
		// instance through the component, so with three widgets the views are built three times.
		for(int i=0; i<ids.length; i++) {
			RemoteViews view = buildViews(context, "");		
			appWidgetManager.updateAppWidget(component, view);
		}
	
	}
	
}
