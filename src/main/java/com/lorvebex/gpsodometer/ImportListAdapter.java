/*
 * Lists import entries: each row shows one string from the array, with a green background when
 * Utils.isValidTrackRecord accepts it and red otherwise. A new row is inflated from
 * import_list_view, and its label is cached in a ListItemHolder stored as the row's tag, so
 * recycled rows skip findViewById.
 */
package com.lorvebex.gpsodometer;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class ImportListAdapter extends ArrayAdapter<String>   {
		private final Activity activity;
		private final String[] items;
		private final int okColor = Color.rgb(41,155,35); 
		private final int errorColor = Color.rgb(141,55,35); 
		private MyApp app;
		
		public ImportListAdapter(MyApp app, Activity activity, String[] items){
			super(activity,R.layout.import_list_view, items);
			this.app = app;
			this.activity = activity;
			this.items = items;
		}
		public View getView(int position, View convertView, ViewGroup thisParent) {
			final String item = (String)items[position];
			View rowView = convertView;
			// Only freshly inflated rows get a holder, so a recycled convertView is expected to
			// already carry the holder set here.
			if(rowView==null){
				LayoutInflater inflater = activity.getLayoutInflater();	
				rowView = inflater.inflate(R.layout.import_list_view, null);
				ListItemHolder viewHolder = new ListItemHolder();
				viewHolder.label = (TextView) rowView.findViewById(R.id.importTrackTextViewSingle);
				rowView.setTag(viewHolder);
			}
			ListItemHolder holder = (ListItemHolder) rowView.getTag();
			holder.label.setText(items[position]);
			// Both branches set a colour, so a recycled row never keeps the previous item's tint.
			if(Utils.isValidTrackRecord(item))
				rowView.setBackgroundColor(okColor);
			else
				rowView.setBackgroundColor(errorColor);
			return rowView;
			
		}
	
	}
