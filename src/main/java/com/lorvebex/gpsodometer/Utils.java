/*
 * Static helpers with no state kept between calls: font sizing by bisection over measured text
 * bounds, coordinate and number formatting and parsing, validation of serialized track strings,
 * interval-key lookup, preference dumping, toasts, dialogs and the ad-show decision. The three
 * fit* methods share binarySearchFontSize and fall back to size 10 if it throws. showConfirmDialog
 * wires the yes/no listeners so the given Handler receives targetName plus "_yes" or "_no".
 * Methods that read prefs take MyApp or SharedPreferences from the caller.
 */
package com.lorvebex.gpsodometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

public final class Utils {

	/**
	 * Searches sizes 3 to 500 with 0.5 leniency; width is held to 95% of widthSpace, and the
	 * caller's maxWidthPercent is passed as the height fraction.
	 */
	public static float fitFontSize(final Context context, final String text,
			final double widthSpace, final double totalHeight, final double maxWidthPercent) {
		// The TextView only serves to measure text through its Paint and is never attached to a
		// layout.
		final TextView textView = new TextView(context);
		final Rect bounds = new Rect();
		float sizeToUse;
		try {
			sizeToUse = binarySearchFontSize(textView, text, bounds, (int) widthSpace,
					(int) totalHeight, 3.0f, 500.0f, 0.95f, (float) maxWidthPercent, 0.5f, 0);
		} catch (final Exception e) {
			e.printStackTrace();
			sizeToUse = 10;
		}
		return sizeToUse;
	}

	/**
	 * Same search over 6 to 500 with 0.5 leniency, using the caller's separate width and height
	 * fractions.
	 */
	public static float fitFontSizeToBox(final Context context, final String text,
			final int widthSpace, final int totalHeight, final float maxWidthPercent,
			final float maxHeightPercent) {
		final TextView textView = new TextView(context);
		final Rect bounds = new Rect();
		float sizeToUse;
		try {
			sizeToUse = Utils.binarySearchFontSize(textView, text, bounds, widthSpace, totalHeight,
					6.0f, 500.0f, maxWidthPercent, maxHeightPercent, 0.5f, 0);
		} catch (final Exception e) {
			e.printStackTrace();
			sizeToUse = 10;
		}
		return sizeToUse;
	}

	/**
	 * A null typeface keeps the default one; absoluteLeniency sets how narrow the range must get
	 * before the search stops.
	 */
	public static float fitFontSizeWithTypeface(final Context context, final String text,
			final Typeface tface, final int widthSpace, final int totalHeight,
			final float maxWidthPercent, final float maxHeightPercent,
			final float absoluteLeniency) {
		final TextView textView = new TextView(context);
		final Rect bounds = new Rect();
		float sizeToUse;
		try {
			if (tface != null) {
				textView.setTypeface(tface);
			}
			sizeToUse = Utils.binarySearchFontSize(textView, text, bounds, widthSpace, totalHeight,
					6.0f, 500.0f, maxWidthPercent, maxHeightPercent, absoluteLeniency, 0);
		} catch (final Exception e) {
			e.printStackTrace();
			sizeToUse = 10;
		}
		return sizeToUse;
	}

	/**
	 * Bisects the size range: a size whose measured bounds reach either limit (widthSpace ×
	 * maxWidthPercent or totalHeight × maxHeightPercent) becomes the new high, otherwise the new
	 * low, until the range is narrower than absoluteLeniency, when the midpoint is returned.
	 * Example: 6 to 500 at leniency 0.5 halves 494 to about 0.48 in 10 measuring steps. Sizes go
	 * through setTextSize(float), so they are scaled pixels.
	 */
	private static float binarySearchFontSize(final TextView textView, final String text,
			final Rect bounds, final int widthSpace, final int totalHeight, float low,
			float high, final float maxWidthPercent, final float maxHeightPercent,
			final float absoluteLeniency, int checkForUpper) {
		while (true) {
			final float middle = (low + high) / 2;

			// Checked before measuring, so the result is always the midpoint of the final range
			// unless high is returned below.
			if ((high - low) < absoluteLeniency) {
				return middle;
			}

			textView.setText(text);
			// checkForUpper is 0 only on the first pass: high is tried once and returned at once
			// if the text already fits at the largest size.
			if (checkForUpper == 0) {
				// do we really need to fill the space?
				textView.setTextSize(high);
				textView.getPaint().getTextBounds(textView.getText().toString(), 0,
						textView.getText().length(), bounds);
				final float textWidth = bounds.width();
				final float textHeight = bounds.height();
				if (((widthSpace * maxWidthPercent) >= textWidth)
						&& ((totalHeight * maxHeightPercent) >= textHeight)) {
					return high;
				}
			}
			textView.setTextSize(middle);
			textView.getPaint().getTextBounds(textView.getText().toString(), 0,
					textView.getText().length(), bounds);
			final float textWidth = bounds.width();
			final float textHeight = bounds.height();
			checkForUpper++;

			// Touching a limit exactly counts as too big here, while the probe of high above
			// accepts an exact fit.
			if (((widthSpace * maxWidthPercent) <= textWidth)
					|| ((totalHeight * maxHeightPercent) <= textHeight)) {
				high = middle;
			} else {
				low = middle;
			}
		}
	}

