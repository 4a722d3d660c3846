/*
 * Button handler that flips the notification distance unit preference between the long and short
 * unit keys, commits it synchronously, then asks the TripEditView to refresh the notification
 * interval.
 */
package com.lorvebex.gpsodometer;

import android.content.SharedPreferences;
import android.view.View;

final class ToggleNotificationUnitsListener implements View.OnClickListener {
    final TripEditView editView;

    ToggleNotificationUnitsListener(final TripEditView paramTripEditView)
    {
      editView = paramTripEditView;
    }

    @Override
    public final void onClick(final View paramView)
    {
      SharedPreferences localPrefs = editView.app.prefs;
      String str = "varShortOrLongDistUnitsNotification";
      String ext = "s_long_distance_units";
      // A missing value defaults to long, so the first click gives short; unknown values pass
      // through unchanged, and commit() has written before the refresh runs.
      String ld = localPrefs.getString(str, ext);
      if (ld.equals("s_long_distance_units")) {
        ld = "s_short_distance_units";
      }
      else if (ld.equals("s_short_distance_units")){
        ld = "s_long_distance_units";
      }
     final SharedPreferences.Editor lm = editView.app.prefs.edit();
      lm.putString("varShortOrLongDistUnitsNotification", ld).commit();

      editView.refreshNotificationInterval();
    }
}
