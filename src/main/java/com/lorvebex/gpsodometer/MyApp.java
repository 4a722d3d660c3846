/*
 * Holds the process-wide state shared by the app's activities, service and widgets. This includes
 * both preference stores, the trip store, the timer and app-checker threads, the widget lock state
 * and the translation map. On creation it runs a one-time migration of per-track and status keys
 * from the default preferences into "prefsSmall", then fills defaults and creates the helpers.
 * startTracking and stopTracking drive location work only indirectly, by writing "shouldListen",
 * which LocationService listens for. refreshWidgets redraws each kind of placed widget.
 */
package com.lorvebex.gpsodometer;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class MyApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener
{
	OdometerTimer ticker;
	TrackManager tripStore;
	InstalledAppsChecker updater;
	
	SharedPreferences prefs;
	SharedPreferences smallPrefs;
	
	String simCountry;
	String countryName;

	long startTimeMillis = 0;
	/**
	 * Widget buttons start locked. MyWidgetProviderClassic clears this on unlock and sets it again
	 * when it relocks.
	 */
	boolean locked = true;
	long lastUnlockTime = 0;//unlock the button for 5 secconds
	long lastPauseTime = 0;
	
	boolean tracking = false;
	boolean debugLogEnabled = false;
	
	boolean accuracyBoost = false;



	long accelChangeTime1 = 0;
	long accelChangeTime2 = 0;
	long accelChangeTime3 = 0;
	long accelChangeTime4 = 0;
	long magChangeTime1 = 0;

	long magChangeTime2 = 0;

	
	long magChangeTime3 = 0;
	long magChangeTime4 = 0;


	/**
	 * Set in onCreate only when debugLogEnabled is true, built from the current date plus the
	 * device maker and model.
	 */
	String logFileName = null;
	String marketMode = "";  //set to gplay for google play etc
	PauseReminder pauseReminder;	
	MyApp self = this;

	long unusedStamp = 0;
	int counter = 0;
	/**
	 * Starts true and is cleared by markForeground. backgroundSince is set only by markBackground.
	 */
	boolean inBackground = true;
	public long backgroundSince = 0;

	/**
	 * Declared volatile so a map assigned on one thread is seen on others. onCreate sets it, and
	 * translate and getOkayString rebuild it whenever it is null.
	 */
	volatile LanguageMap languageStrings;  //translations for the selected language, created on demand


	/**
	 * Compares the fully qualified class name with every running service the ActivityManager
	 * reports; Integer.MAX_VALUE sets no practical limit on that list. Returns false when none
	 * match.
	 */
	static boolean isServiceRunning(MyApp app, Class<?> serviceClass){
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)){
			if(serviceClass.getName().equals(info.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	public final String translate(String in){

		// Loads the map for the "prefRefLanguage" setting (default "none") when it is missing,
		// then looks the string up in it.
		if(languageStrings == null){
			String selLang = prefs.getString("prefRefLanguage", "none");
			languageStrings = new LanguageMap(selLang, self);
		}

		return languageStrings.translate(in);
	}

	public final void refreshWidgets() {
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    boolean isScreenOn = pm.isScreenOn();

		
		// With the screen off, the method returns without touching any widget.
		if(!isScreenOn){
			return;
		}
		
		long stamp = System.currentTimeMillis();
		
		// Each widget kind has its own try block, so an exception for one kind is printed and the
		// remaining kinds are still updated. onUpdate is called directly on a new provider
		// instance rather than through a broadcast.
		try{

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
			ComponentName widgetComponent = new ComponentName(this,
			   MyWidgetProviderDetailed.class);
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			if(widgetIds.length > 0){
				MyWidgetProviderDetailed widget = new MyWidgetProviderDetailed();

				widget.onUpdate(this, widgetManager, widgetIds);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
			ComponentName widgetComponent = new ComponentName(this,
			   MyWidgetProviderSimple.class);
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			if(widgetIds.length > 0){
				MyWidgetProviderSimple widget = new MyWidgetProviderSimple();

				widget.onUpdate(this, widgetManager, widgetIds);
			}		
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
			ComponentName widgetComponent = new ComponentName(this,
			   MyWidgetProviderClassic.class);			
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			if(widgetIds.length > 0){
				MyWidgetProviderClassic widget = new MyWidgetProviderClassic();

				widget.onUpdate(this, widgetManager, widgetIds);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public final String getOkayString() {

		if(languageStrings == null){
			String selLang = prefs.getString("prefRefLanguage", "none");
			languageStrings = new LanguageMap(selLang, self);
		}
		// Uses the same lazy map load as translate, then translates the okay resource string.
		String r = getResources().getString(R.string.okay);

		return languageStrings.translate(r);
	}

	public final void markForeground() {
		
		inBackground = false;
	}

	public final void markBackground() {
		backgroundSince = System.currentTimeMillis();
		
		inBackground = true;		
	}
	
	public final void stopTracking()
	{
		// Pauses through tripStore, then clears "shouldListen" only when no track is still
		// tracking. That write makes LocationService post its "stop" message.
		tripStore.setPaused(true);
		boolean stillTracking = tripStore.isAnyTracking();
		updater.pause();
		if(stillTracking == false){
			
			prefs.edit().putBoolean("shouldListen", false).commit();
		}

		try{
			Log.v("wtf", "stopping flurry");
			// Any exception from ending the Flurry session is ignored.
			com.flurry.android.FlurryAgent.onEndSession(this);
		}catch(Exception e){
		}
	}

	public final void startTracking()
	{

		Intent msgIntent = new Intent(this, LocationService.class);
		// Starting a service that is already running creates no second instance, and its onCreate
		// does not run again.
		startService(msgIntent);

		// A Flurry session opens only while "appPaused" is true (the default is true). The write
		// below clears it, so later calls skip the session until it is set again.
		if(prefs.getBoolean("appPaused", true)){
			try{
				Log.v("wtf", "starting flurry");
				String key = "";
				String mode = getResources().getString(R.string.mode_market);
				// The analytics key follows the market mode resource; "nook" and any other mode
				// keep the empty key.
				if(mode.equals("gplay")){
					key = getResources().getString(R.string.flurry_id_gplay2);
				}else if(mode.equals("amazon")){
					key = getResources().getString(R.string.flurry_id_amazon);
				}else if(mode.equals("nook")){
				}			
				com.flurry.android.FlurryAgent.onStartSession(this, key);
			}catch(Exception e){
				Log.v("wtf", "flry error");
			}		
		}

		prefs.edit().putBoolean("appPaused",false).commit();

		
		// ticker and updater are made only when null, so repeated calls reuse the existing
		// threads. onCreate normally creates both.
		if(ticker == null){
			ticker   = new OdometerTimer(self);
			ticker.start();
		}
		
		
		if(updater == null){
			updater = new InstalledAppsChecker(self);
			updater.start();
		}
		
		updater.unpause();

		// Written only when false; LocationService reacts to that change by starting to listen.
		if(prefs.getBoolean("shouldListen",false) == false){
			prefs.edit().putBoolean("shouldListen",true).commit();
		}

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.v("wtf","app onCreate()");

		startTimeMillis = System.currentTimeMillis();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppPrefs.initDefaults(this);
		// Registers this object on both stores, but its onSharedPreferenceChanged does nothing
		// with the changes.
		prefs.registerOnSharedPreferenceChangeListener(self);
		
		smallPrefs = getSharedPreferences("prefsSmall", Context.MODE_PRIVATE);
		smallPrefs.registerOnSharedPreferenceChangeListener(self);
		

		boolean hasMoved = prefs.getBoolean("hasMovedToSmallPrefs2", false);
		
		pauseReminder = new PauseReminder();


		// The migration repeats on each launch until "hasMovedToSmallPrefs2" is committed as true,
		// which happens in the same commit as the removals from prefs.
		if(hasMoved == false){
			
			SharedPreferences.Editor editor = prefs.edit();
			SharedPreferences.Editor spEditor  = smallPrefs.edit();
			
			// Iterates a getAll snapshot while edits queue in the two editors, so the loop never
			// sees its own changes. Each key is copied with the getter matching its stored type
			// and then removed from prefs.
			Map<String, ?> allEntries = prefs.getAll();
			Set<String> keys = allEntries.keySet();
			for(String key: keys){
				if(key.equals("news") || key.startsWith("tomMessage") || key.startsWith("tomPriority") || key.startsWith("isSendingToTomcat")){
					editor.remove(key);
				}				
				
				if(key.equals("lastAcc") || key.equals("totalDist")){
					float val = prefs.getFloat(key, 1.0f);
					spEditor.putFloat(key, val);
					editor.remove(key);					
				}
				
				if(key.equals("lastKnownLat") || key.equals("lastKnownLng")){
					int val = prefs.getInt(key, 1);
					spEditor.putInt(key, val);
					editor.remove(key);					
				}				
				
				if(key.equals("hasMovedToSmallPrefs")){
					editor.remove(key);
				}
				
				// Per-track keys match by prefix and suffix. For example, "track2lastLat" is
				// copied to prefsSmall as an int and removed from the default store.
				if(key.startsWith("track")){
					if(key.endsWith("startLat") || key.endsWith("startLng") || key.endsWith("lastLat") || key.endsWith("lastLng")){
						int val = prefs.getInt(key, 1);
						spEditor.putInt(key, val);
						editor.remove(key);		
					}

					if(key.endsWith("lastAcc") || key.endsWith("distance")){
						float val = prefs.getFloat(key, 1.0f);
						spEditor.putFloat(key, val);
						editor.remove(key);		
					}
					
					if(key.endsWith("isTracking") || key.endsWith("wasPaused")){
						boolean val = prefs.getBoolean(key, false);
						spEditor.putBoolean(key, val);
						editor.remove(key);		
					}

					if(key.endsWith("timeOfLastTimeIncrement") || key.endsWith("timeElapsed")){
						long val = prefs.getLong(key, 1);
						spEditor.putLong(key, val);
						editor.remove(key);		
					}									
					
					if(key.endsWith("name")){
						String val = prefs.getString(key, "name!");
						spEditor.putString(key, val);
						editor.remove(key);		
					}
				}
			}
			
			// The done flag is committed with the removals, and the copies reach prefsSmall in the
			// commit right after.
			editor.putBoolean("hasMovedToSmallPrefs2", true);
			editor.commit();
			spEditor.commit();
			
			
			// Second pass, run after spEditor.commit so the moved keys exist. It renames longitude
			// keys, e.g. "track2startLng" becomes "track2startLon" with the same int value.
			SharedPreferences.Editor spEditor2 =smallPrefs.edit();
			Map<String, ?> entries = smallPrefs.getAll();
			for(String key: entries.keySet()){
				if(key.contains("startLng")){
					int val = smallPrefs.getInt(key, 0);
					String newKey = key.replace("startLng", "startLon");
					spEditor2.remove(key);
					spEditor2.putInt(newKey, val);
				}
				if(key.contains("lastLng")){
					int val = smallPrefs.getInt(key, 0);
					String newKey = key.replace("lastLng", "lastLon");
					spEditor2.remove(key);
					spEditor2.putInt(newKey, val);
				}
			}
			// Committed before the third pass, which reads the renamed "Lon" keys.
			spEditor2.commit();
			
			SharedPreferences.Editor 	spEditor3= smallPrefs.edit();
			for(String key: smallPrefs.getAll().keySet()){
				if(key.startsWith("track") && key.endsWith("isTracking")){

					// Stripping the suffix gives the track prefix, e.g. "track2isTracking" gives
					// "track2", from which that track's key names are built.
					key = key.replace("isTracking", "");
					String lastAccTxt = key+"lastAcc";
					String startLat = key+"startLat";
					String startLon = key+"startLon";
					String lastLat = key+"lastLat";
					String lastLon = key+"lastLon";
					
					String startLocTxt = key+"startLoc";
					String lastLocTxt = key+"lastLoc";
					String nextToLastLocTxt = key+"nextToLastLoc";
					
					int startLatInt = smallPrefs.getInt(startLat, 0);
					int startLonInt = smallPrefs.getInt(startLon, 0);
					
					// A start of 0,0 counts as no stored location, so all three location strings
					// are set to the text "null".
					if(startLatInt == 0 && startLonInt == 0){
						spEditor3.putString(startLocTxt, "null");					
						spEditor3.putString(lastLocTxt, "null");
						spEditor3.putString(nextToLastLocTxt, "null");
					}else{				
						
						float acc = smallPrefs.getFloat(lastAccTxt, 0);
	
						int startLatInt2 = smallPrefs.getInt(startLat, 0);
						int startLonInt2 = smallPrefs.getInt(startLon, 0);
						int lastLatInt = smallPrefs.getInt(lastLat, 0);
						int lastLonInt = smallPrefs.getInt(lastLon, 0);
	
	
						// Rebuilds the points from the old int fields: start with zero accuracy,
						// last with lastAcc, and next-to-last from the start coordinates with
						// lastAcc. Each is stored as its toString text.
						GeoPoint start = new GeoPoint(startLatInt2,startLonInt2,0,0,0,0,0);
						GeoPoint last = new GeoPoint(lastLatInt,lastLonInt,acc,0,0,0,0);
						GeoPoint nextToLast = new GeoPoint(startLatInt2,startLonInt2,acc,0,0,0,0);
						
						spEditor3.putString(startLocTxt, start.toString());					
						spEditor3.putString(lastLocTxt, last.toString());
						spEditor3.putString(nextToLastLocTxt, nextToLast.toString());
					}					
					
					// The old coordinate and accuracy keys of this track are dropped once their
					// values live in the strings.
					spEditor3.remove(startLat);
					spEditor3.remove(startLon);
					spEditor3.remove(lastLat);
					spEditor3.remove(lastLon);
					spEditor3.remove(lastAccTxt);
				}
			}			
			spEditor3.commit();
			
		}
		
		marketMode = getResources().getString(R.string.mode_market);
	
		if(marketMode.equals("gplay") == false){
			// builds outside google play are the paid version
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("isPaidVersion", true);
			e.commit();
		}

		String lang = prefs.getString("prefRefLanguage", "none");
		languageStrings = new LanguageMap(lang,self);
	
		
		if(ticker == null){
			ticker 	= new OdometerTimer(self);
			ticker.start();
		}		
		
		
   		if(debugLogEnabled){
   			Date now = new Date();
   			String brand = Build.MANUFACTURER;
   			String model = Build.MODEL;
   			String device = brand+" "+model;
   			device = device.replace(" ", "_");
   			
   			// Spaces in the date text become underscores and colons are removed; the device part
   			// gets the same space replacement.
   			String nowStr = now.toString().replaceAll(" ", "_").replaceAll(":","");
   			logFileName = nowStr+"_"+device+".txt";
   		}

		simCountry = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
		countryName = this.getResources().getConfiguration().locale.getDisplayCountry();

		
		SharedPreferences.Editor editor = prefs.edit();
		
		
		// "-1" marks an unset value, which the commit below replaces with "50".
		String minAcc = prefs.getString("prefsMinAccuracy", "-1");
		if(minAcc.equals("-1")){
			editor.putString("prefsMinAccuracy", "50");
		}
		
		boolean firstLaunch = prefs.getBoolean("firstLaunch1", true);
		if(firstLaunch == true){	
			editor.putBoolean("firstLaunch1", false);			

		}
		// Created after every migration pass has committed, but before this editor's pending edits
		// are committed.
		tripStore = new TrackManager(this);
		
		editor.commit();
		
		// Created here on every launch, so startTracking normally finds it non-null and only
		// unpauses it.
		updater = new InstalledAppsChecker(this);
		updater.start();
		
	}


	public void onTerminate()
	{
		super.onTerminate();
	}

	/**
	 * Called for both prefs and prefsSmall, since onCreate registered it on each; no key is acted
	 * on.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs2, String key)
	{
	}

}
