/*
 * A row is inflated only once, and its label is kept in a ListItemHolder tag so recycled rows skip
 * findViewById. Every call rewrites both the label and the background, because a recycled row
 * still shows the last trip it held.
 */
package com.lorvebex.gpsodometer;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the trips list: each trip's name, distance and elapsed time, the selected trip on the
 * selected colour.
 */
public final class TrackAdapter extends ArrayAdapter<Track> {
		private final Activity activity;
		private final Track[] items;
		private final int selectedColor = Color.rgb(41, 55, 135);
		private MyApp app;

		public TrackAdapter(MyApp app, Activity activity, Track[] items){
			super(activity, R.layout.import_list_view, items);
			this.app = app;
			this.activity = activity;
			this.items = items;
		}
		public View getView(int position, View convertView, ViewGroup thisParent) {
			final Track item = items[position];
			View rowView = convertView;
			// Only a newly inflated row gets a holder; a recycled convertView already carries one
			// in its tag.
			if(rowView==null){
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.import_list_view, null);
				ListItemHolder viewHolder = new ListItemHolder();
				viewHolder.label = (TextView) rowView.findViewById(R.id.importTrackTextViewSingle);
				rowView.setTag(viewHolder);
			}
			ListItemHolder holder = (ListItemHolder) rowView.getTag();
			// The name fills the first line, and the second holds the long-unit distance and the
			// duration three spaces apart, for example "Commute\n1.00 km   00:00:00".
			holder.label.setText(item.getName() + "\n"
					+ TrackFormatter.formatLongDistance(app, item.getKey(), item) + "   "
					+ TrackFormatter.formatDuration(app, item.getKey(), item));
			// Both branches set a colour, so a recycled row never keeps the highlight of the trip
			// it showed before; a missing selectedTrack reads as empty.
			if(item.getKey().equals(app.prefs.getString("selectedTrack", "")))
				rowView.setBackgroundColor(selectedColor);
			else
				rowView.setBackgroundColor(Color.BLACK);
			return rowView;
		}

	}
