// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), on the framework
// android.app.Fragment: its lifecycle calls the short-named hooks the pages override.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

	/**
	 * Makes a fragment from its class name; the class needs a public no-argument constructor.
	 */
	public static Fragment a(Context context, String className) {
		return (Fragment) android.app.Fragment.instantiate(context, className);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container);
	}

	/**
	 * Makes the page's view; container is the view it will be placed in.
	 */
	public View a(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		b(isVisibleToUser);
	}

	/**
	 * Told whether the page is the one shown to the user.
	 */
	public void b(boolean isVisibleToUser) {
	}

	@Override
	public void onResume() {
		super.onResume();
		m();
	}

	/**
	 * Called when the page resumes.
	 */
	public void m() {
	}

	@Override
	public void onPause() {
		super.onPause();
		n();
	}

	/**
	 * Called when the page pauses.
	 */
	public void n() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		q();
	}

	/**
	 * Called when the page's view is torn down.
	 */
	public void q() {
	}

	/**
	 * Whether the page is live: added to its activity and its view made.
	 */
	public boolean e() {
		return isAdded() && getView() != null;
	}
}
