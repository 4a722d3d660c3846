/*
 * Runs the app's main screen: a TabHost of four icon tabs kept in step with a ViewPager of four
 * fragments, plus a MoPub banner and AppBrain interstitials unless the "isPaidVersion" preference
 * is true. onCreate saves the screen size to preferences and calls initLayout, which builds the
 * tabs and pager and ends with updateUI. The tab and page listeners copy each other's position.
 * Shared-preference changes either rebuild the app's LanguageMap or post an "update" message to a
 * handler. A demo path, runDemo, blocks with sleeps while it seeds sample tracks and posts tab
 * switches through runOnUiThread for each asset locale.
 */
package com.lorvebex.gpsodometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.appbrain.AppBrain;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

public class TabsViewPagerFragmentActivity extends FragmentActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, BannerAdListener {

	/**
	 * Tab strip whose current index is copied into viewPager in onTabChanged, and set from it in
	 * onPageSelected.
	 */
	private TabHost tabHost;
	ViewPager  viewPager;
	TabPagerAdapter pagerAdapter;
	LinearLayout adHolder;
	/**
	 * Time in milliseconds that ad gating compares against: an interstitial is only considered
	 * when more than one minute has passed since it. updateUI sets it to now when no language is
	 * chosen, which holds off interstitials for the next minute.
	 */
	long lastAdShowTime = 0;
	/**
	 * Assigned this in onCreate, after initLayout.
	 */
	FragmentActivity activity;
	/**
	 * Gets "update" messages from onSharedPreferenceChanged and is handed to the exit confirmation
	 * dialog with the action name "pauseAllTripsAndExit".
	 */
	Handler handler = new UiMessageHandler(this, this);
	
