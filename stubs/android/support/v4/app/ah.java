// Stand-in for the support library's notification builder (android.support.v4.app.ah, that is
// NotificationCompat.Builder), on the framework android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ah {
	private final Notification.Builder builder;

	public ah(Context context) {
		builder = new Notification.Builder(context);
	}

	/**
	 * Sets the small icon.
	 */
	public ah a() {
		builder.setSmallIcon(android.R.drawable.stat_notify_more);
		return this;
	}

	/**
	 * Sets the title.
	 */
	public ah a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/**
	 * Sets the text.
	 */
	public ah b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/**
	 * Sets the intent sent when the notification is tapped.
	 */
	public ah a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/**
	 * Makes the notification go away when it is tapped.
	 */
	public ah b() {
		builder.setAutoCancel(true);
		return this;
	}

	/**
	 * Builds the notification.
	 */
	public Notification c() {
		return builder.build();
	}
}
