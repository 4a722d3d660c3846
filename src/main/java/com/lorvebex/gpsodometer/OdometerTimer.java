package com.lorvebex.gpsodometer;

import android.content.Intent;
import android.util.Log;

/** Background ticker that pauses/resumes tracking and keeps the location service and widgets updated **/
final class OdometerTimer extends Thread{
	
	 final MyApp app;
	 
	 private volatile boolean stopped = false;
	
	 private int jitterOffset=-1;
	 
	 /**
	  * Wraps back to 1 after one million ticks.
	  */
	 int counter=0;
	 
	 public OdometerTimer(MyApp app){
		 this.app = app;
		 jitterOffset = (int) (Math.random()*100);
	 }
	 
	 
     /**
      * The loop ends only when stopped is seen true at the top of a tick.
      */
     @Override
     public final synchronized void run() {

    	long lastWidgetUpdateTime = 0;
    	int backgroundTicks = 0;
    	long lastRestartCheckTime = 0;
    	long lastServiceCheckTime = 0;
 		while (true){

 			counter++;
 			if(counter>1000000) 
 				counter=1;
 			// Taken before the 399-409 ms sleep, so interval checks measure from the start of the
 			// tick.
 			long tickMillis = System.currentTimeMillis();
 			if(stopped) break;
			try {
				// slightly randomised tick interval
				Thread.sleep( (long) (399 + Math.random()*10) );
			} catch (InterruptedException e1) {
				// Interruption is only logged; the loop keeps going.
				e1.printStackTrace();
			}
			if(app.inBackground){
				
	 			/* After a few background ticks, pause tracking if it is not paused yet */
	 			if(backgroundTicks>3) {
	 				// This runs on the fifth consecutive background tick, since backgroundTicks
	 				// resets on screen.
	 				if( !app.prefs.getBoolean("appPaused", false)  ){
	 				Log.v("wtf", "time timer loop calling pauseAll");
	 				this.app.stopTracking();
	 				}
	 			} else backgroundTicks++;
	 			
	 			 if(app.prefs.getBoolean("shouldListen", false) ){
	 				  
	 				 /*Widgets are refreshed at the configured interval**/
	 				 if(
	 						(tickMillis - lastWidgetUpdateTime)    >= (
	 								Utils.getIntervalMillis(   this.app.prefs.getString("prefRefWidgetUpdateInterval", "s_10seconds" ) )
	 								-250
	 								)
	 								
	 						){
	 					  // The 250 ms slack lets a 10 s interval fire once 9.75 s have passed, so
	 					  // a roughly 400 ms tick does not push it one tick late.
	 					  lastWidgetUpdateTime = tickMillis;
	 					  // Runs on a separate thread so the loop is not held up.
	 					  new Thread(new WidgetRefreshTask(this)).start();
	 				 } 
	 				 
	 				 /** Check the location service only every 9 seconds **/
	 				 if( tickMillis - lastServiceCheckTime    > 9000){
	 					 if(MyApp.isServiceRunning(app.self, LocationService.class)){
	 						app.pauseReminder.checkPauseReminder( app.self);
	 					 }
	 					 // The stamp is updated whether or not the service is running.
	 					 lastServiceCheckTime = tickMillis;
	 				 }
	 				 
	 				 /*Restart service if 'runOnBoot' is active and the service is dead, at most every 10 seconds**/
	 				 if(app.prefs.getBoolean("runOnBoot", false) 
	 					&& tickMillis - lastRestartCheckTime  > 10*1000
	 					
	 				  ){
	 					if(!MyApp.isServiceRunning(app.self, LocationService.class)){
	 				    	 Intent startIntent = new Intent(this.app.self, LocationService.class);
	 				    	
	 				    	 this.app.startService(startIntent);
	 				 	}
	 					lastRestartCheckTime = tickMillis;
	 				} 
	 			}
	 			
 			} else { /* App is on screen: unpause if paused */
 				if (app.prefs.getBoolean("appPaused", true)){ 
 					Log.v("wtf", "time timer loop calling unpauseAll");
 					this.app.startTracking();
 				}
 				new Thread(new EmptyTask(this));
 				backgroundTicks = 0;
 			}
 			// In the background with nothing listening, add 1.2 s of idle and skip track updates.
 			// Otherwise tracks update every tick.
 			if(app.inBackground && !app.prefs.getBoolean("shouldListen", false) ){

 				//No tracks listening: idle a bit longer
 				if(app.inBackground)
					try {
						Thread.sleep(1200);
					} catch (InterruptedException e) { e.printStackTrace(); }
 			} else {
 				this.app.tripStore.setPaused(false);
 			}

 		}
 		
 	}
    
}
