// Stand-in for the support library's FragmentPagerAdapter (android.support.v4.app.FragmentPagerAdapter):
// the page list that android.support.v4.view.ViewPager shows.
package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Unlike the support class, this adapter does not extend PagerAdapter.
 */
public abstract class FragmentPagerAdapter {

	/**
	 * Takes the activity's fragment manager, as the support adapter does. The stand-in ViewPager
	 * adds the pages through its own activity's manager, so it is not kept here.
	 */
	public FragmentPagerAdapter(FragmentManager fragmentManager) {
	}

	/**
	 * The fragment of the page at the given position.
	 */
	public abstract Fragment getItem(int position);

	/**
	 * The number of pages.
	 */
	public abstract int getCount();
}
