/*
 * Robolectric tests for the app's home-screen widgets and its boot receiver. A test creates
 * widgets through Robolectric's ShadowAppWidgetManager, with ProviderWidgetManager registered as a
 * shadow, selects a fresh trip by writing selectedTrack and a distance, and calls
 * MyApp.refreshWidgets. It then reads the text, visibility and icons of each widget's current
 * view. Other tests check which intents start LocationService, and that a running timer both
 * refreshes widgets and starts the service again.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderWidgetManager.class)
public class WidgetsBootTest {
	private MyApp app;
	/**
	 * Gives the view made from each widget's latest update, looked up by widget id.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = (MyApp) RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * The trip must exist before getTrack, so it is created first, then selected and given a
	 * distance in metres.
	 */
	private String selectNewTrip(float metres) {
		String key = TrackFormatter.createTrack(app);
		app.prefs.edit().putString("selectedTrack", key).commit();
		app.tripStore.getTrack(key).setDistance(metres);
		return key;
	}

	/**
	 * Size of the views written to a parcel; two equal sizes show a refresh adds nothing to views
	 * that are kept. The parcel is recycled after it is measured.
	 */
	private static int parcelSize(RemoteViews views) {
		Parcel parcel = Parcel.obtain();
		views.writeToParcel(parcel, 0);
		int size = parcel.dataSize();
		parcel.recycle();
		return size;
	}

	private String text(int widgetId, int viewId) {
		// Reads from the latest update, so refreshWidgets must have run for the text to be
		// current.
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	@Test
	public void simpleAndDetailedWidgetsShowTheSelectedTripAndOpenTheApp() {
		int simple = widgets.createWidget(MyWidgetProviderSimple.class, R.layout.widget_layout_simple);
		int detailed = widgets.createWidget(MyWidgetProviderDetailed.class, R.layout.widget_layout_detailed);
		selectNewTrip(1500);
		// In miles, 1500 metres is 1500 / 1609.344, about 0.932, shown as "0.93 miles".
		app.prefs.edit().putString("longDistanceUnits", "s_miles").commit();

		app.refreshWidgets();

		assertEquals("0.93 miles", text(simple, R.id.widgetDistance));
		assertEquals("0.93 miles", text(detailed, R.id.widgetDistance1));
		// The trip was never started, so its time is zero.
		assertEquals("00:00:00", text(detailed, R.id.widgetTime));
		// The open-app button's intent starts the tabs activity, seen as the next started
		// activity.
		widgets.getViewFor(simple).findViewById(R.id.widgetOpenAppButtonSimple).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TabsViewPagerFragmentActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void detailedWidgetFollowsTheDistanceAndSpeedModes() {
		int detailed = widgets.createWidget(MyWidgetProviderDetailed.class, R.layout.widget_layout_detailed);
		selectNewTrip(1000);

		app.refreshWidgets();
		// With the default settings, the second distance line is hidden.
		assertEquals(View.GONE, widgets.getViewFor(detailed).findViewById(R.id.widgetDistance2).getVisibility());

		// With these two settings the second line shows and the speed reads "0 km/h"; for 1000
		// metres the second line reads "62.76 calories".
		app.prefs.edit().putInt("distTextMode", 3).putString("speedMode", "actual").commit();
		app.refreshWidgets();
		assertEquals(View.VISIBLE, widgets.getViewFor(detailed).findViewById(R.id.widgetDistance2).getVisibility());
		assertEquals("62.76 calories", text(detailed, R.id.widgetDistance2));
		assertEquals("0 km/h", text(detailed, R.id.widgetSpeed));
	}

	@Test
	public void classicWidgetStartsATripOnlyWhileUnlockedAndRelocks() {
		int classic = widgets.createWidget(MyWidgetProviderClassic.class, R.layout.widget_layout_classic);
		View view = widgets.getViewFor(classic);
		// A new classic widget shows the play icon.
		assertEquals(R.drawable.ic_media_play, shadowOf(((ImageView) view.findViewById(R.id.widgetToggleButton)).getDrawable()).getCreatedFromResId());

		// While the widget is locked, the toggle only shows a toast and no trip is created or
		// selected.
		view.findViewById(R.id.widgetToggleButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Unlock it first", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.prefs.getString("selectedTrack", ""));

		// The lock button unlocks it: app.locked becomes false.
		view.findViewById(R.id.widgetLockButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(false, app.locked);
		// Fetched again so the click reaches the view from the latest update.
		view = widgets.getViewFor(classic);
		view.findViewById(R.id.widgetToggleButton).performClick();
		ShadowLooper.idleMainLooper();
		String key = app.prefs.getString("selectedTrack", "");
		// The toggle on an unlocked widget creates, selects and starts a trip.
		assertTrue(app.tripStore.getTrack(key).isTracking());

		// Each refresh builds the views afresh, so they do not grow, and the unlocked icon stays.
		app.refreshWidgets();
		// cachedViews is a static field of the provider, kept between refreshes.
		int size = parcelSize(MyWidgetProviderClassic.cachedViews);
		app.refreshWidgets();
		assertEquals(size, parcelSize(MyWidgetProviderClassic.cachedViews));
		view = widgets.getViewFor(classic);
		assertEquals(R.drawable.unlocked_small, shadowOf(((ImageView) view.findViewById(R.id.widgetLockButton)).getDrawable()).getCreatedFromResId());

		// Marks tracking and moves the unlock time back by 6000, so the next refresh locks the
		// widget again; the toggle then shows pause and the lock button the locked icon.
		app.tracking = true;
		app.lastUnlockTime -= 6000;
		app.refreshWidgets();
		view = widgets.getViewFor(classic);
		assertEquals(true, app.locked);
		assertEquals(R.drawable.ic_media_pause, shadowOf(((ImageView) view.findViewById(R.id.widgetToggleButton)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.locked_small, shadowOf(((ImageView) view.findViewById(R.id.widgetLockButton)).getDrawable()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void classicWidgetShowsTheDistanceOnOneLineAtItsMinimumSize() {
		int classic = widgets.createWidget(MyWidgetProviderClassic.class, R.layout.widget_layout_classic);
		selectNewTrip(600);
		app.refreshWidgets();

		View view = widgets.getViewFor(classic);
		float density = app.getResources().getDisplayMetrics().density;
		// Lays the view out at 180 by 40 dp, turned into pixels with the screen density.
		view.measure(View.MeasureSpec.makeMeasureSpec((int) (180 * density), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec((int) (40 * density), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		TextView distance = (TextView) view.findViewById(R.id.widgetDistance);
		// 600 metres shows as "0.60 km" and must fit on one line.
		assertEquals("0.60 km", distance.getText().toString());
		assertEquals(1, distance.getLineCount());
	}

	@Test
	public void bootStartsTheServiceOnlyWithRunOnBootAndAnUpdateAlways() {
		MyBroadcastReceiver receiver = new MyBroadcastReceiver();

		// Without runOnBoot, a boot starts no service.
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());

		app.prefs.edit().putBoolean("runOnBoot", true).commit();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.prefs.edit().putBoolean("runOnBoot", false).commit();
		// A package update starts the service even with runOnBoot false.
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void whileListeningTheTimerRefreshesWidgetsAndRestartsADeadService() throws Exception {
		int simple = widgets.createWidget(MyWidgetProviderSimple.class, R.layout.widget_layout_simple);
		selectNewTrip(2000);
		// Sets a one-second widget interval, listening on and runOnBoot on, then waits for the
		// timer to act.
		app.prefs.edit().putBoolean("runOnBoot", true).putString("prefRefWidgetUpdateInterval", "s_1second")
				.putBoolean("shouldListen", true).commit();

		Intent restarted = null;
		// Waits up to 50 times 100 ms, 5 s, until the service has been started again and the
		// widget shows "2.00 km".
		for (int i = 0; i < 50 && (restarted == null || !text(simple, R.id.widgetDistance).equals("2.00 km")); i++) {
			// The timer runs in real time, so the test sleeps instead of idling the looper.
			Thread.sleep(100);
			// getNextStartedService takes the entry off the list, so the first one found is kept
			// and not read again.
			if (restarted == null) {
				restarted = shadowOf(app).getNextStartedService();
			}
		}
		assertEquals(LocationService.class.getName(), restarted.getComponent().getClassName());
		assertEquals("2.00 km", text(simple, R.id.widgetDistance));
	}
}
