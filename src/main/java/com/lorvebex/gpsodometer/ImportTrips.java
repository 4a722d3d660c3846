/*
 * Lists clipboard text one line per row, for importing trips. The list starts with the single
 * entry "a". Each press of the import button reads the clipboard through the ClipboardManager that
 * suits the API level, splits the text into lines and rebuilds the adapter over them.
 */
package com.lorvebex.gpsodometer;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class ImportTrips extends Activity implements View.OnClickListener {
	private ListView listView;
	private Button importButton;
	private String[] clipLines = {"a"};
	private ImportListAdapter tripAdapter;
	
	/**
	 * Builds a fresh adapter over the current clipLines on each call instead of changing the old
	 * one, so the list shows the latest split.
	 */
	private void updateAdapter() {
		MyApp app  = (MyApp) getApplication();	
		tripAdapter = new ImportListAdapter(app,this,clipLines);
		listView.setAdapter(tripAdapter);
	}

	public void onClick(View v) {
		if(v == importButton){

			Log.v("wtf","clicked");

			String t = "";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager clipboard;
				clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// With nothing copied t stays empty, as it was when the clipboard was cleared here.
				if(clipboard.hasText()) t = clipboard.getText().toString();
			}
			else{
				android.text.ClipboardManager clipboard;

				clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				t = (String) clipboard.getText();
			}

			//Make sure the text ends in a newline if it has none
			if(!t.contains("\n")){
				t = t + "\n";
			}

			// Text with no newline gains one first, so "abc" becomes "abc\n" and gives one row.
			// Empty text becomes "\n", and split returns zero rows for it because trailing empty
			// strings are dropped.
			clipLines = t.split("\n");

			updateAdapter();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp app  = (MyApp) getApplication();	
		// Clears MyApp.inBackground each time this screen comes back to the front.
		app.markForeground();	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_trips);
		listView = (ListView)findViewById(R.id.importTripsListView);
		importButton = (Button)findViewById(R.id.importTripsButton1);
		importButton.setOnClickListener(ImportTrips.this);
		updateAdapter();
	}
}
