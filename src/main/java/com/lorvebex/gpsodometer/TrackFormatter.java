/*
 * Converts between the user's chosen units and metres, and builds display text for a track's
 * distance, duration, rate value and speed. It also creates, pauses and resumes tracks. Distances
 * are metres and speeds metres per second inside the code. Each formatter matches the unit
 * preference against fixed keys and returns an empty string when none matches; speeds return the
 * literal "null" instead. createTrack writes both the listOrder preference and the store.
 * pauseTrack and resumeTrack keep timeElapsed and timeOfLastTimeIncrement consistent, so
 * getTrackDuration can add the time still running.
 */
package com.lorvebex.gpsodometer;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static helpers that convert, format, create and pause or resume tracks held in app.tripStore.
 * Unit choices are read from AppPrefs on every call, never cached.
 */
public final class TrackFormatter {

    // Long distances - miles, nautical miles, kilometres

    public static double longDistanceToMetres(
            final MyApp app, final double dist
        ) {
        double ret = 0;

        // Zero, tiny and negative inputs (anything below 1E-16) all return 0 before the
        // preferences are read.
        if(dist == 0 || dist < 1E-16){
            return ret;
        }

        final String units = AppPrefs.getLongDistanceUnits(app);

        // Multiplies by metres per unit; e.g. 2.5 in s_miles gives 2.5 × 1609.34 = 4023.35 m. An
        // unmatched unit key leaves ret at 0.
        if (units.equals("s_kilometres")) {
            ret = dist * 1000;
        } else if (units.equals("s_miles")) {
            ret = dist * 1609.34;
        } else if (units.equals("s_nautical_miles")) {
            ret = dist * 1852;
        }
        return ret;
    }

    // Short distances - feet, yards, meters

    public static double shortDistanceToMetres(
            final MyApp app, final double dist
        ) {
        double ret = 0;

        if(dist == 0 || dist < 1E-16){
            return ret;
        }

        final String units = AppPrefs.getShortDistanceUnits(app);

        // Yards and feet are divided by their per-metre counts; e.g. 10 yards gives 10 / 1.09361 ≈
        // 9.144 m. An unmatched unit returns 0.
        if (units.equals("s_meters")) {
            ret = dist * 1;
        } else if (units.equals("s_yards")) {
            ret = dist / 1.09361;
        } else if (units.equals("s_feet")) {
            ret = dist / 3.28084;
        }
        return ret;
    }

    /**
     * Creates a Track under a fresh random key, puts the key first in listOrder, names the track,
     * stores it and returns the key.
     */
    public static String createTrack(final MyApp app){

        String key;
        // Math.random() × 100000 + 100 truncates to 100..100099. A key is drawn again while
        // smallPrefs already holds a "<key>name" entry for it.
        do{
            final int i = (int)(Math.random() * 100000 + 100);
            key = "track" + i;
        } while(
                    app.smallPrefs.getAll().keySet().contains(
                        key + "name"
                    )
                );

        final String listOrdering = app.prefs.getString("listOrder", "");
        final List l = Arrays.asList(listOrdering.split(":--:"));
        final List listCopy = new ArrayList();
        // Only entries starting with "track" are kept, which also drops the single empty string
        // that splitting an empty listOrder yields.
        for(int i = 0; i < l.size(); i++){
            if(((String)l.get(i)).startsWith("track")){
                listCopy.add(l.get(i));
            }
        } 

        // Prepended, so the new track is at index 0. Every key, the last included, is followed by
        // ":--:", and split ignores that trailing separator when the list is read back.
        listCopy.add(0, key);
        final StringBuilder newListBuilder = new StringBuilder();
        for (final Object s : listCopy) {
            newListBuilder.append((String)s + ":--:");
        }
        app.prefs.edit()
            .putString("listOrder", newListBuilder.toString()).commit();

        // create a new trip
        final Track trip = new Track(
                key, app.translate("s_calories")
            );

        // name it according to the prefs:
        // either the current date string or the
        // reference name with an ascending integer

        final String refPrefName =
            app.prefs.getString(
                "prefRefTrackOrLocationNameWithoutIncrement", ""
            );

        String tripName;
        // Example: prefix "Run" with name_key_ at 4 gives "Run 5" and stores 5. One counter is
        // shared by all tracks and only advances on this branch.
        if(refPrefName.length() > 0 ){
            final String counterKey = "name_key_";
            final int ordinal = app.prefs.getInt(counterKey, 0);
            tripName = refPrefName + " " + (ordinal + 1);
            app.prefs.edit().putInt(counterKey, ordinal + 1).commit();

        } else{
            // Without a prefix, the name is the current Date's toString() text.
            tripName = new Date().toString();
        }
        Log.v("wtf", "returning:" + tripName);
        trip.setName(tripName);

        // dump it into the store
        app.tripStore.putTrack(key, trip);
        // The key is returned so the caller can store it as the selected track.
        app.tripStore.setModified(true);
        return key;
    }

