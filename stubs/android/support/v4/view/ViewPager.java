// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager), on a framework
// FrameLayout: each page's fragment sits in its own child container and only the current one is
// shown. Pages are switched by calls (the tabs); there is no swiping.
package android.support.v4.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

	/**
	 * Told about page changes.
	 */
	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private FragmentPagerAdapter adapter;
	private OnPageChangeListener listener;
	private int current;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the adapter and adds its pages' fragments, each in a container of its own, with the
	 * activity's fragment manager. A page fragment left in the manager by an earlier pager (the
	 * layout made again, or the activity restored) is replaced.
	 */
	public void setAdapter(FragmentPagerAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		int count = adapter.getCount();
		if (current >= count) {
			current = 0;
		}
		FragmentManager manager = activity().getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Every page is added and kept at once; the support ViewPager keeps only pages within its
		// off-screen limit.
		for (int i = 0; i < count; i++) {
			FrameLayout page = new FrameLayout(getContext());
			page.setId(View.generateViewId());
			page.setVisibility(i == current ? View.VISIBLE : View.GONE);
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			String tag = "ViewPager:page" + i;
			android.app.Fragment old = manager.findFragmentByTag(tag);
			if (old != null && old != adapter.getItem(i)) {
				transaction.remove(old);
			}
			transaction.add(page.getId(), adapter.getItem(i), tag);
		}
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();
		for (int i = 0; i < count; i++) {
			adapter.getItem(i).setUserVisibleHint(i == current);
		}
	}

	/**
	 * The index of the current page.
	 */
	public int getCurrentItem() {
		return current;
	}

	/**
	 * Shows the given page. When the page changes, the old and new pages are told whether they
	 * are visible and the listener is told once.
	 */
	public void setCurrentItem(int item) {
		// An out-of-range item is ignored here, while the support ViewPager clamps it to the first
		// or last page.
		if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
			return;
		}
		int previous = current;
		current = item;
		getChildAt(previous).setVisibility(View.GONE);
		getChildAt(item).setVisibility(View.VISIBLE);
		adapter.getItem(previous).setUserVisibleHint(false);
		adapter.getItem(item).setUserVisibleHint(true);
		if (listener != null) {
			// Only onPageSelected is called; the support ViewPager also reports scrolling and
			// scroll-state changes to the listener.
			listener.onPageSelected(item);
		}
	}

	/**
	 * Sets the listener told about page changes.
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	private Activity activity() {
		Context context = getContext();
		while (!(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}
}
