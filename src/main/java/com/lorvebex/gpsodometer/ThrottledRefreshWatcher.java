package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class ThrottledRefreshWatcher implements TextWatcher
{
  final TripEditView dialog;

  ThrottledRefreshWatcher(final TripEditView paramTripEditView)
  {
     dialog = paramTripEditView;
  }

  @Override
  public final void afterTextChanged(final Editable editable)
  {
    if (System.currentTimeMillis() - dialog.lastUpdateTick >= 72L) {
      dialog.lastUpdateTick = System.currentTimeMillis();
      TripEditView.onCustomValueEdited(dialog, dialog.customValueEdit1);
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