    public static String formatLongDistance(
            final MyApp app,
            final String name,
            Track trip_
        ) {
        // Uses the given track or, when it is null, looks the track up by name; a missing track
        // formats as 0.
        if (trip_ == null) {
            trip_ = app.tripStore.getTrack(name);
        }

        float distance = 0;
        if ( trip_ != null) {
            final Track trip = trip_;
            if (trip != null) {
                // The total is the recorded distance plus the starting offset, both in metres, as
                // the division by 1000 for kilometres shows.
                distance = trip.getDistance() + trip.getStartingDistance();
            }
        }

        final String units = AppPrefs.getLongDistanceUnits(app);
        String ret = "";

        // Example: 12345 m becomes 12.345 km or 12345 / 1609.34 ≈ 7.67 mi before
        // Utils.formatDecimal with 2 places. An unmatched unit returns an empty string.
        if (units.equals("s_kilometres")) {
            ret = "" + Utils.formatDecimal(distance / 1000f, 2) + " "
                    + app.translate("s_kilometres");
        } else if (units.equals("s_miles")) {
            final double miles = distance / 1609.34;
            ret = "" + Utils.formatDecimal(miles, 2) + " "
                    + app.translate("s_miles");
        } else if (units.equals("s_nautical_miles")) {
            ret = "" + Utils.formatDecimal((distance / 1852f), 2) + " "
                + app.translate("s_nautical_miles");
        }

        return ret;
    }

    public static String formatShortDistance(final MyApp app, final String name) {
        final Track trip = app.tripStore.getTrack(name);
        float distance = 0f;
        if (trip != null) {
            distance = trip.getDistance() + trip.getStartingDistance();
        }

        final String units = AppPrefs.getShortDistanceUnits(app);
        String ret = "";

        // Whole units only; e.g. 100 m becomes 109.361 yd or 328.084 ft before Utils.formatDecimal
        // with 0 places. An unmatched unit returns an empty string.
        if (units.equals("s_meters")) {
            ret = "" + Utils.formatDecimal(distance, 0) + " "
                    + app.translate("s_meters");
        } else if (units.equals("s_yards")) {
            final double yards = distance * 1.09361;
            ret = "" + Utils.formatDecimal(yards, 0) + " "
                    + app.translate("s_yards");
        } else if (units.equals("s_feet")) {
            final double feet = distance * 3.28084;
            ret = "" + Utils.formatDecimal(feet, 0) + " "
                + app.translate("s_feet");

        }

        return ret;

    }

    /**
     * Returns milliseconds: the stored elapsed time, plus the time since the last increment while
     * the track is running. Example: 60000 stored and started 5000 ms ago gives 65000. A missing
     * track gives 0.
     */
    public static long getTrackDuration(final MyApp app, final String name) {
        final Track trip = app.tripStore.getTrack(name);
        if (trip == null) {
            return 0; // zero duration
        }
        long duration = trip.getTimeElapsed();
        final long trackStarted = trip.getTimeOfLastTimeIncrement();

        // If the trip is active, show the duration from when the trip
        // was started to now plus duration.
        if (trackStarted != 0 && trip.isTracking()) {
            duration += System.currentTimeMillis() - trackStarted;
        }

        return duration;
    }

