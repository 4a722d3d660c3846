/*
 * Decides the paid flag by scanning installed packages for one of two unlock package names stored
 * in prefs and checking that the match's first signature starts with a stored prefix. It runs on a
 * thread started by InstalledAppsChecker and acts only when the market-mode resource string equals
 * one fixed value. A match sets isPaidVersion; no match clears it unless isGiftVersion is set.
 */
package com.lorvebex.gpsodometer;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.List;

final class UnlockKeyChecker implements Runnable {
	final InstalledAppsChecker checker;

	UnlockKeyChecker(final InstalledAppsChecker paramInstalledAppsChecker) {
		checker = paramInstalledAppsChecker;
	}

	@Override
	public final void run() {

		if (checker.app.getResources().getString(R.string.mode_market).equals("gplay")) {

			// wait max 6 seconds
			final long start = System.currentTimeMillis();
			// Polls once per second for up to about 6 s until unlockPackage1 holds a stored name;
			// if none arrives, the scan still runs with the fallback below.
			while (checker.app.prefs.getString("unlockPackage1", "XXXXX").equals("XXXXX")
					&& (System.currentTimeMillis() - start <= 6000)) {
				try {
					Thread.sleep(1000);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			boolean unlockKeyPresent = false;
			final PackageManager pm = checker.app.getPackageManager();

			final List<ApplicationInfo> apps = pm
					.getInstalledApplications(PackageManager.GET_META_DATA);
			Signature[] sigs;
			String sig;
			String unlockPackage1 = checker.app.prefs.getString("unlockPackage1", "XXXXX");
			final String unlockPackage1old = "ta.gpsodxxxometerkey".replace("xxx", "");
			final String unlockPackage2 = checker.app.prefs.getString("unlockPackage2", "XXXXX");

			// With no stored name, the first key falls back to the literal above with "xxx"
			// removed; the second key has no such fallback.
			if (unlockPackage1.equals("XXXXX")) {
				unlockPackage1 = unlockPackage1old;
			}
			for (final ApplicationInfo app2 : apps) {
				try {
					PackageInfo packageInfo = null;
					// A package removed between listing and lookup throws NameNotFoundException,
					// which is printed and that package skipped.
					packageInfo = pm.getPackageInfo(app2.packageName, PackageManager.GET_SIGNATURES);
					if (packageInfo.packageName.equals(unlockPackage1)) {

						sigs = packageInfo.signatures;
						sig = sigs[0].toCharsString();
						final String goodStart = checker.app.prefs.getString("signaturePrefix1",
								"zzzzzzz");
						// While signaturePrefix1 still holds its default (anything containing
						// "zzzz"), the fixed prefix "308" is required instead.
						if (sig.startsWith(goodStart.contains("zzzz") ? "308" : goodStart)) {
							// Writes only when the flag changes, avoiding a commit on every run.
							if (!checker.app.prefs.getBoolean("isPaidVersion", false)) {
								checker.app.prefs.edit().putBoolean("isPaidVersion", true)
										.commit();
							}
							unlockKeyPresent = true;
						}
					} else if (packageInfo.packageName.equals(unlockPackage2)) {
						sigs = packageInfo.signatures;
						sig = sigs[0].toCharsString();
						final String goodStart = checker.app.prefs.getString("signaturePrefix2",
								"zzzzzzz");
						if (sig.startsWith(goodStart)) {
							if (!checker.app.prefs.getBoolean("isPaidVersion", false)) {
								checker.app.prefs.edit().putBoolean("isPaidVersion", true)
										.commit();
							}
							unlockKeyPresent = true;
						}
					}
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}

			// SCENARIO 1: there was no unlock key installed.
			if (!unlockKeyPresent) {
				// only make sure status is set to free if we don't have gift
				// status
				if (checker.app.prefs.getBoolean("isPaidVersion", false)
						&& !checker.app.prefs.getBoolean("isGiftVersion", false)) {
					checker.app.prefs.edit().putBoolean("isPaidVersion", false).commit();
				}
				return;
			}

			// SCENARIO 2: the unlock key is installed. Count it a limited
			// number of times.

			if (!checker.app.prefs.getString("reportingVerbosities", "").contains("18")) {
				return;
			}

			// Counter values: 0 becomes 1 every time, 1 to 4 go up by one with 10% chance per run,
			// and 5 or above never change, so the count stops at 5.
			final int sendTimes = checker.app.prefs.getInt("numTimesHasKeySent", 0);

			if (sendTimes == 0) {
				// first time: always count
				checker.app.prefs.edit().putInt("numTimesHasKeySent", sendTimes + 1).commit();

			} else if (sendTimes < 5) {

				// counted less than 5 times before: count again with
				// probability 0.10
				if (Math.random() < 0.10) {
					checker.app.prefs.edit().putInt("numTimesHasKeySent", sendTimes + 1).commit();
				}
			}

		}
	}

}
