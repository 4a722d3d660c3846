/*
 * Senders put a code in obj. "update" refreshes every readout, "relock" locks the controls,
 * "updateTimeSinceLastSignalText" refreshes only the time and accuracy line, and "makeUI" rebuilds
 * the layout.
 */
package com.lorvebex.gpsodometer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runs fragment updates on the handler's thread, chosen by a String code in Message.obj; other
 * objects and unknown codes are ignored.
 */
final class OdometerUiHandler extends Handler {
	private final WeakReference ownerRef;
	final OdometerFragment owner;
	
	/**
	 * The first argument is the fragment every update acts on. The second is held only weakly and
	 * decides whether messages are handled at all.
	 */
	OdometerUiHandler(OdometerFragment owner, OdometerFragment owner2) { 
		this.owner = owner;
		this.ownerRef = new WeakReference(owner2);
	}

	public void handleMessage(Message m) {
		// Stops once the weakly held fragment is gone, though owner itself is held strongly.
		if(ownerRef.get() == null) return;
		// Nothing updates while appPaused is set; a missing key counts as paused.
		if (owner.app.prefs.getBoolean("appPaused", true)) return;
		
		if (m.obj instanceof String) {
			final String msgCode = String.valueOf(m.obj);

			// updateDistanceText comes last, so even when it throws, every readout above has
			// already been refreshed on this tick.
			if (msgCode.equals("update")) {
			    owner.updateCoordsAndAccuracy();
		        owner.updateTrackInfo();
		        owner.updateTimeDisplay();
		        owner.updateSpeedDisplay();
		        owner.updateTimeAndAccuracy();
		        // The layout is rebuilt on every update tick, but only while accuracyBoost is set.
		        if(owner.app.accuracyBoost) owner.updateLayout();
		        
		        // A failure here is printed and skipped, so no exception leaves handleMessage.
		        try {
					owner.updateDistanceText();
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else if (msgCode.equals("relock")) {
                // Relocking sets the lock icon and the locked flag and hides all four expander
                // buttons together, so a locked screen shows none of them.
                owner.lockButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.locked_small));
                owner.locked = true;
                owner.expander1Button.setVisibility(View.GONE);
                owner.expander2Button.setVisibility(View.GONE);
                owner.expander3Button.setVisibility(View.GONE);
                owner.expander4Button.setVisibility(View.GONE);
            } else if (msgCode.equals("updateTimeSinceLastSignalText")) {
            	owner.updateTimeAndAccuracy();
            } else if(msgCode.equals("makeUI")) {
            	owner.updateLayout();
            }
		}
	}
	
}