    public static String formatDuration(
            final MyApp app, final String name, Track trip
        ) {

        if (trip == null) {
            trip = app.tripStore.getTrack(name);
        }
        if(trip == null) {
            return "";
        }
        String duration_txt;
        long duration;

        // Only the stored elapsed time is shown. Unlike getTrackDuration, no running time since
        // the last increment is added.
        duration = trip.getTimeElapsed();

        final StringBuilder sb = new StringBuilder();
        // Days are prefixed only when non-zero. The rest is HH:MM:SS, with each field split into a
        // tens digit and a ones digit by alternating division and modulus. Example: 3723000 ms
        // gives "01:02:03", and 90000000 ms gives "1d 01:00:00".
        final long days = duration / (24L * 3600L * 1000L);
        if (days > 0) {
            sb.append("" + days + "d ");
        }
        duration %= (24L * 3600L * 1000L);
        sb.append(String.valueOf(duration / (10L * 3600L * 1000L)));
        duration %= (10 * 3600L * 1000L);
        sb.append(String.valueOf(duration / (3600L * 1000L)) + ":");
        duration %= (3600L * 1000L);
        sb.append(String.valueOf(duration / (10L * 60L * 1000L)));
        duration %= (10L * 60L * 1000L);
        sb.append(String.valueOf(duration / (60L * 1000L)) + ":");
        duration %= (60L * 1000L);
        sb.append(String.valueOf(duration / (10L * 1000L)));
        duration %= (10L * 1000L);
        sb.append(String.valueOf(duration / 1000L));
        duration_txt = sb.toString();

        return duration_txt;
    }

    public static String formatRateValue(final MyApp app, final String name) {

        final Track trip = app.tripStore.getTrack(name);
        if (trip == null) {
            return "";
        }

        String txt = "";

        // Values below the thresholds, negatives included, are clamped to 0 before the product is
        // taken.
        double distance = trip.getDistance();
        if(distance < 1E-13){
            distance = 0;
        }
        final String units = trip.getCustomSuffix();

        double rateUnitsInRateMeasurementUnits = trip.getCustomMultiplier();
        if(rateUnitsInRateMeasurementUnits < 1E-20){
            rateUnitsInRateMeasurementUnits = 0.0d;
        }

        final NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        // Shows the distance times the track's custom multiplier, with at most two fraction
        // digits, followed by the track's own suffix; e.g. 1000 × 0.05 shows as "50" and then the
        // suffix.
        txt = nf.format(distance * rateUnitsInRateMeasurementUnits) + " " + units;

        return txt;
    }

    public static String formatAverageSpeed(
        final MyApp app, final String name, Track trip
    ) {
        app.tripStore.getTrack(name);
        if (trip == null) {
            trip = app.tripStore.getTrack(name);
        }
        double sp = 0f;
        if(trip != null) {
            final double dist  = trip.getDistance();//in metres
            final double time = (trip.getTimeElapsed()/(1000 * 1.0));// in seconds
            // Gives metres per second. The 0.00001 s added keeps a zero time from dividing by
            // zero, so an empty track shows 0. Example: 1000 m over 250000 ms is 4 m/s, which is
            // shown as 14.40 km/h.
            sp = (dist) / ((time + .00001));
        }
        final NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        return
            TrackFormatter.formatSpeedImpl(sp, app, nf);
    }

