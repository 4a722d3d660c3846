// Stand-in for the support library's page-change listener (android.support.v4.view.bo, that is
// ViewPager.OnPageChangeListener).
package android.support.v4.view;

public interface bo {

	/**
	 * A page was scrolled.
	 */
	void a(int position, float offset);

	/**
	 * The given page became the current one.
	 */
	void a(int position);

	/**
	 * The scroll state changed.
	 */
	void b(int state);
}
