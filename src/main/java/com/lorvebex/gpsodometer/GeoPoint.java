/*
 * Distances convert the stored microdegrees back to degrees and go through
 * Location.distanceBetween, so both distance methods share one path and give metres.
 */
package com.lorvebex.gpsodometer;

import android.location.Location;

/**
 * One stored point of a track. Coordinates are kept as microdegrees, and toString gives the text
 * that the String constructor reads back, which is how trips are stored in prefsSmall.
 */
public final class GeoPoint {
	int lat;
	int lng;
	float accuracy;
	float speed;
	float bearing;
	float altitude;
	long time;

	public GeoPoint(int lat, int lng, float accuracy, float speed, float bearing, float altitude, long time) {
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
		this.speed = speed;
		this.bearing = bearing;
		this.altitude = altitude;
		this.time = time;
	}

	public GeoPoint(Location loc) {
		// The int cast truncates toward zero, so detail finer than one microdegree is dropped:
		// 51.5000019 becomes 51500001.
		this((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6), loc.getAccuracy(),
				loc.getSpeed(), loc.getBearing(), (float) loc.getAltitude(), loc.getTime());
	}

	public GeoPoint(double lat, double lon) {
		// A coordinate-only point, with accuracy, speed, bearing, altitude and time all zero.
		this((int) (lat * 1E6), (int) (lon * 1E6), 0, 0, 0, 0, 0);
	}

	public GeoPoint(String text) {
		// Expects the seven comma-separated fields toString writes, in that order. Fewer parts
		// throw ArrayIndexOutOfBoundsException, and a field that is not a number throws
		// NumberFormatException.
		String[] parts = text.split(",");
		lat = Integer.parseInt(parts[0]);
		lng = Integer.parseInt(parts[1]);
		accuracy = Float.parseFloat(parts[2]);
		speed = Float.parseFloat(parts[3]);
		bearing = Float.parseFloat(parts[4]);
		altitude = Float.parseFloat(parts[5]);
		time = Long.parseLong(parts[6]);
	}

	/** Metres from this point to the other one. */
	public float distanceTo(GeoPoint other) {
		return distanceBetween(other, lat / 1E6, lng / 1E6);
	}

	/** Metres from the point to the given coordinates in degrees. */
	public static float distanceBetween(GeoPoint point, double lat, double lon) {
		// Location.distanceBetween fills the one-element array with the distance in metres, and
		// only that first result is used.
		float[] results = new float[1];
		Location.distanceBetween(point.lat / 1E6, point.lng / 1E6, lat, lon, results);
		return results[0];
	}

	@Override
	public String toString() {
		// The field order here must match the order in which the String constructor parses them
		// back.
		return lat + "," + lng + "," + accuracy + "," + speed + "," + bearing + "," + altitude + "," + time;
	}
}
