/*
 * Calls TripEditView.onCustomValueEdited with the custom value field when its text changes,
 * throttled through its own stamp lastUpdateTick, so it has a separate window from the name
 * mirror.
 */
package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class ThrottledRefreshWatcher implements TextWatcher
{
  final TripEditView editView;

  ThrottledRefreshWatcher(final TripEditView paramTripEditView)
  {
     editView = paramTripEditView;
  }

  @Override
  public final void afterTextChanged(final Editable editable)
  {
    // Edits within 72 ms of the last handled one are ignored, so the last keystroke of a fast
    // burst may not be processed.
    if (System.currentTimeMillis() - editView.lastUpdateTick >= 72L) {
      editView.lastUpdateTick = System.currentTimeMillis();
      TripEditView.onCustomValueEdited(editView, editView.customValueEdit1);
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