	/**
	 * Formats decimal degrees as degrees, minutes and seconds; the sign stays only on the degrees.
	 * Example 48.1234: degrees 48, minutes (int)(60 × 0.1234) = 7, seconds (0.1234 − 7/60) × 3600
	 * ≈ 24.24, giving "48°07′24.24″"; −48.1234 gives "-48°07′24.24″".
	 */
	public static String toDmsString(final double latlon) {
		final int decDegrees = (int) latlon;
		final String s_degrees = String.valueOf(decDegrees);
		final double fractionalRest = latlon - decDegrees;
		final int i_mins_full = (int) (60 * fractionalRest);
		final String s_minutes = String.valueOf(Math.abs(i_mins_full));
		final float mins = i_mins_full / (float) 60;
		final double secs = Math.abs((fractionalRest - mins) * 3600);

		final NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// Seconds stay below 60, so no grouping appears, and a locale's decimal comma is turned
		// into a dot.
		final String s_secs = nf.format(secs).replace(",", ".");

		final StringBuilder sb = new StringBuilder(padTwoDigits(s_degrees)).append("°")
				.append(padTwoDigits(s_minutes)).append("\u2032").append(s_secs).append("\u2033");

		return sb.toString();
	}

	/**
	 * Always exactly decimalPlacesUntilCutoff decimals in the default locale, with its grouping
	 * and decimal marks; for example (1234.5, 2) gives "1,234.50" in a US locale.
	 */
	public static String formatDecimal(final double value, final int decimalPlacesUntilCutoff) {
		final NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(decimalPlacesUntilCutoff);
		nf.setMinimumFractionDigits(decimalPlacesUntilCutoff);
		return nf.format(value);
	}

	/**
	 * Left-pads with zeros to at least two characters; "7" becomes "07", while "-5" and longer
	 * strings stay unchanged.
	 */
	private static String padTwoDigits(final String arg) {
		String str = arg;
		while (str.length() < 2) {
			str = ("0" + str);
		}
		return str;
	}

	/**
	 * Appends this app's package name to a fixed store link prefix.
	 */
	public static String getAmazonUrl(final Context context) {
		return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
	}

	/**
	 * Writes one key:value line per entry, reading each value again through its typed getter;
	 * types other than the five handled, such as string sets, are skipped, and order follows the
	 * map from getAll().
	 */
	public static String dumpPreferences(final SharedPreferences prefs) {
		final StringBuilder dumpBuffer = new StringBuilder();

		final Map<String, ?> memoGetAll = prefs.getAll();
		for (final String key : memoGetAll.keySet()) {
			final Object valueMemo = memoGetAll.get(key);
			if (valueMemo instanceof String) {
				dumpBuffer.append(key + ":" + prefs.getString(key, "") + "\n");
			} else if (valueMemo instanceof Integer) {
				dumpBuffer.append(key + ":" + prefs.getInt(key, 0) + "\n");
			} else if (valueMemo instanceof Long) {
				dumpBuffer.append(key + ":" + prefs.getLong(key, 0) + "\n");
			} else if (valueMemo instanceof Float) {
				dumpBuffer.append(key + ":" + prefs.getFloat(key, 0) + "\n");
			} else if (valueMemo instanceof Boolean) {
				dumpBuffer.append(key + ":" + prefs.getBoolean(key, false) + "\n");
			}
		}

		return dumpBuffer.toString();
	}

