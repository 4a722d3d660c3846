/*
 * Starts LocationService after the device boots when the "runOnBoot" preference is true, and after
 * the app package is replaced with no check. Broadcasts without an action are ignored, and any
 * other action is only logged.
 */
package com.lorvebex.gpsodometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyBroadcastReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
		
		// Testing for null first keeps the equals calls below from running on a missing action.
		if(intent.getAction() == null){			
			
		}
		else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			boolean isAutoStartSet = prefs.getBoolean("runOnBoot", false);
			if(isAutoStartSet){		
				Log.v("wtf","MyBroadcastReceiver is calling LocationService"); 
				Intent msgIntent = new Intent(context, LocationService.class);
				context.startService(msgIntent); return;
			}  else{ 
				Log.v("wtf","MyBroadcastReceiver prefs.getBoolean(\"runOnBoot\", false) == false"); 
			}
		}
		else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
			// A replaced package restarts the service whatever "runOnBoot" holds.
			Intent msgIntent = new Intent(context, LocationService.class);
			context.startService(msgIntent); return;
		}else{
			Log.w("wtf", "broadcats reciever called with something else");
		}
	}

}
