/*
 * Collects time-stamped distance samples and decides whether to post a notification suggesting a
 * pause. addSample writes the samples and checkPauseReminder reads them, and both lock the same
 * instance. A reminder needs no sample inside the interval showing movement, the app in the
 * background for the whole interval, and the last reminder at least one interval old.
 */
package com.lorvebex.gpsodometer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps recent distance samples keyed by timestamp and posts a notification when none show movement
 * within the chosen interval.
 */
public final class PauseReminder {
	/**
	 * Raw map from Long time to Float distance; its insertion order is what makes the first key
	 * the oldest sample.
	 */
	private LinkedHashMap distanceSamples = new LinkedHashMap();    // key = time in millis

	/**
	 * Keeps at most 50 samples and evicts the oldest inserted first. A repeated timestamp replaces
	 * its distance without changing its position.
	 */
	public final synchronized void addSample(long time, float distance) {
		distanceSamples.put(time, distance);
		while (distanceSamples.size() > 50)  {
			// A new iterator is taken on each pass because the removal invalidates the previous
			// one.
			Iterator iterator = distanceSamples.keySet().iterator();
			distanceSamples.remove(iterator.next());     // key
		}
	}

	public final synchronized void checkPauseReminder(MyApp app) {
		long currentTime = System.currentTimeMillis();
		String pauseInterval = app.prefs.getString("prefRefPauseReminderInterval", "s_never");
		// An unset preference defaults to "s_never", which skips the whole check.
		if (!pauseInterval.equals("s_never"))  {
			long intervalMillis = Utils.getIntervalMillis(pauseInterval);
			double averageSpeed = 0;
			double sum = 0;
			boolean moved = false;
			Iterator iterator = distanceSamples.keySet().iterator();
			while (iterator.hasNext())  {
				long time = (Long) iterator.next();
				// sum grows in insertion order, so it holds the total distance from the oldest
				// kept sample up to this one, including samples older than the interval.
				sum += (Float) distanceSamples.get(time);
				// Adding 1 keeps the divisor above zero for a sample stamped at currentTime.
				// Example: with an interval of 120000 ms, a sample 59999 ms old gives 60000, so a
				// sum of 20 gives 20 / 60 = 0.33, which is at least 0.25 and counts as moved.
				long millisSinceSample = currentTime - time + 1;
				if (millisSinceSample < intervalMillis)  {
					if (millisSinceSample <= intervalMillis)  {
						averageSpeed = sum / (millisSinceSample / 1000.0);
						if (averageSpeed >= .25)
							moved = true;
					}
				}
			}
			if (!moved)  {
				if (app.inBackground && currentTime - app.backgroundSince >= intervalMillis)  {
					// A stored time of 0, when no reminder has ever been posted, lets the first
					// reminder through; writing currentTime before posting throttles the ones
					// after it.
					if (currentTime - app.prefs.getLong("timeOfLastDingReminder", 0) >= intervalMillis)  {
						// alert!
						Log.v("wtf", "should alert 4 reached");

						app.prefs.edit().putLong("timeOfLastDingReminder", currentTime).commit();
						String title = app.translate("s_you_may_want_to_pause_gps_odometer");
						String text = app.translate("s_you_have_not_moved_in");
						text += " ";
						text += app.translate(pauseInterval);
						Intent intent = new Intent(app, TabsViewPagerFragmentActivity.class);

						PendingIntent pIntent = PendingIntent.getActivity(app, 0, intent, 0);

						NotificationCompat.Builder builder  = 
								new NotificationCompat.Builder(app)
						.setSmallIcon(android.R.drawable.stat_notify_more)
						.setContentTitle(title)
						.setContentText(text)
						.setContentIntent(pIntent)
						.setAutoCancel(true);

						NotificationManager notificationManager =  (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification n = builder.build();
						n.flags |= Notification.FLAG_AUTO_CANCEL;
						n.defaults |= Notification.DEFAULT_SOUND;
						n.defaults |= Notification.DEFAULT_LIGHTS;
						// Posting under a fixed id replaces an earlier reminder that is still
						// showing.
						notificationManager.notify(100112, n);  
					}
				}
			}
		}
	}
}
