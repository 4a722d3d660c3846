/*
 * Help tab page: inflates the help layout, wires its menu buttons and fills their labels through
 * the app's translate. Most clicks come back to onClick, which tells buttons apart by comparing
 * the view with the stored fields and launches an intent: a store page picked by the mode_market
 * string tag, an email, a share sheet or the location settings screen. The FAQ button has separate
 * listeners that share faqFileNames and lastLongClickTime with this class. A long press on FAQ
 * within 30 seconds before Contact adds a preference dump to the email. initButtons needs
 * rootView, so it runs from onCreateView after inflation.
 */
package com.lorvebex.gpsodometer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment implements TextWatcher, View.OnClickListener, View.OnLongClickListener { 
	private Button deviceSettingsButton;
	private Button faqButton;
	private Button moreAppsButton;
	private Button shareButton;
	private Button contactButton;
	private Button rateButton;
	private Button backupButton;
	private Button importButton;
	
	/**
	 * Set in onCreateView; initButtons and setButtonTexts dereference views found through it.
	 */
	View rootView;

	/**
	 * Raw list of FAQ asset file names, filled and reordered by FaqLanguageClickListener and read
	 * by index in FaqItemClickListener.
	 */
	List faqFileNames = new ArrayList();
	/**
	 * Milliseconds written by LongClickTimestampListener; the initial 0 is far more than 30
	 * seconds in the past, so the contact email gets no dump until a long press happens.
	 */
	long lastLongClickTime = 0;
	
	public HelpFragment() { }
	
	/**
	 * Needs initButtons to have run so the button fields are set. Backup and import get no label
	 * because initButtons hides them.
	 */
	private void setButtonTexts() {
		deviceSettingsButton.setText(getApp().translate("s_device_location_settings"));
		faqButton.setText(getApp().translate("s_frequently_asked_questions"));
		moreAppsButton.setText(getApp().translate("s_more_apps"));
		shareButton.setText(getApp().translate("s_share_app"));
		contactButton.setText(getApp().translate("s_email_developer"));
		rateButton.setText(getApp().translate("s_rate_app"));
	}
	
	/**
	 * Only valid while attached, since getActivity returns null otherwise; the cast needs the
	 * application object to be a MyApp.
	 */
	final MyApp getApp() {
		return ((MyApp) getActivity().getApplication());
	}
	
	
	public void initButtons() {
		deviceSettingsButton = (Button)rootView.findViewById(R.id.menuButtonDeviceLocationSettings);
		deviceSettingsButton.setOnClickListener(this); 
		faqButton = (Button)rootView.findViewById(R.id.menuFAQ);
		// The FAQ button alone does not use this fragment's onClick; its click and long-click go
		// to the dedicated listener classes.
		faqButton.setOnClickListener(new FaqLanguageClickListener(this));
		faqButton.setOnLongClickListener(new LongClickTimestampListener(this));
		moreAppsButton = (Button) rootView.findViewById(R.id.menuButtonMoreApps);
		moreAppsButton.setOnClickListener(this);
		shareButton = (Button) rootView.findViewById(R.id.menuButtonShareApp);
		shareButton.setOnClickListener(this);
		contactButton = (Button) rootView.findViewById(R.id.menuButtonContact);
		contactButton.setOnClickListener(this);
		rateButton = (Button) rootView.findViewById(R.id.menuButtonRate);
		rateButton.setOnClickListener(this);
		// onLongClick below returns false, leaving the press unconsumed, so the platform may still
		// deliver the normal click on release.
		rateButton.setOnLongClickListener(this);
		backupButton = (Button) rootView.findViewById(R.id.menuButtonBackupTrips);
		backupButton.setOnClickListener(this);
		importButton = (Button) rootView.findViewById(R.id.menuButtonImportTrips);
		importButton.setOnClickListener(this);
		
		importButton.setVisibility(View.GONE);
		backupButton.setVisibility(View.GONE);
		
		// marketMode comes from MyApp; for "nook" the share button is hidden.
		if(getApp().marketMode.equals("nook"))
			shareButton.setVisibility(View.GONE);
	
		setButtonTexts();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("wtf", this.getClass().getSimpleName()+" onCreateView");

		// With no container the fragment has nowhere to show its view; returning null is allowed
		// for a fragment without UI.
		if (container == null) {
            return null;
        }

		// The cast needs the root element of the help layout to be a LinearLayout.
		rootView = (LinearLayout) inflater.inflate(R.layout.help, container, false);
		
		initButtons();
		
		return rootView;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override 
	public final void setUserVisibleHint(boolean state) {
		super.setUserVisibleHint(state);
       }
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {	}

	@Override
	public final void onResume() {
		super.onResume();
		// Re-applies translated labels whenever the page resumes.
		setButtonTexts();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}
	
	/**
	 * Dispatches by identity against the stored buttons; any other view falls through all branches
	 * and nothing happens.
	 */
	@Override
	public void onClick(View view) {
		
		if(view == moreAppsButton) {
			// Only the "gplay" and "amazon" tags open something; any other tag leaves this button
			// inert.
			final String tag = getResources().getString(R.string.mode_market);  
			if(tag.equals("gplay")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("market://search?q=pub:Example Developer"));
				startActivity(browserIntent); 
			} else if(tag.equals("amazon")) {
				String url = "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&node=2350149011&field-brandtextbin=ExampleBrand";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				startActivity(browserIntent); 
			}
			
		} else if(view == rateButton) {
			// Stores now plus 29 days in ms: 1000*60*60*24*29 = 2,505,600,000, which is past the
			// int maximum of about 2.147e9, so the L suffix keeps the product in long arithmetic.
			// It is written before the store check, so it happens for every tag.
			getApp().prefs.edit().putLong("timeCanBug", System.currentTimeMillis() + 1000L*60*60*24*29).commit();
			final String tag = getResources().getString(R.string.mode_market); 
	    	if(tag.equals("gplay")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("market://details?id="+getActivity().getPackageName()));
				startActivity(browserIntent);
			} else if(tag.equals("amazon")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(Utils.getAmazonUrl(getActivity())));
				startActivity(browserIntent);
			}
		} else if(view == contactButton) {
			final String tag = getResources().getString(R.string.mode_market); 
			// Any tag other than "nook" or "amazon" keeps "(Gp)". The subject is app name, marker
			// and "v:" plus versionName; if the package lookup fails it ends in just "v:".
			String store = "(Gp)";
			if(tag.equals("nook")) store = "(Nk)";
			else if(tag.equals("amazon")) store = "(Am)"; 
			String version = "v:";
			
			try {
				version = version + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			final String subject = 
					getResources().getString(R.string.app_name_static)+ 
					" "+store+" "+version;
			String bodyText = null; 
			// a long click on the FAQ button within the last 30 seconds adds a dump of the preferences
			if(System.currentTimeMillis() - lastLongClickTime < (30*1000)) {
				bodyText = "warning!  This will send some information to the developer including location information.\n" +
						"This is meant for debugging purposes.\n" +
						Utils.dumpPreferences(getApp().prefs)+"\n" +
						Utils.dumpPreferences(getApp().smallPrefs)+"\n";
			}

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"developer@mail.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			// Without the debug dump the intent carries no body text at all.
			if(bodyText != null)
				i.putExtra(Intent.EXTRA_TEXT   , bodyText);
			// The chooser has an empty title.
			startActivity(Intent.createChooser(i, ""));
			
		} else if(view == shareButton) {
			final String subject = getApp().translate("s_gps_odometer");
			
			final String tag = getResources().getString(R.string.mode_market); 
			// For any other tag the link stays empty, so the shared body is only "\n".
			String optionalAndroidMarketLink = "";
			if(tag.equals("gplay"))
				optionalAndroidMarketLink = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
			if(tag.equals("amazon")) {
				optionalAndroidMarketLink = Utils.getAmazonUrl(getActivity());
			}
			
			String emailBody = optionalAndroidMarketLink +"\n"; 
			Intent sendIntent = new Intent(); 
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
			startActivity(Intent.createChooser(sendIntent, "")); 
			
		} else if(view == deviceSettingsButton) {
			// The catch keeps the app running if no activity handles the location settings action,
			// showing a translated error toast instead.
			try {
		    	Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		    	startActivity(i);
			} catch(Exception e) {
				Utils.showCenteredToast(getActivity(), getApp().translate("s_error"));
			}
			
		}
		
	}

	@Override
	public boolean onLongClick(View v) {
			
		// Returning false leaves the long press unconsumed.
		return false;
	}


}
