// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity),
// on the framework android.app.Activity and its FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

	/**
	 * Returns the framework FragmentManager, unlike the support library, which returns its own
	 * FragmentManager.
	 */
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}
}