	public static void showCenteredToast(final Context context, final String text) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Centers the toast while halving its default offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}

	/**
	 * Non-cancelable, so the user must press a button; for example, targetName "deleteSelected"
	 * reaches the Handler as "deleteSelected_yes" or "deleteSelected_no". A null title leaves the
	 * dialog untitled.
	 */
	public static void showConfirmDialog(final MyApp app, final String title, final String message,
			final Activity activity, final Handler callback, final String targetName) {
		final String yes = app.translate("s_yes");
		final String no = app.translate("s_no");
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(yes, new PositiveClickListener(callback, targetName))
				.setNegativeButton(no, new NegativeClickListener(callback, targetName));

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Show a message to the User by putting up a AlertDialog
	 * 
	 * @param title
	 *            Title of Dialog
	 * @param message
	 *            Message to the user
	 * @param parent
	 *            Activity to put up the Dialog
	 */
	public static void showAlert(final String title, final String message, final Context parent) {

		// parent must be an Activity whose application context is a MyApp, or the casts throw
		// ClassCastException.
		final MyApp app = (MyApp) ((Activity) parent).getApplicationContext();
		final String okayButtonLabel = app.getOkayString();
		final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		// A null listener on the button means pressing it only dismisses the dialog.
		builder.setTitle(title).setMessage(message).setNegativeButton(okayButtonLabel, null)
				.show();
	}

	/**
	 * Paid installs always get false. With one random draw, "open" is true if more than a day has
	 * passed since the last show and the draw is below 0.35, or more than an hour and below 0.10;
	 * that is 35% after a day, 10% between an hour and a day, and 0 within an hour. "close"
	 * applies the same rule only when the exit warning was last shown over a minute ago; any other
	 * value of when gives false, and no timestamp is written here.
	 */
	public static boolean shouldShowAd(final MyApp app, final String when) {

		boolean showAd = false;

		if (!app.prefs.getBoolean("isPaidVersion", false)) {
			final double probability = Math.random();

			final long currentTime = System.currentTimeMillis();
			if (when.equals("open")) {

				if (app.prefs.getLong("timeOfAppbrainLastShow", 0) + (1000 * 60 * 60 * 24) < currentTime
						&& (probability < 0.35f)) {
					showAd = true;
				}
				if (app.prefs.getLong("timeOfAppbrainLastShow", 0) + (1000 * 60 * 60) < currentTime
						&& (probability < 0.10f)) {
					showAd = true;
				}

			} else if (when.equals("close")) {
				if (app.prefs.getLong("timeLastShownExitWarning", 0) + 1000 * 60 < System
						.currentTimeMillis()) {

					if (app.prefs.getLong("timeOfAppbrainLastShow", 0) + (1000 * 60 * 60 * 24) < currentTime
							&& (probability < 0.35f)) {
						showAd = true;
					}
					if (app.prefs.getLong("timeOfAppbrainLastShow", 0) + (1000 * 60 * 60) < currentTime
							&& (probability < 0.10f)) {
						showAd = true;
					}
				}
			}
		}

		return showAd;
	}

	/**
	 * A record must split on "::" into exactly eight pieces. Piece 0 is not checked; piece 1 must
	 * be an integer once every "track" is removed ("track12" gives 12); pieces 2 and 3 must be
	 * floats, piece 4 a long, and pieces 5 to 7 points accepted by isValidTrackPoint. Any parse
	 * exception gives false.
	 */
	public static boolean isValidTrackRecord(final String trackRec) {

		if (!trackRec.contains("::")) {
			return false;
		}

		// split drops trailing empty strings, so an empty last field leaves fewer than eight
		// pieces and fails.
		final String[] pointToken = trackRec.split("::");

		if (pointToken.length != 8) {
			return false;
		}

		final String tripId = pointToken[1];
		final String distance = pointToken[2];
		final String speed = pointToken[3];
		final String time = pointToken[4];
		final String track_id_token = pointToken[5];
		final String roll_back_track_id = pointToken[6];
		final String next_track_id = pointToken[7];

		try {
			Integer.valueOf(tripId.replace("track", ""));
			Float.valueOf(distance);
			Float.valueOf(speed);
			Long.valueOf(time);

			if (!isValidTrackPoint(track_id_token) || !isValidTrackPoint(roll_back_track_id)
					|| !isValidTrackPoint(next_track_id)) {
				return false;
			}

		} catch (final Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * A point needs exactly seven ':'-separated fields: two integers, a long, then four floats;
	 * for example, "1:2:1000:47.5:8.5:400.0:5.0" passes.
	 */
	private static boolean isValidTrackPoint(final String pointRec) {

		if (!pointRec.contains(":")) {
			return false;
		}

		final String[] pointToken = pointRec.split(":");

		if (pointToken.length != 7) {
			return false;
		}

		final String pidX = pointToken[0];
		final String trackIndex = pointToken[1];
		final String timeX = pointToken[2];
		final String lat = pointToken[3];
		final String lon = pointToken[4];
		final String alt = pointToken[5];
		final String acc = pointToken[6];

		try {
			Integer.valueOf(pidX);
			Integer.valueOf(trackIndex);
			Long.valueOf(timeX);
			Float.valueOf(lat);
			Float.valueOf(lon);
			Float.valueOf(alt);
			Float.valueOf(acc);
		} catch (final Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Strips spaces and tabs, then tries the default-locale number format, then a US currency
	 * format, then that currency format with commas turned into dots, and returns the first result
	 * or null if all fail. NumberFormat.parse reads a leading number and ignores trailing text, so
	 * "12.5km" gives 12.5 in a US locale; ParseExceptions are only printed.
	 */
	public static Number parseNumber(final String text) {

		String textNew = text;
		// Removing spaces joins digit groups, so "1 234" becomes "1234".
		while (textNew.contains(" ")) {
			textNew = textNew.replace(" ", "");
		}

		while (textNew.contains("\t")) {
			textNew = textNew.replace("\t", "");
		}

		final NumberFormat formatter = NumberFormat.getInstance();
		Number number = null;

		try {
			number = formatter.parse(textNew);
		} catch (final ParseException e)

		{
			e.printStackTrace();
		}

		// The US currency format expects the dollar sign; for example, "$12.50" gives 12.5.
		if (number == null) {
			final NumberFormat formatterCurrency = NumberFormat.getCurrencyInstance(Locale.US);

			try {
				number = formatterCurrency.parse(textNew);
			} catch (final ParseException e)

			{
				e.printStackTrace();
			}
		}

		// Turning commas into dots lets "$12,50" parse as 12.5.
		if (number == null) {
			final NumberFormat formatterCurrency = NumberFormat.getCurrencyInstance(Locale.US);
			final String msg = textNew.replace(",", ".");

			try {
				number = formatterCurrency.parse(msg);
			} catch (final ParseException e)

			{
				e.printStackTrace();
			}
		}
		return number;
	}

	/**
	 * Degrees and decimal minutes, with the sign only on the degrees; for example, 48.1234 gives
	 * minutes 7.404, formatted "48°07.40′".
	 */
	public static String toDmString(final double latlon) {
		final int decDegrees = (int) latlon;
		final String s_degrees = String.valueOf(decDegrees);
		final double fractionalRest = latlon - decDegrees;
		final double minutes = Math.abs((60 * fractionalRest));

		final NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		final String s_minutes = nf.format(minutes).replace(",", ".");

		final StringBuilder sb = new StringBuilder(padTwoDigits(s_degrees)).append("°")
				.append(s_minutes).append("\u2032");

		return sb.toString();
	}

	/**
	 * Maps interval keys to milliseconds; for example, "s_2hours" gives 7,200,000. Any key not
	 * listed gives 0, and the largest product (4 hours, 14,400,000) fits in int arithmetic.
	 */
	public static long getIntervalMillis(final String intervalKey) {
		long intervalMillis = 0L;

		if (intervalKey.equals("s_1minute")) {
			intervalMillis = 1000 * 60;
		} else if (intervalKey.equals("s_2minutes")) {
			intervalMillis = 1000 * 60 * 2;
		} else if (intervalKey.equals("s_15minutes")) {
			intervalMillis = 1000 * 60 * 15;
		} else if (intervalKey.equals("s_30minutes")) {
			intervalMillis = 1000 * 60 * 30;
		} else if (intervalKey.equals("s_1hour")) {
			intervalMillis = 1000 * 60 * 60;
		} else if (intervalKey.equals("s_2hours")) {
			intervalMillis = 1000 * 60 * 60 * 2;
		} else if (intervalKey.equals("s_4hours")) {
			intervalMillis = 1000 * 60 * 60 * 4;

		} else if (intervalKey.equals("s_1second")) {
			intervalMillis = 1000;
		} else if (intervalKey.equals("s_3seconds")) {
			intervalMillis = 3000;
		} else if (intervalKey.equals("s_10seconds")) {
			intervalMillis = 10000;
		} else if (intervalKey.equals("s_30seconds")) {
			intervalMillis = 30000;
		}
		return intervalMillis;
	}
}
