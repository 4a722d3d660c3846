package com.lorvebex.gpsodometer;

import android.os.Handler;
import android.os.Message;

final class RelockTimerThread extends Thread {
	/**
	* Timer thread class. If we're not locked and the time is up, we'll trigger the UI thread to lock.
	*
	*/
        private volatile boolean stopRequested = false;
        private volatile boolean paused = false;
        Handler handler;
        
        final OdometerFragment owner;
        public RelockTimerThread(OdometerFragment owner, Handler handler) {
                this.owner = owner;
				this.handler = handler;
        }

        public void requestStop() {
                this.stopRequested = true;
        }

        /**
         * Runs until requestStop, one pass about every 950 ms. Each pass sends "relock" while
         * still unlocked more than 7000 ms after unlockTime, and "update" while the fragment is
         * visible.
         */
        public synchronized void run() {

                while(!this.stopRequested) {
                    if(!this.paused) {
                        // on each pass, check to see if it's time to auto-lock the buttons
                        if(!owner.locked && (System.currentTimeMillis() - owner.unlockTime) > 7000) {
                            // Sent again on every pass until owner.locked turns true, so several
                            // may be queued.
                            Message m = handler.obtainMessage();
                            m.obj = "relock";
                            handler.sendMessage(m);
                        }
                        if(owner.userVisible) {
                        	Message m = handler.obtainMessage();
                        	m.obj = "update";
                        	handler.sendMessage(m);
                        }
                    }
			  // An interrupt only cuts the sleep short; the loop ends solely through requestStop.
			  try {
				Thread.sleep(950);
			
		  	} catch (InterruptedException e) {
				e.printStackTrace();
			  }
                }
        }
}
