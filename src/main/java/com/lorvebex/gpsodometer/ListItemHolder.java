/*
 * Caches a list row's label view so recycled rows skip the lookup.
 */
package com.lorvebex.gpsodometer;

import android.widget.TextView;

final class ListItemHolder {
	public TextView label;
}