    public static String formatAdjustedDistance(final MyApp app, final String name) {
        final Track trip = app.tripStore.getTrack(name);
        float adjustedDistance = 0f;
        if (trip != null) {
            // Same unit handling as formatShortDistance, but applied to getAdjustedDistance(app)
            // rather than the raw distance plus the starting offset.
            adjustedDistance = trip.getAdjustedDistance(app);

        }
        String ret = "";
        final String units = AppPrefs.getShortDistanceUnits(app);
        if (units.equals("s_meters")) {
            ret = "" + Utils.formatDecimal(adjustedDistance, 0) + " "
                    + app.translate("s_meters");
        } else if (units.equals("s_yards")) {
            final double yards = adjustedDistance * 1.09361;
            ret = "" + Utils.formatDecimal(yards, 0) + " "
                    + app.translate("s_yards");
        } else if (units.equals("s_feet")) {
            final double feet = adjustedDistance * 3.28084;
            ret = "" + Utils.formatDecimal(feet, 0) + " "
                + app.translate("s_feet");
        }

        return ret;
    }

    public static void pauseTrack(final MyApp app, final String name) {
        final Track trip = app.tripStore.getTrack(name);
        if (trip == null) {
            return;
        }
        trip.setTracking(false);
        trip.setWasPaused(true);
        // Folds the running interval into timeElapsed; e.g. 60000 stored with the last increment
        // 10000 ms ago gives 70000. This treats timeOfLastTimeIncrement as the start time set by
        // resumeTrack.
        trip.setTimeElapsed(
            System.currentTimeMillis() + trip.getTimeElapsed() - trip.getTimeOfLastTimeIncrement()
        );

        app.tripStore.setModified(true);
        // With appPaused on (default true), shouldListen is turned off only when no track in the
        // store is still running.
        if (app.prefs.getBoolean("appPaused", true)) {
            if (!app.tripStore.isAnyTracking()) {
                app.prefs.edit().putBoolean("shouldListen", false).commit();
            }
        }
        app.refreshWidgets();
    }

    public static void resumeTrack(final MyApp app, final String name){
        if(app.inBackground){
            app.startTracking();
            app.stopTracking();
        }

        // shouldListen is set before the lookup, so it becomes true even when no track has this
        // name.
        app.prefs.edit().putBoolean("shouldListen", true).commit();
        final Track trip = app.tripStore.getTrack(name);
        if (trip == null) {
            return;
        }
        trip.setTracking(true);
        // This start time is what getTrackDuration and pauseTrack subtract from the current time.
        trip.setTimeOfLastTimeIncrement(System.currentTimeMillis());
        app.tripStore.setModified(true);
        app.refreshWidgets();
    }

    public static String formatSpeed(final MyApp app){

        double sp = 0f;

        if( app.tripStore.lastLocation != null){
            // Location.getSpeed() gives metres per second. With no location the speed shows as 0,
            // with at most one fraction digit.
            sp = app.tripStore.lastLocation.getSpeed();
        }

        final NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        return
            TrackFormatter.formatSpeedImpl(sp, app, nf);
    }

    /**
     * Converts metres per second to the preferred unit using the caller's NumberFormat. Example:
     * 10 m/s gives 36 km/h, 22.37 mph, 32.81 ft/s or 19.44 kn at two digits. An unmatched unit
     * returns the text "null".
     */
    private static String formatSpeedImpl(
        final double originalSpeed, final MyApp app, final NumberFormat nf
    ){

        final String units = AppPrefs.getSpeedUnits(app);
        String ret = "null";
        if (units.equals("s_kilometres_per_hour")) {
            ret = nf.format(originalSpeed * 3.6) + " "
                + app.translate("s_kilometres_per_hour_abr");
        } else if (units.equals("s_miles_per_hour")) {
            ret = nf.format(originalSpeed * 2.23694) + " "
                + app.translate("s_miles_per_hour_abr");
        } else if (units.equals("s_meters_per_second")) {
            ret = nf.format(originalSpeed * 1) + " "
                + app.translate("s_meters_per_second_abr");
        } else if (units.equals("s_feet_per_second")) {
            ret = nf.format(originalSpeed * 3.2808) + " "
                + app.translate("s_feet_per_second_abr");
        } else if (units.equals("s_nautical_miles_per_hour")) {
            ret = nf.format(originalSpeed * 1.94384449) + " "
                + app.translate("s_nautical_miles_per_hour_abr");
        }
        return ret;
    }
}