	/**
	 * Inflates tab_indicator with the tab widget as parent for layout parameters but attachToRoot
	 * false, because TabHost.addTab attaches the indicator itself.
	 */
	private View createTabIndicator(TabHost tabHost, Drawable icon) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.tab_indicator,
				tabHost.getTabWidget(), false);
		ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.icon);

		iconView.setImageDrawable(icon);
		return tabIndicator;
	}

	/**
	 * Tab content comes from EmptyTabContentFactory, while the visible pages are the ViewPager's
	 * fragments; requireNonNull throws NullPointerException if activity is null.
	 */
	private static void addTab(TabsViewPagerFragmentActivity activity,
			TabHost tabHost, TabHost.TabSpec tabSpec) {
		tabSpec.setContent(new EmptyTabContentFactory(Objects
				.requireNonNull(activity), activity));
		tabHost.addTab(tabSpec);
	}

	// Switches to the given locale, resets the locale-dependent preferences and steps through the screens.
	private void runDemoForLanguage(String nativeLangName, String loc2Char, String loc) {
		MyApp app = (MyApp) getApplication();
		// Polls once a second until a fix exists with accuracy 20 or less; with no such fix the
		// calling thread stays here with no limit.
		while (app.tripStore.lastLocation == null
				|| app.tripStore.lastLocation.getAccuracy() > 20.0F) {
			Log.v("wtf",
					"sleeping rackMan.lastGlobalLocation==null || getApp().trackMan.lastGlobalLocation.getAccuracy() > 20");
			sleep(1000);
		}
		Log.v("wtf", "doit called nativeLangName:" + nativeLangName + " loc2Char:" + loc2Char + " loc:" + loc);
		// English strings are loaded only as the reference for the untranslated-language check
		// below.
		LanguageMap englishStrings = new LanguageMap("english", app);
		sleep(2110);
		// a non-English language whose key strings are still the English ones has no translation
		if (!nativeLangName.equals("english")
				&& app.languageStrings.translate("s_latitude").equals(englishStrings.translate("s_latitude"))
				&& app.languageStrings.translate("s_longitude").equals(englishStrings.translate("s_longitude"))
				&& app.languageStrings.translate("s_meters").equals(englishStrings.translate("s_meters"))
				&& app.languageStrings.translate("s_language").equals(englishStrings.translate("s_language"))) {
			Log.v("wtf", "skipping " + loc2Char);
		} else {
			Locale locale = new Locale(loc);
			// Any locale starting with "en" is replaced by Locale.US.
			if (loc.startsWith("en")) {
				locale = Locale.US;
			}
			Log.v("wtf", "setting locale" + locale.getDisplayName());
			// Both the JVM default and the resources configuration are set so that later string
			// and format lookups use the new locale.
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.locale = locale;
			getBaseContext().getResources()
					.updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
			sleep(210);
			// These keys are removed and committed synchronously, so AppPrefs.initDefaults, called
			// right after, finds them absent.
			Editor editor = app.prefs.edit();
			editor.remove("coordFormat");
			editor.remove("shortDistanceUnits");
			editor.remove("longDistanceUnits");
			editor.remove("prefRefSpeedUnits");
			editor.remove("mapPrefMode");
			editor.remove("prefRefFilterLevel");
			editor.remove("prefRefTheme");
			editor.remove("prefRefTrackOrLocationNameWithoutIncrement");
			editor.remove("prefRefMapType");
			editor.remove("prefRefScreenOrientation");
			editor.remove("prefRefPauseReminderInterval");
			editor.remove("prefsMinAccuracy");
			editor.remove("prefRefWidgetUpdateInterval");
			editor.commit();
			AppPrefs.initDefaults(app);
			app.tripStore.resetTrackNames();
			sleep(800);
			// Starts an ActivityUpdater on its own thread for this locale's run.
			new Thread(new ActivityUpdater(this)).start();
			sleep(130);
			sleep(3340);
			// Tab changes are posted with runOnUiThread because views may only be changed on the
			// UI thread; this method itself sleeps, so it must not run there.
			runOnUiThread(new SelectTab0Task(this));
			sleep(3340);
			// Each commit notifies registered preference listeners. distTextMode goes to 3 with
			// displacement hidden, then back to 1 with displacement shown.
			app.prefs.edit().putInt("distTextMode", 3).commit();
			app.prefs.edit().putBoolean("displacementIsHidden", true).commit();
			sleep(3340);
			app.prefs.edit().putInt("distTextMode", 1).commit();
			app.prefs.edit().putBoolean("displacementIsHidden", false).commit();
			sleep(430);
			runOnUiThread(new SelectTab1Task(this));
			sleep(3540);
			sleep(424);
			runOnUiThread(new SelectTab2Task(this));
			sleep(3840);
			sleep(424);
			runOnUiThread(new SelectTab3Task(this));
			sleep(3340);
			sleep(300);
			if (!(Math.random() < 0.9999999)) {
				sleep(300);
				sleep(1100);
				sleep(400);
			}
		}
	}

	/**
	 * Catches InterruptedException and only prints it, so an interrupt cuts one pause short but
	 * does not stop the demo; the interrupt flag is left cleared.
	 */
	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Creates sample tracks around the current position, then runs the screen walk-through for each asset locale.
	static void runDemo(TabsViewPagerFragmentActivity activity) {
		MyApp app = (MyApp) activity.getApplication();
		while (app.tripStore.lastLocation == null
				|| app.tripStore.lastLocation.getAccuracy() > 20.0F) {
			Log.v("wtf",
					"sleeping rackMan.lastGlobalLocation==null || getApp().trackMan.lastGlobalLocation.getAccuracy() > 20");
			sleep(1000);
		}
		// The current position is read once; every sample track below measures its distance to
		// this point.
		GeoPoint currentPoint = new GeoPoint(app.tripStore.lastLocation.getLatitude(),
				app.tripStore.lastLocation.getLongitude());
		sleep(2610);
		// Existing tracks are cleared first, so the four created below are the only ones.
		app.tripStore.clearTracks();

		String firstName = TrackFormatter.createTrack(app);
		Track firstTrack = app.tripStore.getTrack(firstName);
		GeoPoint firstStart = new GeoPoint(32.25, -81.0);
		firstTrack.setStartLoc(firstStart);
		// Distance is the straight-line distance from the fixed start to the current point times
		// 2.3, and elapsed time is distance × 1000 / 1.044. For example, a distance of 10000 gives
		// an elapsed time of 9578544.
		firstTrack.setDistance(firstStart.distanceTo(currentPoint) * 2.3F);
		firstTrack.setTimeElapsed((long) (firstTrack.getDistance() * 1000.0F / 1.044));
		firstTrack.setLastLoc(new GeoPoint(app.tripStore.lastLocation));
		firstTrack.setTempLoc(new GeoPoint(app.tripStore.lastLocation));

		String secondName = TrackFormatter.createTrack(app);
		// selectedTrack is set to the second track, then to the third, and finally back to the
		// second after all four exist.
		app.prefs.edit().putString("selectedTrack", secondName).commit();
		Track secondTrack = app.tripStore.getTrack(secondName);
		GeoPoint secondStart = new GeoPoint(31.738923, -81.668149);
		secondTrack.setStartLoc(secondStart);
		secondTrack.setDistance(secondStart.distanceTo(currentPoint) * 1.07F);
		// Same pattern as the first track, with 24.5044 as the divisor, so this track's
		// distance-to-time ratio is about 23 times the first's.
		secondTrack.setTimeElapsed((long) (secondTrack.getDistance() * 1000.0F / 24.5044));
		secondTrack.setLastLoc(new GeoPoint(app.tripStore.lastLocation));
		secondTrack.setTempLoc(new GeoPoint(app.tripStore.lastLocation));

		String thirdName = TrackFormatter.createTrack(app);
		app.prefs.edit().putString("selectedTrack", thirdName).commit();
		Track thirdTrack = app.tripStore.getTrack(thirdName);
		GeoPoint thirdStart = new GeoPoint(31.990777, -81.210757);
		thirdTrack.setStartLoc(thirdStart);
		thirdTrack.setDistance(thirdStart.distanceTo(currentPoint) * 3.26F);
		// Divisor 1.99044: a distance of 10000 gives an elapsed time of about 5024015.
		thirdTrack.setTimeElapsed((long) (thirdTrack.getDistance() * 1000.0F / 1.99044));
		thirdTrack.setLastLoc(new GeoPoint(app.tripStore.lastLocation));
		thirdTrack.setTempLoc(new GeoPoint(app.tripStore.lastLocation));

		String fourthName = TrackFormatter.createTrack(app);
		Track fourthTrack = app.tripStore.getTrack(fourthName);
		GeoPoint fourthStart = new GeoPoint(39.033408, -98.816091);
		fourthTrack.setStartLoc(fourthStart);
		fourthTrack.setDistance(fourthStart.distanceTo(currentPoint) * 1.055F);
		// Divisor 9.0544 for the fourth track, whose start lies much farther from the other three.
		fourthTrack.setTimeElapsed((long) (fourthTrack.getDistance() * 1000.0F / 9.0544));
		fourthTrack.setLastLoc(new GeoPoint(app.tripStore.lastLocation));
		fourthTrack.setTempLoc(new GeoPoint(app.tripStore.lastLocation));

		sleep(610);
		app.prefs.edit().putString("selectedTrack", secondName).commit();
		sleep(610);

		// Asset locales are copied into a list and sorted, so the walk-through visits them in a
		// fixed order.
		String[] locales = activity.getAssets().getLocales();
		List<String> localeList = new ArrayList<String>();
		for (String loc : locales) {
			localeList.add(loc);
		}
		Set<String> handledLanguages = new HashSet<String>();
		Collections.sort(localeList);
		for (String loc : localeList) {
			Log.v("wtf", "loc:" + loc);
			// The test passes only locales that start with "en" and end with "US". For example,
			// "en_US" passes, while "en_GB" and "fr_FR" do not.
			if (!loc.equals("zh_HK") && loc.startsWith("en") && (!loc.startsWith("en") || loc.endsWith("US"))) {
				String loc2Char;
				// Derives the language key: "zh_CN" becomes "zh-cn", "zh_TW" becomes "zh-tw",
				// other "zh" locales stay as they are, other long locales keep their first two
				// letters ("en_US" becomes "en"), and two-letter locales are used unchanged.
				if (loc.length() > 2) {
					if (loc.startsWith("zh")) {
						if (loc.equals("zh_CN")) {
							loc2Char = "zh-cn";
						} else {
							loc2Char = loc;
						}
						if (loc2Char.equals("zh_TW")) {
							loc2Char = "zh-tw";
						}
					} else {
						loc2Char = loc.substring(0, 2);
					}
				} else {
					loc2Char = loc;
				}
				// Each language key runs once, even when several locales reduce to the same key.
				if (!handledLanguages.contains(loc2Char)) {
					handledLanguages.add(loc2Char);
					sleep(110);
					String nativeLangName = LanguageMap.languageName(loc2Char);
					Log.w("wtf", "loc:" + loc);
					Log.w("wtf", "loc2Char:" + loc2Char);
					Log.w("wtf", "nativeLangName:" + nativeLangName);
					LanguageMap strings = new LanguageMap(nativeLangName, app);
					// The app-wide strings are replaced before runDemoForLanguage, so its
					// translation check compares this language against English.
					app.languageStrings = strings;
					// A locale whose key resolves to English, but which does not itself start with
					// "en", is skipped.
					if (nativeLangName.equals("english") && !loc.startsWith("en")) {
						continue;
					}
					activity.runDemoForLanguage(nativeLangName, loc2Char, loc);
				}
			}
		}
		String[] languageNames = {"Melayu", "english", "Espa\u00f1ol", "Fran\u00e7ais", "Deutsch", "Nederlands", "Portugu\u00eas",
				"\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "\u7b80\u4f53\u4e2d\u6587", "\u7e41\u9ad4\u4e2d\u6587",
				"dansk", "Eesti", "suomi", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
				"\u05e2\u05d1\u05e8\u05d9\u05ea", "\u0939\u093f\u0902\u0926\u0940", "magyar", "\u010ce\u0161tina",
				"Indonesia", "Italiano", "Polski", "\u65e5\u672c\u8a9e", "\ud55c\uad6d\uc5b4", "Latvie\u0161u",
				"Lietuvi\u0173", "Norsk", "Rom\u00e2n\u0103", "\u0440\u0443\u0441\u0441\u043a\u0438\u0439",
				"sloven\u010dina", "sloven\u0161\u010dina", "Svenska", "\u0e44\u0e17\u0e22", "T\u00fcrk\u00e7e",
				"Vi\u1ec7t Nam", "\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438", "catal\u00e0",
				"\u0641\u0627\u0631\u0633\u06cc", "\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430"};
		Log.e("wtf", "done");
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Registered here and unregistered in onDestroy, so preference callbacks reach this
		// activity only while it exists.
		Log.v("wtf", getClass().getSimpleName() + " onCreate()");
		super.onCreate(arg0);
		((MyApp) getApplication()).prefs.registerOnSharedPreferenceChangeListener(this);
		Window window = this.getWindow();
		// requestFeature must run before setContentView, which initLayout calls; Android throws if
		// a window feature is requested after content is set.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		
		Display display = getWindowManager().getDefaultDisplay();
		
		// The shorter side is stored as "width" and the longer as "height", so the values do not
		// depend on orientation. A 1920×1080 display gives width 1080 and height 1920 either way.
		int height = display.getHeight();
		int width = display.getWidth(); 
		
		Editor edit = ((MyApp) getApplication()).prefs.edit();
		
		edit.putInt("width", Math.min(width, height));
		
		edit.putInt("height", Math.max(width, height));

		edit.commit();
	
		initLayout();
		
		activity=this;
		// The banner is only set up for the unpaid case; R.id.adview exists once initLayout has
		// set the content view.
		if(!((MyApp) getApplication()).prefs.getBoolean("isPaidVersion", false)) {
			adView = (MoPubView) findViewById(R.id.adview);
			adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
			adView.setBannerAdListener(this);
			adView.setLocationAwareness(com.mopub.common.LocationService.LocationAwareness.DISABLED);
			adView.loadAd();
		}
		else {
			if(adView!=null){
				adView.destroy();
			}
		}
		// With accuracyBoost on, an ActivityUpdater thread is started as the activity is created.
		if(((MyApp)getApplication()).accuracyBoost){
			new Thread(new ActivityUpdater(this)).start();
		}
	}
	
	/**
	 * Assigned only in onCreate's unpaid branch; otherwise it stays null, which is why every
	 * destroy call first checks it.
	 */
	private MoPubView adView;
	
    @Override
    protected void onDestroy() {
        // Unregistering stops preference callbacks from reaching a destroyed activity.
        super.onDestroy();
        ((MyApp) getApplication()).prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (adView != null) {
            adView.destroy();
        }
    }

	@Override
	protected void onPause() {
		Log.v("wtf", getClass().getSimpleName() + " onPause");
		super.onPause();
		((MyApp) getApplication()).markBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApp) getApplication()).markForeground();

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// While the GPS provider is disabled, each resume shows a non-cancelable dialog. Its text
		// comes from the current LanguageMap, and its buttons go to LocationSettingsClickListener
		// or CancelDialogClickListener.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TabsViewPagerFragmentActivity.this);
			LanguageMap strings = ((MyApp) getApplication()).languageStrings;
			String enable_gps_string = strings.translate("s_enable_gps_dialog");
			String yes_string = strings.translate("s_yes");
			String s_no = strings.translate("s_no");
			builder.setMessage(enable_gps_string).setCancelable(false)
					.setPositiveButton(yes_string,
							new LocationSettingsClickListener(this))
					.setNegativeButton(s_no, new CancelDialogClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle arg0) {
		// Saves the current tab's tag, for example "Tab2", under the key "tab".
		arg0.putString("tab", tabHost.getCurrentTabTag());
		super.onSaveInstanceState(arg0);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab index and page index match because tabs and fragments are added in the same order.
		// TabHost.setCurrentTab returns without notifying when the index is already current, which
		// ends the back-and-forth between the two listeners.
		int pos = this.tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(pos);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(final int position) {
		this.tabHost.setCurrentTab(position);
	}
	

	@Override
	public void onBackPressed() {
		// While any trip is tracking, a confirmation dialog is shown and back is not passed on.
		// Otherwise an interstitial may be shown before super.onBackPressed runs.
		boolean showExitDialog=((MyApp)getApplication()).tripStore.isAnyTracking();
		if (showExitDialog) {
			String myTitle = ((MyApp)getApplication()).translate("s_exit_confirmation_title");
			String myMessage = ((MyApp)getApplication()).translate("s_exit_confirmation_message");
			Utils.showConfirmDialog(((MyApp)getApplication()), myTitle, myMessage, this ,handler
					, "pauseAllTripsAndExit");		
		}
		else if(System.currentTimeMillis()-lastAdShowTime>DateUtils.MINUTE_IN_MILLIS && Utils.shouldShowAd(((MyApp)getApplication()),"close")){
			((MyApp)getApplication()).prefs.edit().putLong("timeOfAppbrainLastShow", System.currentTimeMillis()).commit();

			AppBrain.getAds().showInterstitial(this);
		}
		if (!showExitDialog) {
			super.onBackPressed();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A language change rebuilds the app-wide LanguageMap from the stored name, or from "none"
		// if the key is absent.
		if (key.equals("prefRefLanguage")) {
			Log.v("wtf",
					"tab act prefschanges called "   + prefs.getString(key, "cc"));
			String defaultLanguageName="none";
			String languageName = ((MyApp) getApplication()).prefs.getString("prefRefLanguage",
					defaultLanguageName );
			
			((MyApp) getApplication()).languageStrings= new LanguageMap(languageName, ((MyApp) getApplication()));
		} else if (key.equals("languageBuildTime")) {
			// Language rebuilds and paid-status changes both post the same "update" message, so
			// the handler, not this callback, does the UI work.
			Message msg = handler.obtainMessage();
			msg.obj="update";
			handler.sendMessage(msg);
		}
		else if (key.equals("isPaidVersion")) {
			Message msg = handler.obtainMessage();
			msg.obj="update";
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Shows the ad holder for unpaid use; for paid use it hides the holder and destroys any
	 * banner.
	 */
	public final void updateUI(){
		Log.v("wtf", getClass().getSimpleName() + " updateUI()");
		if(!((MyApp)getApplication()).prefs.getBoolean("isPaidVersion", false)) {
			LinearLayout adHolderParent = (LinearLayout)findViewById(R.id.adHolderParent);
			adHolderParent.setVisibility(View.VISIBLE);
		}
		else {
			LinearLayout adHolderParent = (LinearLayout)findViewById(R.id.adHolderParent);
			adHolderParent.setVisibility(View.GONE);
			if(adView!=null){
				adView.destroy();
			}
		}
	
		String languageSelected=((MyApp)this.getApplication()).prefs.getString("prefRefLanguage","xx");

		// "xx" means no language has been stored. In that case ads are held off for a minute and,
		// unless accuracyBoost is set, the fourth tab (index 3, the settings fragment) is opened.
		if(languageSelected.equals("xx")){
			lastAdShowTime=System.currentTimeMillis();
			if(!((MyApp)this.getApplication()).accuracyBoost){
				tabHost.setCurrentTab(3);
			}
		}
	}
	
	public final void initLayout(){
		// Keeps the screen on when "prefRefKeepScreenAwake" is true; the flag is only added here,
		// never cleared.
		if (((MyApp) getApplication()).prefs.getBoolean("prefRefKeepScreenAwake",
				false) == true) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	
		// ///////////////////////// orientation
		String prefRefScreenOrientation = AppPrefs.getOrientation(((MyApp)getApplication()));
		// Maps the orientation preference to a requested orientation; any value other than these
		// three leaves the current request unchanged.
		if (prefRefScreenOrientation.equals("s_dynamic")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (prefRefScreenOrientation.equals("s_vertical")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (prefRefScreenOrientation.equals("s_horizontal")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        // The theme is set before setContentView so it applies to the inflated layout. Holo themes
        // are used on Honeycomb and later, and older no-title themes on earlier versions.
        if (AppPrefs.getTheme(((MyApp)getApplication())).equals("s_theme_dark")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setTheme(android.R.style.Theme_Holo_NoActionBar);
            } else {
                this.setTheme(android.R.style.Theme_Black_NoTitleBar);
            }
        }
        else if (AppPrefs.getTheme(((MyApp)getApplication())).equals("s_theme_light")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
            } else {
                setTheme(android.R.style.Theme_Light_NoTitleBar);
            }
        }
		setContentView(R.layout.tabs_viewpager_layout);
		if(!((MyApp)getApplication()).prefs.getBoolean("isPaidVersion", false)) {
			// AppBrain is only initialised for unpaid use, before the "open" interstitial check
			// below.
			AppBrain.init(this);
		}
		if(System.currentTimeMillis()-lastAdShowTime>DateUtils.MINUTE_IN_MILLIS && Utils.shouldShowAd(((MyApp)getApplication()),"open")){
			((MyApp)getApplication()).prefs.edit().putLong("timeOfAppbrainLastShow", System.currentTimeMillis()).commit();
				AppBrain.getAds().showInterstitial(this);
		}
		// setup must run before tabs are added, because the layout's TabHost is not created by
		// TabActivity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();		
		addTab(this, tabHost, tabHost.newTabSpec("Tab1")
				.setIndicator(createTabIndicator(tabHost, this.getResources().getDrawable(     R.drawable.ic_menu_home 	))  		));
		addTab(this, tabHost, tabHost.newTabSpec("Tab2").setIndicator(
				createTabIndicator(tabHost,  this.getResources().getDrawable(	    R.drawable.ic_menu_database)	)));
		addTab(this, tabHost, tabHost.newTabSpec("Tab3").setIndicator(
				createTabIndicator(tabHost, this.getResources().getDrawable(	     R.drawable.ic_menu_help)	)));
		addTab(this, tabHost, tabHost.newTabSpec("Tab4").setIndicator(
				createTabIndicator(tabHost, this.getResources().getDrawable(R.drawable.ic_menu_preferences))));
		tabHost.setOnTabChangedListener(this);

		Configuration config = this.getResources().getConfiguration();
		boolean landscapeMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// In landscape the tab widget is laid out vertically.
		if (landscapeMode) {
			tabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
		}
	
		// Fragment order must match the tab order Tab1 to Tab4 for the position mirroring to line
		// up: odometer, track list, help, settings.
		List<Fragment> fragments = new Vector<Fragment>();
		
		fragments.add(Fragment.instantiate(this, OdometerFragment.class.getName()));
		
		fragments.add(Fragment.instantiate(this, TrackListFragment.class.getName()));
		
		fragments.add(Fragment.instantiate(this, HelpFragment.class.getName()));
		
		fragments.add(Fragment.instantiate(this, SettingsFragment.class.getName()));
		this
				.pagerAdapter = new TabPagerAdapter(
				super.getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.tabviewpager);
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	
		adHolder = (LinearLayout) findViewById(R.id.adHolder);
	
		// updateUI runs last because it needs adHolderParent from the inflated layout and tabHost
		// set up.
		updateUI();
	}	
	/**
	 * The MoPub banner callbacks do nothing, so banner events have no effect on this activity.
	 */
	@Override
	public void onBannerCollapsed(MoPubView banner) {
	 

	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
		 
	}

/*            This happens when we were able to load an ad and bind it to our view.         */
	@Override
	public void onBannerLoaded(MoPubView banner) {
	}

		// This happens when we attempted to load an ad but failed.
		
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	}
/*
	        This happens when this banner has been clicked on / we're about to segue
	        away from the application
	        (for example, start an Activity or open the browser).
	 */
	 
	@Override
	public void onBannerClicked(MoPubView banner) {
	}
	 
}
