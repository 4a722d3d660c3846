// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), on the framework
// android.app.Fragment, whose lifecycle calls the pages override.
package android.support.v4.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {

	/**
	 * Makes a fragment from its class name; the class needs a public no-argument constructor.
	 */
	public static Fragment instantiate(Context context, String className) {
		return (Fragment) android.app.Fragment.instantiate(context, className);
	}
}
