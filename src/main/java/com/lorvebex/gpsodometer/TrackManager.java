/*
 * Turns incoming location fixes into per-track distances and keeps the set of tracks persisted in
 * the app's small preferences file. The track map is loaded lazily from keys shaped as track id
 * plus field name, and every public method loads it first and runs synchronized, so the private
 * helpers always see a loaded map under the lock. addLocation first builds a global distrust
 * multiplier from distinct accuracy values seen, the gap and speed since the previous fix, and
 * accelerometer and magnetometer idle times. It then accepts a fix for each tracking track only if
 * it moved farther than an accuracy-based minimum times that multiplier. Accepted moves extend the
 * track distance and the running total, and can post a notification. setPaused, setModified and
 * clearTracks decide when the map is written back.
 */
package com.lorvebex.gpsodometer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages all of the tracking stuff.
 *
 */
public final class TrackManager {

    /**
     * Latest fix position in microdegrees, set for every fix before the accuracy filter, so it can
     * describe a fix that was later rejected; the int cast truncates toward zero.
     */
    int lngE6 = 0, latE6 = 0;
    /**
     * Shared application object, which supplies both preference files, the debug log switch,
     * translations, the sensor change times and the pause reminder.
     */
    MyApp app;
    /**
     * The fix passed to the previous addLocation call, whether it was accepted or not; gap and
     * speed checks compare against it.
     */
    Location lastLocation;
    /**
     * Scales the extra distance added for a change of bearing between two accepted points.
     */
    private final float bearingCorrectionFactor = (float) 1.05;
    /**
     * Wall-clock time of the last saveTracks call, used by setPaused(false) to throttle writes.
     */
    private long lastSaveTime = 0;
    /**
     * Sum of accepted distances kept across clearTracks, stored under "totalDist" and restored by
     * the constructor.
     */
    private float totalDistance = 0;
    /**
     * Wall-clock time the latest fix arrived; the sensor idle checks measure against this rather
     * than the fix's own time.
     */
    long lastSignalTime;
    Location lastGoodLocation = null;
    /**
     * Track id to Track; stays null until loadTracks runs, which is how loadTracks knows it has
     * nothing left to do.
     */
    private Map tracks = null;
    /**
     * Distinct whole-meter accuracies below 100 seen so far; its size drives the first multGlobal
     * step, and it survives a pause through the "accSetStr" entry in app.prefs.
     */
    private Set accuracySet;
    /**
     * Counts calls to addLocation and wraps to 1 after 100000, so the every-tenth-call time tick
     * keeps working.
     */
    int updateCount = 0;
    /** Unix time in system milliseconds. */
    long lastFixTime;

    /**
     * Only the running total is read here; the track map waits for the first public call.
     */
    public TrackManager(MyApp app) {
        this.app = app;
        totalDistance = app.smallPrefs.getFloat("totalDist", 0);

    }

    /**
     * Rebuilds the map once from smallPrefs: a key starting with "track" and ending with
     * "isTracking" marks a track, and its id is that key with "isTracking" removed, so all other
     * fields are read as id plus field name. Missing fields fall back to the defaults shown, and
     * the string "null" means a point was never set.
     */
    private void loadTracks() {

        // A non-null map means the load already happened, and later changes live only in memory
        // until saveTracks.
        if (!(tracks == null)) {
            return;
        }
        tracks = new HashMap();
        SharedPreferences pref = app.smallPrefs;
        String caloriesString = app.translate("s_calories");

        for (String s : pref.getAll().keySet()) {
            if (s.startsWith("track") && s.endsWith("isTracking")) {
                String tid = s.replace("isTracking", "");

                String name = pref.getString(tid + "name", "");
                Track mt = new Track(tid, caloriesString);
                mt.setName(name);
                mt.setTracking(pref.getBoolean(tid + "isTracking", false));
                mt.setDistance(pref.getFloat(tid + "distance", 0));
                mt.setStartingDistance(pref.getFloat(tid + "startingDistance", 0));
                mt.setTimeElapsed(pref.getLong(tid + "timeElapsed", 0));
                mt.setTimeOfLastTimeIncrement(pref.getLong(tid + "timeOfLastTimeIncrement", 0));
                mt.setWasPaused(pref.getBoolean(tid + "wasPaused", false));

                {
                    String ss = pref.getString(tid + "startLoc", "null");
                    if (!ss.equals("null")) {
                        mt.setStartLoc(new GeoPoint(ss));
                    }
                }

                {
                    String ss = pref.getString(tid + "lastLoc", "null");
                    if (!ss.equals("null")) {
                        mt.setLastLoc(new GeoPoint(ss));
                    }
                }

                {
                    String ss = pref.getString(tid + "nextToLastLoc", "null");
                    if (!ss.equals("null")) {
                        mt.setNextToLastLoc(new GeoPoint(ss));
                    }
                }

                mt.setNotificationInterval(pref.getFloat(tid + "notificationInterval", 3));
                mt.setNotificationModCount(pref.getInt(tid + "notificationModCount", 1));
                mt.setNotificationsOn(pref.getBoolean(tid + "areNotificationsOn", false));

                // Default multiplier for a track that has no stored value, with the translated
                // calories text as its default suffix.
                mt.setCustomMultiplier(pref.getFloat(tid + "customMultiplier", 0.06275849f));
                mt.setCustomSuffix(pref.getString(tid + "customSuffix", caloriesString));
                tracks.put(tid, mt);
            }
        }

    }

