/*
 * Opens the app through the launch intent the package manager builds from the manifest, switches
 * to the first tab and prints the text of every visible TextView in the window. It then draws the
 * decor view into a bitmap and saves it as a PNG, which needs the native graphics mode set on the
 * class. Nothing is asserted; a failure shows only as an exception.
 */
package com.lorvebex.gpsodometer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would: Robolectric creates MyApp and takes the manifest's launcher
 * activity to resumed. Prints what the screen shows and writes target/screen.png. Run with
 * `mvn test -Plaunch`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent names the launcher activity class, loaded here so Robolectric can
		// build it with that intent.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper();

		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The number printed is the pager's child view count as it stands after setup.
		System.out.println(launcher.getSimpleName() + " opened with " + ((ViewGroup) activity.findViewById(R.id.tabviewpager)).getChildCount()
				+ " tab pages (home, trips, help, settings) on tab " + tabHost.getCurrentTab());
		System.out.println("Tapping the home tab. The screen shows:");
		tabHost.setCurrentTab(0);
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		print(root);

		// The bitmap takes the size the decor view got from layout, so the setup and idles above
		// must run first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: target/screen.png");
	}

	private static void print(View view) {
		// A hidden or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become spaces so each text takes one output line.
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
