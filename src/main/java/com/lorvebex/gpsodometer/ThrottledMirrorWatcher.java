package com.lorvebex.gpsodometer;

import android.text.Editable;
import android.text.TextWatcher;

final class ThrottledMirrorWatcher
  implements TextWatcher
{
  final TripEditView dialog;

  ThrottledMirrorWatcher(final TripEditView paramTripEditView)
  {
    dialog = paramTripEditView;
  }

  @Override
  public final void afterTextChanged(final Editable editable)
  {
    if (System.currentTimeMillis() - dialog.lastTimerTick >= 72L) {
      dialog.lastTimerTick = System.currentTimeMillis();
      dialog.customNameEdit2.setText(dialog.customNameEdit1.getText().toString());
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