    /**
     * Saves tracks data into shared preferences file.
     */
    private void saveTracks() {

        // start is measured but not read afterwards.
        long start = System.currentTimeMillis();

        SharedPreferences pref = app.smallPrefs;
        SharedPreferences.Editor editor = pref.edit();
        // Writes every field of every track in the map; ids removed from the map are not touched,
        // so their old keys stay in the file.
        Iterator keyIterator = tracks.keySet().iterator();

        while (keyIterator.hasNext()) {
            String tid = (String) keyIterator.next();
            Track mt = (Track) tracks.get(tid);
            editor.putString(tid + "name", mt.getName());
            editor.putBoolean(tid + "isTracking", mt.isTracking());
            editor.putFloat(tid + "distance", mt.getDistance());
            editor.putFloat(tid + "startingDistance", mt.getStartingDistance());
            String startLocKey = tid + "startLoc";
            String lastLocKey = tid + "lastLoc";
            String nextToLastLocKey = tid + "nextToLastLoc";
            if (mt.getStartLoc() == null) {
                // The literal "null" is the marker loadTracks checks for, so an absent point
                // round-trips as absent.
                editor.putString(startLocKey, "null");
            } else {
                String sls = mt.getStartLoc().toString();
                editor.putString(startLocKey, sls);
            }

            if (mt.getLastLoc() == null) {
                editor.putString(lastLocKey, "null");
            } else {
                String lls = mt.getLastLoc().toString();
                editor.putString(lastLocKey, lls);
            }

            if (mt.getNextToLastLoc() == null) {
                editor.putString(nextToLastLocKey, "null");
            } else {
                String nls = mt.getNextToLastLoc().toString();
                editor.putString(nextToLastLocKey, nls);
            }

            editor.putLong(tid + "timeElapsed", mt.getTimeElapsed());
            editor.putLong(tid + "timeOfLastTimeIncrement", mt.getTimeOfLastTimeIncrement());
            editor.putBoolean(tid + "wasPaused", mt.wasPaused());

            if (mt.getStartLoc() == null) {
                editor.putString(tid + "startLoc", "null");
            } else {
                String sls = mt.getStartLoc().toString();
                editor.putString(tid + "startLoc", sls);
            }

            if (mt.getLastLoc() == null) {
                editor.putString(tid + "lastLoc", "null");
            } else {
                String lls = mt.getLastLoc().toString();
                editor.putString(tid + "lastLoc", lls);
            }

            if (mt.getNextToLastLoc() == null) {
                editor.putString(tid + "nextToLastLoc", "null");
            } else {
                String nls = mt.getNextToLastLoc().toString();
                editor.putString(tid + "nextToLastLoc", nls);
            }

            editor.putFloat(tid + "notificationInterval", mt.getNotificationInterval());
            editor.putInt(tid + "notificationModCount", mt.getNotificationModCount());
            editor.putBoolean(tid + "areNotificationsOn", mt.areNotificationsOn());
            editor.putFloat(tid + "customMultiplier", mt.getCustomMultiplier());
            editor.putString(tid + "customSuffix", mt.getCustomSuffix());

        }

        // The running total is saved with the tracks, so any track save also records it.
        editor.putFloat("totalDist", totalDistance);
        lastSaveTime = System.currentTimeMillis();
        // commit writes synchronously, so the file holds the values once this returns.
        editor.commit();
    }

