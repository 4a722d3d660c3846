/*
 * Mirrors the first custom name field into the second as the user types, throttled through the
 * shared TripEditView stamp lastTimerTick.
 */
package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class ThrottledMirrorWatcher
  implements TextWatcher
{
  final TripEditView editView;

  ThrottledMirrorWatcher(final TripEditView paramTripEditView)
  {
    editView = paramTripEditView;
  }

  @Override
  public final void afterTextChanged(final Editable editable)
  {
    // At most one copy per 72 ms: an edit arriving sooner is dropped, so the second field can lag
    // until the next edit after the window.
    if (System.currentTimeMillis() - editView.lastTimerTick >= 72L) {
      editView.lastTimerTick = System.currentTimeMillis();
      editView.customNameEdit2.setText(editView.customNameEdit1.getText().toString());
    }
  }

  @Override
  public final void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after)
  {
  }

  @Override
  public final void onTextChanged(final CharSequence sequence, final int start, final int before, final int count)
  {
  }
}
