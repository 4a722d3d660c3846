/*
 * Dispatches string commands carried in msg.obj to the activity: "update", "reinit" and any
 * command that starts with "pauseAllTripsAndExit". A command is dropped once the weakly held
 * activity has been collected, but the work itself is done through the strongly held act.
 */
package com.lorvebex.gpsodometer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class UiMessageHandler extends Handler {

	final TabsViewPagerFragmentActivity act;

	private final WeakReference activityRef;

	UiMessageHandler(TabsViewPagerFragmentActivity appframe, TabsViewPagerFragmentActivity paramRef) {
		activityRef = new WeakReference(paramRef);
		act = appframe;
	}

	@Override
	public final void handleMessage(Message msg) {

		TabsViewPagerFragmentActivity theActivity = (TabsViewPagerFragmentActivity) activityRef.get();

		if (theActivity != null) {
			// msg.obj must be a non-null String, or the cast or the equals call throws.
			String cmd = (String) msg.obj;
			if (cmd.equals("update"))  {
				Log.v("wtf", "act update calledin handler");
				act.updateUI();

				for (int i=0; i<act.pagerAdapter.getCount(); i++) {
					if (act.pagerAdapter.getItem(i).isVisible()) {
						// Casts by pager position, so pages 0 to 3 must stay the odometer, track
						// list, help and settings fragments in that order.
						if (i == 0)
							((OdometerFragment) act.pagerAdapter.getItem(i)).initViews();	
						else if (i == 1)
							((TrackListFragment) act.pagerAdapter.getItem(i)).initViews();	
						else if (i == 2)
							((HelpFragment) act.pagerAdapter.getItem(i)).initButtons();	
						else if (i == 3)
							((SettingsFragment) act.pagerAdapter.getItem(i)).initLists();	
					}
				}
			}
			else if (cmd.equals("reinit")) {
				act.initLayout();
			}
			else if (cmd.startsWith("pauseAllTripsAndExit")) {
				// Only a command containing "_yes" pauses the trips and exits; any other variant
				// does nothing.
				if (cmd.contains("_yes")) {
					MyApp app = (MyApp) act.getApplication();
					app.tripStore.pauseAllTracks();
					app.tripStore.setPaused(true);
					app.refreshWidgets();
					act.finish();
				}
			}
		}
	}
}