    /**
     * Parses the stored accuracy set on first use from a comma-separated string in app.prefs;
     * empty pieces, including the one left by the trailing comma setPaused writes, are skipped,
     * and unparseable pieces are printed and skipped.
     */
    private Set getAccuracySet() {
        if (accuracySet == null) {
            accuracySet = new HashSet();
            if (app.debugLogEnabled) {
                // With debug logging on, a TreeSet is used instead, which iterates its values in
                // ascending order.
                accuracySet = new TreeSet();
            }

            String accSetStr = app.prefs.getString("accSetStr", "");

            String ar[] = accSetStr.split(",");

            for (String s : ar) {
                if (s.length() > 0) {

                    try {

                        int i = Integer.valueOf(s);
                        // Integer.valueOf gives a boxed Integer, matching the boxed int that
                        // addLocation adds.
                        accuracySet.add(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }
        return accuracySet;
    }

    public synchronized int getTrackCount() {
        loadTracks();
        return tracks.size();
    }

    /**
     * Returns null for an unknown id rather than throwing.
     */
    public synchronized Track getTrack(String trackId) {
        loadTracks();
        if (tracks.keySet().contains(trackId)) {
            return (Track) tracks.get(trackId);
        } else {
            return null;
        }
    }

    /**
     * Every fix updates the counters, the accuracy set, the latest position and lastLocation; only
     * fixes within the configured accuracy also go through the distance filter for each tracking
     * track.
     */
    public synchronized void addLocation(Location loc) {
        loadTracks();

        updateCount++;
        if (updateCount > 100000) {
            updateCount = 1;
        }

        double maxDistUpdate = 0.0;

        float accuracy = loc.getAccuracy();

        // only accuracies below 100 m are remembered
        if (accuracy < 100) {
            // Truncation to int groups accuracies by whole meters, so 12.3 and 12.9 count as one
            // entry.
            getAccuracySet().add((int) accuracy);

        }

        if (app.debugLogEnabled) {

            long time = loc.getTime();
            String s1 = "\n\n<<!! new loc recieved " + new Date(time) + "\n";
            String s2 = s1 + Utils.formatDecimal(loc.getLatitude(), 8) + ","
                    + Utils.formatDecimal(loc.getLongitude(), 8) + "\n";

            String s3 = s2 + "alt:" + Utils.formatDecimal(loc.getAltitude(), 1) + "\n";

            String s4 = s3 + "bear:" + Utils.formatDecimal(loc.getBearing(), 2) + "\n";
            String s5 = s4 + "speed:" + Utils.formatDecimal(loc.getSpeed(), 2) + "\n";

            String s6 = s5 + "provider:" + loc.getProvider() + "\n";
            String s7 = s6 + "acc:" + loc.getAccuracy() + "\n";
            String s8 = s7 + "getAccSet().size():" + getAccuracySet().size() + "\n";

            LogFileWriter.appendToCacheFile(app, app.logFileName, s8);
        }

        // Set before the accuracy filter, so even a rejected fix refreshes it.
        lastSignalTime = System.currentTimeMillis();

        // the most recent ll in microdegrees
        latE6 = (int) (loc.getLatitude() * 1E6);
        lngE6 = (int) (loc.getLongitude() * 1E6);

        // The minimum accuracy is stored as a string, default "50"; a fix whose accuracy radius is
        // at or below it proceeds.
        int minAccuracy = Integer.valueOf(app.prefs.getString("prefsMinAccuracy", "50"));

        if (loc.getAccuracy() <= minAccuracy) {
            GeoPoint current = new GeoPoint(loc);
            long curTime = System.currentTimeMillis();

            float multGlobal = 1.0f;
            int accSetSize = getAccuracySet().size();

            // Few distinct accuracy values means little is known about the receiver, so the
            // required distance is raised: under 3 values it is 2.5 times, and from 20 values on
            // this step leaves it at 1.0.
            if (accSetSize < 3) {
                multGlobal = 2.5f;
                if (app.debugLogEnabled) {
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(accSetSize < 3) multGlobal:" + multGlobal);
                }
            } else if (accSetSize < 6) {
                multGlobal = 2.1f;
                if (app.debugLogEnabled) {
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(accSetSize < 6) multGlobal:" + multGlobal);
                }
            } else if (accSetSize < 10) {
                multGlobal = 1.85f;

                if (app.debugLogEnabled) {
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(accSetSize < 10) multGlobal:" + multGlobal);
                }
            } else if (accSetSize < 14) {
                multGlobal = 1.65f;

                if (app.debugLogEnabled) {
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(accSetSize < 14) multGlobal:" + multGlobal);
                }
            } else if (accSetSize < 20) {
                multGlobal = 1.35f;

                if (app.debugLogEnabled) {
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(accSetSize < 20) multGlobal:" + multGlobal);
                }
            }

            // The gap, speed and derived-speed factors need a previous fix, so the first fix after
            // construction skips them.
            if (lastLocation != null) {

                // Uses the fixes' own timestamps; only the largest band applies, so a 6 s gap
                // gives 1.5 and a 2 s gap gives nothing because the test is strict.
                if (loc.getTime() - lastLocation.getTime() > 9000) {
                    multGlobal *= 1.75f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(loc.getTime() - lastLocation.getTime()) > 9000  multGlobal:" + multGlobal);
                    }

                } else if (loc.getTime() - lastLocation.getTime() > 5000) {
                    multGlobal *= 1.5f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(loc.getTime() - lastLocation.getTime() > 5000) multGlobal:" + multGlobal);
                    }

                } else if (loc.getTime() - lastLocation.getTime() > 2000) {
                    multGlobal *= 1.15f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(loc.getTime() - lastLocation.getTime() > 2000) multGlobal:" + multGlobal);
                    }

                }



                // second criteria is speed
                if (loc.getSpeed() == 0) {
                    // A reported speed of exactly 0 is trusted least; 0.4 m/s gives 1.35 and 0.8
                    // m/s gives 1.15.
                    multGlobal *= 1.5f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(loc.getSpeed() == 0) multGlobal:" + multGlobal);
                    }

                } else if (loc.getSpeed() < 0.5f) {
                    multGlobal *= 1.35f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(loc.getSpeed() < .5f) multGlobal:" + multGlobal);
                    }

                } else if (loc.getSpeed() < 1) {
                    multGlobal *= 1.15f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "<-:(loc.getSpeed() < 1) multGlobal:" + multGlobal);
                    }

                }

