/*
 * Backs the view pager with a fixed list: the page position is the list index and the page count
 * is the list size, so the list passed in decides both.
 */
package com.lorvebex.gpsodometer;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the tab pages in tab order: home, trips, help, settings.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		// The list is kept as given, not copied, so later changes to it change the pages served.
		this.fragments = fragments;
	}

	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}
}
