/*
 * Robolectric tests of trip tracking. They drive LocationService, TrackManager and PauseReminder
 * with made-up GPS fixes from fix, which moves a point east along latitude 48 on a running clock.
 * setUp stops the app's OdometerTimer, so the tests call startTracking, stopTracking and setPaused
 * themselves at chosen moments. feed sends fixes straight to app.tripStore, while the service
 * tests route them through the shadow LocationManager. Many tests first set both sensor change
 * times to -1, the value a missing sensor leaves, and the threshold numbers in the comments assume
 * it.
 */
package com.lorvebex.gpsodometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private static final double LAT = 48.0;
	private static final double LON = 11.0;
	/** The id both the distance notification and the pause reminder post under. */
	private static final int NOTIFICATION_ID = 100112;

	private MyApp app;
	private LocationManager locationManager;
	private NotificationManager notificationManager;
	/**
	 * Degrees of longitude per metre at LAT, measured once in setUp.
	 */
	private double degreesPerMetre;
	/**
	 * Metres east of LON reached so far; fix adds each step, and JUnit gives every test a new
	 * instance, so it starts at 0.
	 */
	private double east;
	/**
	 * Fix time in ms, advanced by each fix's dtMs so fixes stay in time order.
	 */
	private long fixTime = 1_000_000_000L;

	@Before
	public void setUp() throws Exception {
		app = (MyApp) RuntimeEnvironment.getApplication();
		// MyApp's timer would start, pause and tick the trips on the wall clock at its own pace;
		// it is stopped, and the tests call what it calls.
		Field stopped = OdometerTimer.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		// The private stopped flag is set by reflection, interrupt wakes the timer from any sleep,
		// and join waits until it has exited, so it cannot act during a test.
		stopped.set(app.ticker, true);
		app.ticker.interrupt();
		app.ticker.join();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		float[] metres = new float[1];
		// The metres of 0.01 degree east at this latitude, by the same formula Location uses; the
		// ratio turns a move in metres into degrees of longitude.
		Location.distanceBetween(LAT, LON, LAT, LON + 0.01, metres);
		degreesPerMetre = 0.01 / metres[0];
	}

	/**
	 * The toggle starts a trip, startTracking starts the service, fixes arrive through the shadow
	 * LocationManager, setPaused(false) stands in for the timer's ticks, and then pausing and
	 * leaving the screen stop listening; a new TrackManager reads the trip back.
	 */
	@Test
	public void aTripStartedOnTheHomeTabAddsTheWalkedDistanceAndTimeUntilPausedAndIsSaved() throws Exception {
		ActivityController<TabsViewPagerFragmentActivity> screen =
				Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup();
		TabsViewPagerFragmentActivity activity = screen.get();
		activity.viewPager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();

		// The toggle creates a trip, stores its id as selectedTrack and sets shouldListen.
		activity.findViewById(R.id.odoToggleButton).performClick();
		String id = app.prefs.getString("selectedTrack", "");
		Track trip = app.tripStore.getTrack(id);
		assertTrue(trip.isTracking());
		assertTrue(app.prefs.getBoolean("shouldListen", false));

		// With the screen shown and the app paused, the timer's tick calls startTracking.
		app.startTracking();
		// The intent startTracking sent is taken from the shadow application, and createService
		// builds the service from it as Android would.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		LocationService service = createService(started);
		// -1 in both times means the service found neither sensor, which sets the thresholds the
		// walk below relies on.
		assertEquals(-1, app.accelChangeTime1);
		assertEquals(-1, app.magChangeTime1);

		// Three minutes' walk east at 1.5 m/s, one 5 m fix a second.
		for (int second = 0; second <= 180; second++) {
			// Second 0 moves 0 m and each of the next 180 seconds moves 1.5 m; accuracy 5 keeps
			// every fix within the minimum accuracy.
			shadowOf(locationManager).simulateLocation(fix(second == 0 ? 0 : 1.5, 1000, 5, 1.5f));
			ShadowLooper.idleMainLooper();
		}
		// 180 × 1.5 m = 270 m.
		float walked = 270;
		// Only the last leg, shorter than the acceptance threshold (about 34 m here), is missing.
		assertTrue("distance " + trip.getDistance(),
				trip.getDistance() > walked - 36 && trip.getDistance() <= walked + 1);
		// Kept to compare with what a new TrackManager reads back at the end.
		float distance = trip.getDistance();

		// The timer's tick adds the time since the last one to the running trip.
		trip.setTimeOfLastTimeIncrement(System.currentTimeMillis() - 60_000);
		long before = trip.getTimeElapsed();
		// For a running trip setPaused(false) adds the time since the stored increment time, here
		// at least 60 s.
		app.tripStore.setPaused(false);
		assertTrue(trip.getTimeElapsed() - before >= 60_000);

		// Lock first, then toggle; the toggle click is what stops the trip, as the assert shows.
		activity.findViewById(R.id.odoLockButton).performClick();
		activity.findViewById(R.id.odoToggleButton).performClick();
		assertFalse(trip.isTracking());
		long paused = trip.getTimeElapsed();
		// The same 60 s gap on a stopped trip must add nothing.
		trip.setTimeOfLastTimeIncrement(System.currentTimeMillis() - 60_000);
		app.tripStore.setPaused(false);
		assertEquals(paused, trip.getTimeElapsed());

		// Leaving the screen: the timer calls stopTracking, and with no trip running the service
		// stops listening.
		screen.pause();
		// Pausing the activity is what marks the app as in the background.
		assertTrue(app.inBackground);
		app.stopTracking();
		ShadowLooper.idleMainLooper();
		assertFalse(app.prefs.getBoolean("shouldListen", true));
		// The service is the registered LocationListener; it must be removed and the service must
		// have stopped itself.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(service));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// A new TrackManager reads from storage, proving the trip was saved, not only held in
		// memory.
		TrackManager restarted = new TrackManager(app);
		Track saved = restarted.getTrack(id);
		assertEquals(distance, saved.getDistance(), 0);
		assertEquals(paused, saved.getTimeElapsed());
		assertFalse(saved.isTracking());
	}

	@Test
	public void aFixCountsOnlyPastTheThresholdThatItsFactorsSet() {
		// Both sensors marked missing, so each adds the 1.25 factor.
		app.accelChangeTime1 = -1;
		app.magChangeTime1 = -1;
		// Accuracies 5 and 5 with the default exponent: minDist 8.69 m, times 2.5 for a single
		// accuracy seen and 1.25 for each missing sensor: 33.9 m.
		assertEquals(0, gain(33, 1000, 33, 5), 0);
		// 35 m passes the 33.9 m threshold and counts in full; 33 m falls below it and adds
		// nothing.
		assertEquals(35, gain(35, 1000, 35, 5), 0.5);
		// More than 9 s since the previous fix: times 1.75.
		assertEquals(0, gain(35, 10_000, 3.5f, 5), 0);
		// A reported speed half the derived one: times 2.
		assertEquals(0, gain(35, 1000, 17.5f, 5), 0);
		// With a 10 s gap at 3.5 m/s the reported speed matches the derived one, so only the gap
		// factor applies: 33.9 × 1.75 ≈ 59 m, above 35. Derived 35 m/s against reported 17.5
		// doubles it to 67.8 m, so 35 fails and 70 passes.
		assertEquals(70, gain(70, 1000, 35, 5), 0.5);
		// A fix worse than the minimum accuracy adds nothing, however far it lands.
		assertEquals(0, gain(500, 1000, 500, 60), 0);
		// Accuracy 60 is worse than the default minimum of 50, so that fix was dropped.
		app.prefs.edit().putString("prefsMinAccuracy", "100").commit();
		// With the minimum raised to 100 the same fix counts; delta 1 allows for rounding over 500
		// m.
		assertEquals(500, gain(500, 1000, 500, 60), 1);

		// Sensors that moved just now leave the factor at 1; sensors still for minutes raise it
		// to about 6.8.
		stampSensors(System.currentTimeMillis());
		// Sensor factor 1 leaves 8.69 × 2.5 ≈ 21.7 m, so 23 m counts.
		assertEquals(23, gain(23, 1000, 23, 5), 0.5);
		stampSensors(0);
		// Time 0 is long past, so both sensors count as still: about 21.7 × 6.8 ≈ 148 m, above 100
		// m.
		assertEquals(0, gain(100, 1000, 100, 5), 0);

		// Twenty distinct accuracies seen drop the 2.5.
		app.accelChangeTime1 = -1;
		app.magChangeTime1 = -1;
		// 8.69 × 2.5 × 1.25 × 1.25 ≈ 33.9 m, so 15 m adds nothing.
		assertEquals(0, gain(15, 1000, 15, 5), 0);
		// accSetStr lists the accuracies seen, comma-separated; with twenty entries 8.69 × 1.25 ×
		// 1.25 ≈ 13.6 m remains, which 15 m passes.
		app.prefs.edit().putString("accSetStr", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,").commit();
		assertEquals(15, gain(15, 1000, 15, 5), 0.5);
	}

	@Test
	public void theFirstFixAfterAPauseOnlyMovesTheTrip() {
		app.accelChangeTime1 = -1;
		app.magChangeTime1 = -1;
		String id = TrackFormatter.createTrack(app);
		Track trip = app.tripStore.getTrack(id);
		TrackFormatter.resumeTrack(app, id);
		feed(0, 1000, 5, 1);
		// A speed equal to the metres moved in the 1 s gap keeps the speed factor at 1, and 60 m
		// passes 33.9 m.
		feed(60, 1000, 5, 60);
		assertEquals(60, trip.getDistance(), 0.5);

		TrackFormatter.pauseTrack(app, id);
		// While the trip is paused a 440 m jump adds nothing.
		feed(440, 1000, 5, 440);
		assertEquals(60, trip.getDistance(), 0.5);
		TrackFormatter.resumeTrack(app, id);
		// The first fix after resuming, 500 m further on, only sets the trip's position, so the
		// next 60 m counts from there.
		feed(500, 1000, 5, 500);
		assertEquals(60, trip.getDistance(), 0.5);
		feed(60, 1000, 5, 60);
		assertEquals(120, trip.getDistance(), 0.5);
	}

	@Test
	public void aRunningTripComesBackAfterARestartAndTheBootStartedServiceContinuesIt() {
		app.accelChangeTime1 = -1;
		app.magChangeTime1 = -1;
		String id = TrackFormatter.createTrack(app);
		TrackFormatter.resumeTrack(app, id);
		feed(0, 1000, 5, 1);
		feed(60, 1000, 5, 60);
		// setPaused(true) is the timer's call for a paused app; the trip itself stays running, as
		// the later check shows.
		app.tripStore.setPaused(true);

		// The app is created anew and the boot receiver starts the service; nothing has read the
		// trips before its first fixes arrive.
		app.onCreate();
		// createService returns only after the start thread has finished, so the fix below finds
		// the service registered.
		createService(new Intent(app, LocationService.class));
		shadowOf(locationManager).simulateLocation(fix(60, 1000, 5, 60));
		ShadowLooper.idleMainLooper();

		Track trip = app.tripStore.getTrack(id);
		assertTrue(trip.isTracking());
		// 60 m before the restart plus 60 m after it.
		assertEquals(120, trip.getDistance(), 1);

		// Cleared trips stay gone after the next restart.
		app.tripStore.clearTracks();
		// A new TrackManager reading storage finds no trips.
		assertEquals(0, new TrackManager(app).getTrackCount());
	}

	@Test
	public void aServiceStoppedFromOutsideStopsListeningAndNoLongerFollowsThePreferences() throws Exception {
		// shouldListen makes the new service start listening, and prefsUpdateInterval is a
		// preference it follows through its IntervalThread.
		app.prefs.edit().putBoolean("shouldListen", true).putString("prefsUpdateInterval", "5").commit();
		LocationService service = createService(new Intent(app, LocationService.class));
		IntervalThread interval = service.intervalThread;

		// Called directly, as when the system stops the service, not through stopTracking.
		service.onDestroy();
		// Waits at most 2 s for the interval thread to end.
		interval.join(2000);
		assertFalse(interval.isAlive());
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(service));
		// Changing the interval after onDestroy must not make the service start a new
		// IntervalThread.
		app.prefs.edit().putString("prefsUpdateInterval", "7").commit();
		assertSame(interval, service.intervalThread);
	}

	@Test
	public void aTripWithNotificationsOnPostsOneEachTimeItsDistancePassesTheNextInterval() {
		app.accelChangeTime1 = -1;
		app.magChangeTime1 = -1;
		// A second running trip without notifications, so only the Walk trip posts.
		String quiet = TrackFormatter.createTrack(app);
		String id = TrackFormatter.createTrack(app);
		Track trip = app.tripStore.getTrack(id);
		trip.setName("Walk");
		trip.setNotificationsOn(true);
		trip.setNotificationInterval(100);
		TrackFormatter.resumeTrack(app, quiet);
		TrackFormatter.resumeTrack(app, id);
		// The first fix only sets the start position.
		feed(0, 1000, 5, 1);

		feed(60, 1000, 5, 60);
		// 60 m is short of the 100 m interval; the next 60 m makes 120 m, which posts 0.12 km.
		assertNull(takeNotification());
		feed(60, 1000, 5, 60);
		Notification first = takeNotification();
		assertEquals("0.12 km", title(first));
		assertEquals("Walk", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		feed(60, 1000, 5, 60);
		// 180 m posts nothing; 240 m passes 200.
		assertNull(takeNotification());
		feed(60, 1000, 5, 60);
		assertEquals("0.24 km", title(takeNotification()));

		// A leap over two intervals gives one notification, and the next waits for 600 m.
		feed(260, 1000, 5, 260);
		// From 240 m, 260 m reaches 500 m, past both 300 and 400, and posts once; then 560 m posts
		// nothing.
		assertEquals("0.50 km", title(takeNotification()));
		feed(60, 1000, 5, 60);
		assertNull(takeNotification());

		// The edit dialog's toggle chose the short unit.
		app.prefs.edit().putString("varShortOrLongDistUnitsNotification", "s_short_distance_units").commit();
		// 620 m in metres; the regex allows 610 to 629 for rounding over the many legs.
		feed(60, 1000, 5, 60);
		assertTrue(title(takeNotification()).matches("6[12][0-9] m"));
	}

	@Test
	public void thePauseReminderComesOnlyAfterNoMovementForItsIntervalAwayFromTheScreen() {
		app.accelChangeTime1 = -1;
		app.magChangeTime1 = -1;
		// A one-minute interval, and the background time is moved 2 min back, past it.
		app.prefs.edit().putString("prefRefPauseReminderInterval", "s_1minute").commit();
		app.markBackground();
		app.backgroundSince -= 120_000;
		String id = TrackFormatter.createTrack(app);
		TrackFormatter.resumeTrack(app, id);

		// Standing still: every tenth fix without a gain checks the reminder.
		for (int i = 0; i < 9; i++) {
			// Zero metres per fix, so none of them gains.
			feed(0, 1000, 5, 0);
		}
		assertNull(takeNotification());
		feed(0, 1000, 5, 0);
		// The tenth gainless fix checks and posts.
		assertEquals("You may want to pause GPS Odometer", title(takeNotification()));
		// Once reminded, not again within the interval.
		app.pauseReminder.checkPauseReminder(app);
		// A direct check straight after the reminder must not post a second one.
		assertNull(takeNotification());

		// Moving is a sample within the interval averaging 0.25 m/s or more since it was taken.
		assertFalse(remindsAfterSample(10_000, 34));
		// 10 m over 59 s is about 0.17 m/s, under 0.25, so it reminds.
		assertTrue(remindsAfterSample(59_000, 10));
		// A sample 61 s old is outside the one-minute interval and is ignored.
		assertTrue(remindsAfterSample(61_000, 500));

		// On screen, or back from it for less than the interval: no reminder.
		app.prefs.edit().remove("timeOfLastDingReminder").commit();
		app.markForeground();
		app.pauseReminder.checkPauseReminder(app);
		assertNull(takeNotification());
		// markBackground restarts the background time, which is now less than the interval ago.
		app.markBackground();
		app.pauseReminder.checkPauseReminder(app);
		assertNull(takeNotification());
	}

	@Test
	public void sensorReadingsStampTheAppsSensorTimesByHowMuchTheyChange() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		// shouldListen makes the service register its sensor listeners on its start thread; the
		// loop waits up to 250 × 20 ms = 5 s for the compass listener.
		app.prefs.edit().putBoolean("shouldListen", true).commit();
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		for (int i = 0; i < 250 && !sensors.hasListener(service.compassListener); i++) {
			Thread.sleep(20);
		}
		assertTrue(sensors.hasListener(service.accelListener, accelerometer));
		// 0 rather than -1: both sensors were found and neither has changed yet.
		assertEquals(0, app.accelChangeTime1);
		assertEquals(0, app.magChangeTime1);

		long before = System.currentTimeMillis();
		// The first reading of each sensor sets a baseline; the second differs by 0.5 on two axes,
		// or by 3 on one.
		sense(sensors, accelerometer, 0, 0, 9.8f);
		sense(sensors, accelerometer, 0.5f, 0.5f, 9.8f);
		sense(sensors, magnetometer, 20, 0, -40);
		sense(sensors, magnetometer, 23, 0, -40);
		// A change this size stamps only the first two change times; the third and fourth stay 0.
		assertTrue(app.accelChangeTime1 >= before);
		assertTrue(app.accelChangeTime2 >= before);
		assertEquals(0, app.accelChangeTime3);
		assertEquals(0, app.accelChangeTime4);
		assertTrue(app.magChangeTime1 >= before);
		assertTrue(app.magChangeTime2 >= before);
		assertEquals(0, app.magChangeTime3);
		assertEquals(0, app.magChangeTime4);
	}

	@Test
	public void tripsInTheOldFormAreMovedAndConvertedOnTheFirstStart() {
		SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(app);
		// Removing the moved flag makes the next onCreate move the old trip keys out of the
		// default preferences.
		old.edit().remove("hasMovedToSmallPrefs2")
				.putString("track7name", "Old trip")
				.putBoolean("track7isTracking", true)
				.putBoolean("track7wasPaused", false)
				.putFloat("track7distance", 1234.5f)
				.putLong("track7timeElapsed", 3_600_000L)
				.putLong("track7timeOfLastTimeIncrement", 42L)
				.putInt("track7startLat", 48_000_000)
				.putInt("track7startLng", 11_000_000)
				.putInt("track7lastLat", 48_010_000)
				.putInt("track7lastLng", 11_010_000)
				.putFloat("track7lastAcc", 8f)
				.putString("track8name", "Never started")
				.putBoolean("track8isTracking", false)
				.putInt("track8startLat", 0)
				.putInt("track8startLng", 0)
				.putFloat("totalDist", 99f)
				.commit();

		app.onCreate();

		assertFalse(old.contains("track7startLat"));
		assertFalse(old.contains("track7name"));
		assertTrue(old.getBoolean("hasMovedToSmallPrefs2", false));
		// Start and last positions each become one comma string whose first three fields are lat,
		// lng and accuracy; the old separate keys are gone.
		assertEquals("48000000,11000000,0.0,0.0,0.0,0.0,0", app.smallPrefs.getString("track7startLoc", ""));
		assertEquals("48010000,11010000,8.0,0.0,0.0,0.0,0", app.smallPrefs.getString("track7lastLoc", ""));
		assertFalse(app.smallPrefs.contains("track7lastLon"));
		Track trip = app.tripStore.getTrack("track7");
		assertEquals("Old trip", trip.getName());
		assertTrue(trip.isTracking());
		assertEquals(1234.5f, trip.getDistance(), 0);
		assertEquals(3_600_000L, trip.getTimeElapsed());
		assertEquals(48_010_000, trip.getLastLoc().lat);
		assertEquals(11_000_000, trip.getNextToLastLoc().lng);
		assertEquals(8f, trip.getNextToLastLoc().accuracy, 0);
		// Track 8's zero start coordinates give no start location.
		assertNull(app.tripStore.getTrack("track8").getStartLoc());
		// The total distance moves too.
		assertEquals(99f, app.smallPrefs.getFloat("totalDist", 0), 0);

		// Once moved, a later start leaves the default preferences alone.
		old.edit().putInt("track9startLat", 1).putBoolean("track9isTracking", false).commit();
		// With hasMovedToSmallPrefs2 now true, later starts skip the move, so track9 stays in the
		// old preferences and is never loaded.
		app.onCreate();
		assertTrue(old.contains("track9startLat"));
		assertNull(app.tripStore.getTrack("track9"));
	}

	/**
	 * Distance a fresh running trip gains from a fix here and one the given metres east, dtMs
	 * later, reporting the given speed and accuracy.
	 */
	private float gain(double metres, long dtMs, float speed, float accuracy) {
		// A new store for each call, so every probe starts with only this running trip.
		app.tripStore = new TrackManager(app);
		Track trip = new Track("trackProbe", "");
		trip.setTracking(true);
		app.tripStore.putTrack("trackProbe", trip);
		// The first fix, at accuracy 5, only sets the start position; the second is the measured
		// one.
		feed(0, 1000, 5, speed);
		feed(metres, dtMs, accuracy, speed);
		return trip.getDistance();
	}

	private void feed(double metresEast, long dtMs, float accuracy, float speed) {
		app.tripStore.addLocation(fix(metresEast, dtMs, accuracy, speed));
	}

	/** The next GPS fix, metresEast on from the last one, heading east. */
	private Location fix(double metresEast, long dtMs, float accuracy, float speed) {
		// Steps accumulate, so each fix lands metresEast past the previous one.
		east += metresEast;
		fixTime += dtMs;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LON + east * degreesPerMetre);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setBearing(90);
		location.setTime(fixTime);
		return location;
	}

	private void stampSensors(long time) {
		app.accelChangeTime1 = app.accelChangeTime2 = app.accelChangeTime3 = app.accelChangeTime4 = time;
		app.magChangeTime1 = app.magChangeTime2 = app.magChangeTime3 = app.magChangeTime4 = time;
	}

	/**
	 * Creates the service as Android would and waits for its GpsStartTask thread to register for
	 * GPS and find no magnetometer, its last step.
	 */
	private LocationService createService(Intent intent) {
		// Reset to 0 so the loop can see the start thread set -1, the last thing it does when no
		// magnetometer is found.
		app.magChangeTime1 = 0;
		LocationService service = Robolectric.buildService(LocationService.class, intent).create().get();
		// Polls every 20 ms, up to 250 times, about 5 s.
		for (int i = 0; i < 250 && app.magChangeTime1 != -1; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(-1, app.magChangeTime1);
		return service;
	}

	private static void sense(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build(), sensor);
	}

	/** Whether the reminder posts with one sample of the given metres taken ageMs ago. */
	private boolean remindsAfterSample(long ageMs, float metres) {
		// A fresh PauseReminder and no stored reminder time, so each probe sees only its one
		// sample.
		app.prefs.edit().remove("timeOfLastDingReminder").commit();
		app.pauseReminder = new PauseReminder();
		app.pauseReminder.addSample(System.currentTimeMillis() - ageMs, metres);
		app.pauseReminder.checkPauseReminder(app);
		return takeNotification() != null;
	}

	private Notification takeNotification() {
		Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
		// cancelAll empties the id, so a later null shows that nothing new was posted.
		notificationManager.cancelAll();
		return notification;
	}

	private static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
