/*
 * Holds a trip's state as plain fields with getters and setters and adds three derived readings:
 * displacement, current accuracy and distance including a pending point. The derived readings mix
 * the trip's own points with the latest fixes in app.tripStore, so they can change while the
 * trip's fields stay the same.
 */
package com.lorvebex.gpsodometer;

import android.location.Location;

/**
 * One trip: its name, running state, distance in metres, elapsed time, stored points and its
 * notification and custom-rate settings. TrackManager loads and saves every field in prefsSmall.
 */
public final class Track {
	/**
	 * The key identifies the trip. TrackAdapter compares it with the selectedTrack preference, and
	 * stored fields sit under the key plus a field name, such as key + "name".
	 */
	private final String key;
	private String name = "";
	private boolean tracking = false;
	private boolean wasPaused = false;
	/**
	 * Metres: a distance of 1000 is listed as 1.00 km.
	 */
	private float distance = 0;
	private float startingDistance = 0;
	private long timeElapsed = 0;
	private long timeOfLastTimeIncrement = 0;
	private GeoPoint startLoc;
	private GeoPoint lastLoc;
	private GeoPoint nextToLastLoc;
	/** A rejected fix that may still turn out to be movement; only shown, never saved. */
	private GeoPoint tempLoc;
	/**
	 * Metres: typing 2 in the editor with kilometres selected stores 2000.
	 */
	private float notificationInterval = 3;
	private int notificationModCount = 1;
	private boolean notificationsOn = false;
	/** Custom units per metre, by default calories. */
	private float customMultiplier = 0.06275849f;
	private String customSuffix;

	public Track(String key, String caloriesText) {
		this.key = key;
		this.customSuffix = caloriesText;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTracking() {
		return tracking;
	}

	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	public boolean wasPaused() {
		return wasPaused;
	}

	public void setWasPaused(boolean wasPaused) {
		this.wasPaused = wasPaused;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getStartingDistance() {
		return startingDistance;
	}

	public void setStartingDistance(float startingDistance) {
		this.startingDistance = startingDistance;
	}

	public long getTimeElapsed() {
		return timeElapsed;
	}

	public void setTimeElapsed(long timeElapsed) {
		this.timeElapsed = timeElapsed;
	}

	public long getTimeOfLastTimeIncrement() {
		return timeOfLastTimeIncrement;
	}

	public void setTimeOfLastTimeIncrement(long timeOfLastTimeIncrement) {
		this.timeOfLastTimeIncrement = timeOfLastTimeIncrement;
	}

	public GeoPoint getStartLoc() {
		return startLoc;
	}

	public void setStartLoc(GeoPoint startLoc) {
		this.startLoc = startLoc;
	}

	public GeoPoint getLastLoc() {
		return lastLoc;
	}

	public void setLastLoc(GeoPoint lastLoc) {
		this.lastLoc = lastLoc;
	}

	public GeoPoint getNextToLastLoc() {
		return nextToLastLoc;
	}

	public void setNextToLastLoc(GeoPoint nextToLastLoc) {
		this.nextToLastLoc = nextToLastLoc;
	}

	public void setTempLoc(GeoPoint tempLoc) {
		this.tempLoc = tempLoc;
	}

	public float getNotificationInterval() {
		return notificationInterval;
	}

	public void setNotificationInterval(float notificationInterval) {
		this.notificationInterval = notificationInterval;
	}

	public int getNotificationModCount() {
		return notificationModCount;
	}

	public void setNotificationModCount(int notificationModCount) {
		this.notificationModCount = notificationModCount;
	}

	public boolean areNotificationsOn() {
		return notificationsOn;
	}

	public void setNotificationsOn(boolean notificationsOn) {
		this.notificationsOn = notificationsOn;
	}

	public float getCustomMultiplier() {
		return customMultiplier;
	}

	public void setCustomMultiplier(float customMultiplier) {
		this.customMultiplier = customMultiplier;
	}

	public String getCustomSuffix() {
		return customSuffix;
	}

	public void setCustomSuffix(String customSuffix) {
		this.customSuffix = customSuffix;
	}

	/**
	 * Displacement: the straight line from the start point to the latest position, which is the
	 * latest accepted fix while the trip runs and its last point otherwise.
	 */
	public float getDisplacement(MyApp app) {
		// Without a start point there is no trip to measure from, so displacement is 0.
		if (startLoc == null) {
			return 0;
		}
		Location latest = app.tripStore.lastGoodLocation;
		// While the trip is tracking, the store's last good location is used instead of lastLoc,
		// so the figure follows the store's newest fix even when lastLoc is older.
		if (tracking && latest != null) {
			return GeoPoint.distanceBetween(startLoc, latest.getLatitude(), latest.getLongitude());
		}
		// A stopped trip that has a start point but no last point gives 0.
		return lastLoc == null ? 0 : startLoc.distanceTo(lastLoc);
	}

	/**
	 * Accuracy of the latest fix the store holds, or of the last point before any fix came.
	 */
	public float getCurrentAccuracy(MyApp app) {
		// Reads the store's lastLocation, not the lastGoodLocation that getDisplacement uses, and
		// does so whether or not this trip is tracking.
		Location latest = app.tripStore.lastLocation;
		if (latest != null) {
			return latest.getAccuracy();
		}
		// With neither a fix nor a point, Float.MAX_VALUE is returned, which compares as worse
		// than any real accuracy.
		return lastLoc == null ? Float.MAX_VALUE : lastLoc.accuracy;
	}

	/**
	 * The distance plus the pending leg from the last point to the temporary point.
	 */
	public float getAdjustedDistance(MyApp app) {
		// Without both points there is no pending leg, and the stored distance comes back
		// unchanged. Otherwise, a distance of 500 with tempLoc 100 m past lastLoc gives 600.
		if (tempLoc == null || lastLoc == null) {
			return distance;
		}
		return distance + lastLoc.distanceTo(tempLoc);
	}
}