                {

                    // Speed derived from the previous fix's position and time, with 0.0001 added
                    // to both speeds so the ratio below never divides by zero when the reported
                    // speed is 0.
                    float derSpeedFromLastGlobal = .0001f + (float) (loc.distanceTo(lastLocation) / ((loc.getTime() - lastLocation.getTime()) / 1000.0));
                    float derSpeedFromCurrent = .0001f + loc.getSpeed();

                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "derSpeedFromLastGlobal:" + derSpeedFromLastGlobal);
                    }

                    // A derived speed under 0.1 m/s suggests standing still, so the threshold
                    // rises by 30 percent.
                    if (derSpeedFromLastGlobal < .1f) {
                        multGlobal *= 1.3f;
                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(derSpeedFromLastGlobal < .1f) multGlobal:" + multGlobal);
                        }

                    }
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, " multGlobal:" + multGlobal);
                    }

                    // The ratio is at least 1 whichever speed is larger, so disagreement can only
                    // raise multGlobal; for example a derived 2.0001 against a reported 1.0001
                    // multiplies it by about 2.
                    float speedRatioFromLastGlobal = Math.max(derSpeedFromLastGlobal / derSpeedFromCurrent, derSpeedFromCurrent
                            / derSpeedFromLastGlobal);
                    multGlobal *= speedRatioFromLastGlobal;

                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "speedRatioFromLastGlobal:" + Utils.formatDecimal(speedRatioFromLastGlobal, 4) + " multGlobal:"
                                + multGlobal);
                    }
                }
                float bearingFromLastGlobal = lastLocation.bearingTo(loc);

                if (app.debugLogEnabled) {
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "bearingFromLastGlobal:" + Utils.formatDecimal(bearingFromLastGlobal, 4));
                    LogFileWriter.appendToCacheFile(app, app.logFileName, "distanceToImmediateGlobal:" + Utils.formatDecimal(loc.distanceTo(lastLocation), 4));
                }

            }


            // checking for stationary using accelerometer
            if (app.accelChangeTime1 == -1) {
                // A time of -1 for the first accelerometer level skips all four accelerometer
                // checks and applies a flat 1.25 instead.
                multGlobal *= 1.25f;
            } else {

                // The longer the device has gone without an accelerometer change, the larger the
                // threshold; the bands are nested, so 100 s since a level-1 change gives 1.2 times
                // 1.2, 1.44. Levels 1 and 2 go up to five minutes, levels 3 and 4 only to 90 s,
                // and all four at their longest multiply to about 2.6.
                if (lastSignalTime - app.accelChangeTime1 > 1000 * 15) {
                    multGlobal *= 1.2f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold1 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.accelChangeTime1 > 1000 * 90) {
                        multGlobal *= 1.2f;
                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold1 > 90000)  multGlobal:"
                                    + multGlobal);
                        }

                        if (lastSignalTime - app.accelChangeTime1 > 1000 * 60 * 5) {
                            multGlobal *= 1.2f;
                            if (app.debugLogEnabled) {
                                LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold1 > 300000)  multGlobal:"
                                        + multGlobal);
                            }

                        }
                    }

                }

                // checking for stationary using accelerometer
                if (lastSignalTime - app.accelChangeTime2 > 1000 * 15) {
                    // Levels 2 to 4 are not tested for -1 here, so a -1 in one of them makes the
                    // difference exceed every band it has.
                    multGlobal *= 1.1f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold2 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.accelChangeTime2 > 1000 * 90) {
                        multGlobal *= 1.1f;
                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold2 > 90000)  multGlobal:"
                                    + multGlobal);
                        }

                        if (lastSignalTime - app.accelChangeTime2 > 1000 * 60 * 5) {
                            multGlobal *= 1.1f;
                            if (app.debugLogEnabled) {
                                LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold2 > 300000)  multGlobal:"
                                        + multGlobal);
                            }

                        }
                    }

                }

                // checking for stationary using accelerometer
                if (lastSignalTime - app.accelChangeTime3 > 1000 * 15) {
                    multGlobal *= 1.05f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold3 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.accelChangeTime3 > 1000 * 90) {
                        multGlobal *= 1.05f;
                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold3 > 90000)  multGlobal:"
                                    + multGlobal);
                        }

                    }

                }

                // checking for stationary using accelerometer
                if (lastSignalTime - app.accelChangeTime4 > 1000 * 15) {
                    multGlobal *= 1.0125f;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold4 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.accelChangeTime4 > 1000 * 90) {
                        multGlobal *= 1.0125f;
                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastAccelChangeOverThreshhold4 > 90000)  multGlobal:"
                                    + multGlobal);
                        }

                    }

                }

            }

            // checking for stationary using magnetometer
            if (app.magChangeTime1 == -1) {
                // Same scheme as the accelerometer block, using the magnetometer change times,
                // with the same gains and bands.
                multGlobal *= 1.25f;
            } else {

                if (lastSignalTime - app.magChangeTime1 > 1000 * 15) {

                    multGlobal *= 1.2f;

                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold1 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.magChangeTime1 > 1000 * 90) {
                        multGlobal *= 1.2f;

                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold1 > 90000)  multGlobal:" + multGlobal);
                        }

                        if (lastSignalTime - app.magChangeTime1 > 1000 * 60 * 5) {
                            multGlobal *= 1.2f;

                            if (app.debugLogEnabled) {
                                LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold1 > 300000)  multGlobal:"
                                        + multGlobal);
                            }

                        }
                    }

                }

                // checking for stationary using magnetometer
                if (lastSignalTime - app.magChangeTime2 > 1000 * 15) {
                    multGlobal *= 1.1f;

                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold2 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.magChangeTime2 > 1000 * 90) {
                        multGlobal *= 1.1f;

                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold2 > 90000)  multGlobal:" + multGlobal);
                        }

                        if (lastSignalTime - app.magChangeTime2 > 1000 * 60 * 5) {
                            multGlobal *= 1.1f;

                            if (app.debugLogEnabled) {
                                LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold2 > 300000)  multGlobal:" + multGlobal);
                            }

                        }
                    }

                }

                // checking for stationary using magnetometer
                if (lastSignalTime - app.magChangeTime3 > 1000 * 15) {
                    multGlobal *= 1.05f;

                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold3 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.magChangeTime3 > 1000 * 90) {
                        multGlobal *= 1.05f;
                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold3 > 90000)  multGlobal:" + multGlobal);
                        }

                    }

                }

                // checking for stationary using magnetometer
                if (lastSignalTime - app.magChangeTime4 > 1000 * 15) {
                    multGlobal *= 1.0125f;

                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold4 > 15000)  multGlobal:" + multGlobal);
                    }

                    if (lastSignalTime - app.magChangeTime4 > 1000 * 90) {
                        multGlobal *= 1.0125f;

                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "(timeOfLastSignal - app.timeOfLastMagChangeOverThreshhold4 > 90000)  multGlobal:" + multGlobal);
                        }

                    }

                }

            }

            // Any " *" text is removed from the stored exponent string before it is parsed; text
            // that still is not a number makes parseFloat throw.
            float exponent = Float.parseFloat(AppPrefs.getDistanceExponent(app).replace(" *", ""));

            if (app.debugLogEnabled) {
                LogFileWriter.appendToCacheFile(app, app.logFileName, "exponent:" + exponent);
            }

            // Set only when a start point is set or reset or a pause flag is cleared; plain
            // distance growth is written later by other saveTracks calls.
            boolean needToSave = false;
            Iterator keyIterator = tracks.keySet().iterator();

            while (keyIterator.hasNext()) {
                String tid = (String) keyIterator.next();
                Track mt = (Track) tracks.get(tid);

                // Tracks that are not tracking are left untouched by the fix.
                if (mt.isTracking()) // we're tracking on this one, process data
                {


                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "tid:" + tid);
                    }


                    // The first accepted-accuracy fix of a track becomes its start, last and
                    // next-to-last point at once, so the distance test below compares the fix with
                    // itself and adds nothing.
                    if (mt.getStartLoc() == null) {

                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "<------------------------------------- setting start point");
                        }

                        needToSave = true;
                        mt.setStartLoc(current);
                        mt.setNextToLastLoc(current);
                        mt.setLastLoc(current);
                    }
                    
                    //resetting start point check
                    if (mt.getDistance() == 0.0f) {
                        // Only while the track still has zero distance can a much better fix move
                        // the start point.
                        float lastAcc = mt.getLastLoc().accuracy;
                        float curAcc = mt.getCurrentAccuracy(app);

                        // Lower accuracy values are tighter, so both tests ask for a clearly
                        // better fix; with a last accuracy of 30, the current accuracy must be
                        // under 20 and the fix under about 22.6.
                        if (curAcc *1.50f < lastAcc && loc.getAccuracy() *1.33f < lastAcc) {
                            if (app.debugLogEnabled) {
                                LogFileWriter.appendToCacheFile(app, app.logFileName, "<------------------------------------- re-setting start point");
                            }

                            GeoPoint curr = mt.getStartLoc();
                            // Blends the new fix with the old start, weighting the new one 32 to 1
                            // since 1 + 1/32 = 1.03125; for example latitudes 1000000 and 1032000
                            // give 1032250 / 1.03125, about 1000969. The other fields are plain
                            // averages.
                            GeoPoint newPt = new GeoPoint((int) ((current.lat + (curr.lat / 32.0)) / 1.03125),
                                    (int) ((current.lng + (curr.lng / 32.0)) / 1.03125), (float) (current.accuracy + curr.accuracy) / 2.0f,
                                    (float) (current.speed + curr.speed) / 2.0f, (float) (current.bearing + curr.bearing) / 2.0f, (float) (current.altitude + curr.altitude) / 2.0f,
                                    (current.time + curr.time) / 2);
                            mt.setStartLoc(newPt);
                            mt.setNextToLastLoc(newPt);
                            mt.setLastLoc(newPt);

                            needToSave = true;
                        }


                    }

                    // Distance is measured from the last accepted point, not from the previous raw
                    // fix.
                    GeoPoint last = mt.getLastLoc();

                    // the distance from the last logged point in meters
                    float distanceFromLast = GeoPoint.distanceBetween(last, loc.getLatitude(), loc.getLongitude());

                    // if we have not increased our distance by the min amount, we
                    // just skip this update
                    float lastAcc = mt.getLastLoc().accuracy;
                    // The fix's raw accuracy, which can be a fractional value, unlike the whole
                    // meters kept in the accuracy set.
                    float curAcc = accuracy;
                    if (app.debugLogEnabled) {
                        LogFileWriter.appendToCacheFile(app, app.logFileName, "lastAcc:" + lastAcc);
                    }

                    // Minimum move from both accuracies; with an exponent of 1, accuracies 10 and
                    // 8 give 10.25 + 8.25 + 0.5 = 19 m, and a multGlobal of 1.5 raises it to 28.5
                    // m.
                    float minDist = (float) ((Math.pow(lastAcc + .25f, exponent)
                            + Math.pow(curAcc + .25f, exponent) + .5));

                    float mult = 1.0f;

                    // mult is fixed at 1 here, so the effective threshold is multGlobal times
                    // minDist.
                    if (distanceFromLast >= multGlobal * mult * minDist) {

                        // we have exceeded the min dist required for this update to be logged
                        maxDistUpdate = Math.max(distanceFromLast, maxDistUpdate);

                        if (app.debugLogEnabled) {
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "<-<---------------------------------- distanceFromLast:" + distanceFromLast);
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "<-<------------------------------- minDist:" + minDist);
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "<-<------------------------------- minDistWithMult:" + mult * minDist);
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "<-<------------------------------- mult:" + mult);
                            LogFileWriter.appendToCacheFile(app, app.logFileName, "<---------- minDistWithMultAndMultGlobal:" + mult * minDist * multGlobal);

                        }
                        // Stored when any tracking track accepts the fix; lastFixTime is
                        // wall-clock time and feeds the save throttling in setPaused.
                        lastGoodLocation = loc;    
                        lastFixTime = curTime;

                        // Smaller angle between the two bearings, so 350 and 10 give 340, folded
                        // to 20.
                        float bearingdif = Math.max(current.bearing, last.bearing) - Math.min(current.bearing, last.bearing);
                        if (bearingdif > 180) {
                            bearingdif = 360 - bearingdif;
                        }
                        // Straight-line length between the two accepted points, the chord of the
                        // assumed arc.
                        float chordLength = current.distanceTo(last);

                        // correction for the path lost when the bearing changed between the two points
                        if (last.bearing != 0 && current.bearing != 0 && current.time - last.time > 0) {
                            // Ratio of arc length to chord for a turn of bearingdif degrees, with
                            // 57.3 converting degrees to radians; 20 degrees gives about 1.005, so
                            // a 30 m chord gains about 0.16 m after the 1.05 factor.
                            float arcRatio = 0.017453292f * bearingdif
                                    / ((float) Math.sin(bearingdif / 57.3f) / (float) Math.sin((180.0f - bearingdif) / 2.0f / 57.3f));
                            // With no change of bearing the ratio is 0/0, so this guard also keeps
                            // NaN out of the distance, and turns of 2 degrees or less get no
                            // correction.
                            if (bearingdif > 2) {
                                distanceFromLast += (arcRatio - 1.0f) * chordLength * bearingCorrectionFactor;
                            }
                        }

                        // Added once for each tracking track that accepts the fix, including a
                        // track coming out of a pause.
                        totalDistance += distanceFromLast;

                        // The last points still move forward below, so the next move is measured
                        // from this fix and not from the point before the pause.
                        if (mt.wasPaused()) // out of a pause state, need to adjust the
                        // track length
                        // but we will not increment anything
                        {
                            mt.setWasPaused(false);
                            needToSave = true;
                        } else {
                            mt.setDistance(distanceFromLast + mt.getDistance());
                        }
                        // Shifting the points keeps the next-to-last point one step behind, which
                        // the temporary-point test below relies on.
                        mt.setNextToLastLoc(mt.getLastLoc());
                        mt.setLastLoc(current);
                        mt.setTempLoc(null);

                        // Notifications fire when the distance passes the next multiple of the
                        // interval, both in the same units as the track distance.
                        if (mt.areNotificationsOn()) {
                            float notificationIntervalInMeters = mt.getNotificationInterval();
                            int notificationModCount = mt.getNotificationModCount();


                            Log.v("wtf", "mt.getDistance():" + mt.getDistance() + " notificationIntervalInMeters:" + notificationIntervalInMeters
                                    + " notificationModCount:" + notificationModCount + " name:" + mt.getName());


                            // For example an interval of 3 and a count of 1 fire once the distance
                            // passes 3.
                            if (mt.getDistance() > notificationModCount * notificationIntervalInMeters) {
                                String distanceText = "";

                                // Chooses long or short distance text for the title; a stored
                                // value that matches neither leaves the title empty.
                                String units = app.prefs.getString("varShortOrLongDistUnitsNotification", "s_long_distance_units");

                                if (units.equals("s_long_distance_units")) {
                                    distanceText = TrackFormatter.formatLongDistance(app, tid, null);
                                } else if (units.equals("s_short_distance_units")) {
                                    distanceText = TrackFormatter.formatShortDistance(app, tid);

                                }

                                // Next multiple to pass: a distance of 7.2 with an interval of 3
                                // gives (int) 3.4 = 3, so the next notification waits until the
                                // distance passes 9, and one large jump still gives just one
                                // notification.
                                int nextModCount = (int) (mt.getDistance() / notificationIntervalInMeters + 1);

                                Log.v("wtf", "sending notificaton");

                                mt.setNotificationModCount(nextModCount);

                                String notificationMessage = mt.getName();

                                Intent notificationIntent = new Intent(app, TabsViewPagerFragmentActivity.class);

                                // Tapping the notification opens the tabs activity; request code
                                // and flags are both 0.
                                PendingIntent contentIntent = PendingIntent.getActivity(app, 0, notificationIntent, 0);

                                NotificationCompat.Builder nb = new NotificationCompat.Builder(app)
                                        .setSmallIcon(android.R.drawable.stat_notify_more).setContentTitle(distanceText)
                                        .setContentText(notificationMessage).setContentIntent(contentIntent).setAutoCancel(true);

                                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

                                Notification notification = nb.build();

                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.defaults |= Notification.DEFAULT_LIGHTS;

                                // A fixed notification id, so each new distance notification
                                // replaces the one still showing.
                                nm.notify(100112, notification);

                            }
                        }

                    } else {

                        // below the minimum distance: remember the point as temporary
                        // location if it is far enough from the next-to-last point
                        float minTempDist = ((float) ((Math.pow(mt.getNextToLastLoc().accuracy + .25f, exponent)
                                + Math.pow(curAcc + .25f, exponent) + .5)));
                        // Compared with the next-to-last point, so a fix that drifts sideways past
                        // both points can be kept as a candidate.
                        float distanceFromTemporary = current.distanceTo(mt.getNextToLastLoc());
                        // Must be farther than the threshold scaled by multGlobal to the power
                        // 0.95, and farther from the next-to-last point than the last point is.
                        if (distanceFromTemporary >
                                minTempDist * (float) Math.sqrt(1) * (float) Math.pow(multGlobal, .95)
                                && distanceFromTemporary > mt.getLastLoc().distanceTo(mt.getNextToLastLoc())) {
                            if (app.debugLogEnabled) {
                                LogFileWriter.appendToCacheFile(app, app.logFileName, "<<<###    setting temp location");
                            }

                            mt.setTempLoc(current);

                        }
                    }
                } // end of tracking loop
            }

            // One write covers all tracks changed by this fix.
            if (needToSave) {
                saveTracks();
            }

        }

        // The pause reminder gets the largest gain among tracks, not their sum. Otherwise every tenth
        // fix, including rejected ones, sends a time tick.
        if (maxDistUpdate > 0) {
            // Receives the wall-clock arrival time and the largest accepted move among tracks.
            app.pauseReminder.addSample(lastSignalTime, (float) maxDistUpdate);
        } else if ((updateCount % 10) == 0) {
            //time tick only
            app.pauseReminder.checkPauseReminder(app);

        }

        // Updated for every fix, including inaccurate and rejected ones, so the next gap and
        // derived speed are measured against the fix just received.
        lastLocation = loc;

    }

    /**
     * Sets the track.
     * 
     * @param trackId the track id
     * @param track the track
     */
    public synchronized void putTrack(String trackId, Track track) {
        // Replaces any track with the same id in memory; nothing is written until a later save.
        loadTracks();
        tracks.put(trackId, track);

    }

    /**
     * Set whether the app is paused.
     * 
     * @param appPaused the new paused
     */
    public synchronized void setPaused(boolean appPaused) {
        loadTracks();
        // Pausing saves the tracks right away, sets "appPaused" in app.prefs and stores the
        // accuracy set there so a later load can rebuild it.
        if (appPaused) {
            saveTracks();

            SharedPreferences pref = app.prefs;
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("appPaused", true);

            // Joined with a trailing comma, so {5, 8} becomes "5,8,"; getAccuracySet skips the
            // empty last piece.
            StringBuilder accSetStr = new StringBuilder(64);

            Iterator accIterator = getAccuracySet().iterator();

            while (accIterator.hasNext()) {
                accSetStr.append(accIterator.next() + ",");
            }

            editor.putString("accSetStr", accSetStr.toString());


            editor.commit();

        }

        // updating the elapsed time of running tracks
        else {
            // Any other call adds the wall-clock time since each running track's last increment to
            // its elapsed time.
            long timeOfCall = System.currentTimeMillis();
            boolean needToSave = false;

            Iterator keyIterator = tracks.keySet().iterator();

            while (keyIterator.hasNext()) {
                String id = (String) keyIterator.next();
                Track t = (Track) tracks.get(id);

                if (t.isTracking()) {
                    needToSave = true;
                    long timeElapsed = t.getTimeElapsed();
                    long lastTimeIncrement = t.getTimeOfLastTimeIncrement();
                    // A track never incremented before starts its clock now and gains 0; otherwise
                    // elapsed 60000 with a last increment at 1000 and a call at 6000 becomes
                    // 65000.
                    if (lastTimeIncrement == 0) {
                        lastTimeIncrement = timeOfCall;
                    }
                    timeElapsed = timeElapsed + (timeOfCall - lastTimeIncrement);
                    t.setTimeElapsed(timeElapsed);
                    t.setTimeOfLastTimeIncrement(timeOfCall);

                }
            }

            if (needToSave) {
                // Writes are throttled: every 10 s when "appPaused" is false, every 30 s when it
                // is true or missing and no fix has been accepted for a minute, and every 10 s
                // otherwise.
                if (!app.prefs.getBoolean("appPaused", true)) {
                    if (timeOfCall - lastSaveTime > 9999) {
                        saveTracks();

                    }

                } else if (timeOfCall - lastFixTime > 1000 * 60) {
                    if (timeOfCall - lastSaveTime > 29999) {
                        saveTracks();

                    }

                } else if (timeOfCall - lastSaveTime > 9999) {
                    saveTracks();

                }

            }
        }
    }

    /**
     * Marks the tracks as changed. true writes them at once, so smallPrefs holds them when this
     * returns.
     */
    public synchronized void setModified(boolean modified) {
        // true writes all tracks right away; false only loads the map.
        loadTracks();
        if (modified) {
            saveTracks();
        }
    }

    /**
     * Removes the given track.
     * 
     * @param tid the track ID to remove
     */
    public synchronized void removeTrack(String tid) {
        loadTracks();
        // Only the in-memory map changes; the track's keys stay in smallPrefs until clearTracks
        // removes every "track" key.
        tracks.remove(tid);

    }

    /**
     * Is any track being tracked?.
     * 
     * @return true, if successful
     */
    public synchronized boolean isAnyTracking() {
        // Returns on the first running track; an empty map gives false.
        loadTracks();
        Iterator keyIterator = tracks.keySet().iterator();

        while (keyIterator.hasNext()) {
            String tid = (String) keyIterator.next();
            Track t = (Track) tracks.get(tid);

            if (t.isTracking()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses all running tracks.
     */
    public synchronized void pauseAllTracks() {
        loadTracks();
        Iterator keyIterator = tracks.keySet().iterator();

        // Stopped tracks are also flagged wasPaused, so the first accepted fix after they restart
        // is not counted; nothing is saved here.
        while (keyIterator.hasNext()) {
            String id = (String) keyIterator.next();
            if (((Track) tracks.get(id)).isTracking()) {
                ((Track) tracks.get(id)).setTracking(false);
                ((Track) tracks.get(id)).setWasPaused(true);
            }

        }

    }

    /**
     * Copy tracks into a hashmap and return it.
     * 
     * @return map
     */
    @SuppressWarnings("unchecked")
    public synchronized Map copyTracks() {
        loadTracks();
        // A new map holding the same Track objects, so changes to those objects are seen by this
        // manager, while adding or removing entries is not.
        Map m = new HashMap();
        Iterator keyIterator = tracks.keySet().iterator();

        while (keyIterator.hasNext()) {
            String s = (String) keyIterator.next();
            m.put(s, tracks.get(s));
        }

        return m;
    }

    /**
     * Clear tracks via shared preferences.
     */
    public synchronized void clearTracks() {
        // The tracks' stored keys are removed, so a restart does not load them again, and saving
        // the empty map writes only the running total. The selected-track entry is dropped from
        // app.prefs.
        loadTracks();
        app.prefs.edit().remove("selectedTrack").commit();
        SharedPreferences.Editor editor = app.smallPrefs.edit();
        // Only keys starting with "track" are removed, so "totalDist" stays, and the saveTracks
        // call below writes it again from the running total.
        for (String s : app.smallPrefs.getAll().keySet()) {
            if (s.startsWith("track")) {
                editor.remove(s);
            }
        }
        editor.commit();
        tracks.clear();
        // With the map empty, this writes only the running total.
        saveTracks();
    }

    /**
     * Resets the suffix and the name of every track.
     */
    public synchronized void resetTrackNames() {
        loadTracks();
        // Numbers follow the map's iteration order, which a HashMap does not tie to creation
        // order; the new names are not saved here.
        int count = 1;
        Iterator keyIterator = tracks.keySet().iterator();

        while (keyIterator.hasNext()) {
            String id = (String) keyIterator.next();
            Track t = (Track) tracks.get(id);
            t.setCustomSuffix(app.translate("s_calories"));
            t.setName(app.translate("s_trip") + " " + count);

            count++;

        }

    }


}
