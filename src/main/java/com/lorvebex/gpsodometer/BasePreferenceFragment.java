/*
 * Hosts a preference screen in a support fragment by building its own ListView and binding the
 * screen to it. setPreferenceScreen and onCreateView may come in either order, because each one
 * binds if the other has already run.
 */
package com.lorvebex.gpsodometer;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A page whose view is the list of the preference screen last given to setPreferenceScreen.
 * Its preferences are stored in the default shared preferences.
 */
public class BasePreferenceFragment extends Fragment {
	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private ListView listView;

	public final PreferenceManager getPreferenceManager() {
		if (preferenceManager == null) {
			// Created lazily on first use and then reused, so every caller gets the same manager
			// instance.
			preferenceManager = new PreferenceManager(getActivity(), 100);
		}
		return preferenceManager;
	}

	public final void setPreferenceScreen(PreferenceScreen screen) {
		preferenceScreen = screen;
		if (listView != null) {
			screen.bind(listView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		// The list gets the standard android.R.id.list id, so lookups by that id find it.
		listView.setId(android.R.id.list);
		if (preferenceScreen != null) {
			preferenceScreen.bind(listView);
		}
		return listView;
	}
}
