/*
 * Builds the trip edit dialog body from edit_trip and fills it from the stored Track. It keeps two
 * working values, notificationIntervalMeters and customMultiplier. refreshNotificationInterval and
 * refreshCustomFields convert these values into the units the preferences select and write them
 * into the fields. The static onNotificationIntervalEdited and onCustomValueEdited read a field's
 * text back into the working values; for the custom ratio they also rewrite the paired field. The
 * constructor sets both working values before calling the refresh methods, and each refresh
 * recomputes the fitted font sizes from the current text.
 */
package com.lorvebex.gpsodometer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

 /**
  * Dialog body for editing one trip's name, notification interval and custom ratio. Edited numbers
  * are held in notificationIntervalMeters and customMultiplier, stored as metres via the unit factors below.
  */
 public final class TripEditView extends LinearLayout {

	
	 /**
	  * Below zero, the interval display falls back to the trip's own distance;
	  * onNotificationIntervalEdited overwrites this value with parsed input.
	  */
	 double notificationIntervalMeters;
	/**
	 * Source of the preferences, translations and trip store used by every method here.
	 */
	MyApp app;
	/**
	 * Read once at construction; compared with "s_theme_light" to choose field backgrounds and
	 * text colours, including when an error tint is cleared.
	 */
	String theme;
	 /**
	  * Key into app.tripStore, used at construction and again when a negative interval needs the
	  * trip's distance.
	  */
	 String tripId;
	private TextView tripNameTitle;
	EditText tripNameEdit;
	private ImageButton deleteNameButton;
	private TextView notificationTitle;
	private TextView notificationUnitsToggle;
	EditText notificationIntervalEdit;
	private TextView customSetupTitle;
	EditText customValueEdit1;
	EditText customNameEdit1;
	private TextView perLabel1;
	private TextView customUnitsToggle1;
	EditText customValueEdit2;
	EditText customNameEdit2;
	private TextView perLabel2;
	private TextView customUnitsToggle2;
	private Button saveButton;
	private Button cancelButton;
	Dialog dialog;
	 /**
	  * Set from the trip, changed by onCustomValueEdited, and turned back into display values
	  * through TrackFormatter in refreshCustomFields.
	  */
	 double customMultiplier;
	/**
	 * Locale number format capped at three fraction digits, with grouping turned off.
	 */
	NumberFormat numberFormat;
		/**
		 * Screen size from the constructor; every fitted font size is a fraction of these two
		 * values.
		 */
		int width;
		int height;
	long lastTimerTick = 0;
	long lastUpdateTick = 0;


	/**
	 * Note the parameter order: screenHeight comes before screenWidth.
	 */
	public TripEditView(Context context, MyApp app, String tripId, 
			int screenHeight, int screenWidth) {
		super(context);
		
		 Log.v("wtf","w:"+screenWidth+" h:"+screenHeight);
		
		this.app = app;
		this.tripId = tripId;

		this.width = screenWidth;
		this.height = screenHeight;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this view as the root attaches the layout's children to it, so the
		// findViewById calls below resolve against them.
		vi.inflate(R.layout.edit_trip, this);
		
		this.theme = AppPrefs.getTheme(app);

		
		//Number formats
		this.numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);

		 app.prefs.getInt("mts", 5);
		 
		 // tripId must resolve to a stored Track, because its name, suffix and both working values
		 // are read from it here.
		 Track trip = app.tripStore.getTrack(tripId);

		this.tripNameTitle = (TextView) findViewById(R.id.editTripNameTitle);
		this.tripNameTitle.setText(app.translate("s_trip_name"));
		this.tripNameEdit = (EditText) findViewById(R.id.editTripNameEditText);
		this.tripNameEdit.setText( app.tripStore.getTrack(tripId).getName() );
		if(theme.equals("s_theme_light")) tripNameEdit.setBackgroundResource(R.drawable.myshape_light_et);	
		this.deleteNameButton = (ImageButton) findViewById(R.id.editTripImageButtonDeleteName);
		// The clear button and the listeners below all receive this view, so they can reach its
		// fields and working values.
		deleteNameButton.setOnClickListener(new ClearTripNameClickListener(this));
		
		this.notificationTitle = (TextView) findViewById(R.id.editTripNoticicationTitle);
		notificationTitle.setText(app.translate("s_notification_interval"));
		this.notificationUnitsToggle = (TextView) findViewById(R.id.editTripNoticicationToggleUnits);
		notificationUnitsToggle.setOnClickListener(new ToggleNotificationUnitsListener(this));
		this.notificationIntervalEdit = (EditText) findViewById(R.id.editTripNotificationIntervalEditText);
		if(theme.equals("s_theme_light")) notificationIntervalEdit.setBackgroundResource(R.drawable.myshape_light_et);	
		notificationIntervalEdit.addTextChangedListener(new NotificationIntervalWatcher(this));
		
		this.customSetupTitle = (TextView) findViewById(R.id.editTripCustomSetupTitle);
		customSetupTitle.setText(app.translate("s_custom_setup"));
		
		
		this.customValueEdit1 = (EditText) findViewById(R.id.editTripCustomValueEditText1);
		if(theme.equals("s_theme_light")) customValueEdit1.setBackgroundResource(R.drawable.myshape_light_et);	
		customValueEdit1.addTextChangedListener(new ThrottledRefreshWatcher(this));
		this.customNameEdit1= (EditText) findViewById(R.id.editTripCustomNameEditText1);
		// Both suffix fields start from the same custom suffix, because the two rows show one
		// ratio in opposite directions.
		customNameEdit1.setText(trip.getCustomSuffix());
		if(theme.equals("s_theme_light")) customNameEdit1.setBackgroundResource(R.drawable.myshape_light_et);	
		customNameEdit1.addTextChangedListener(new ThrottledMirrorWatcher(this));
		this.perLabel1 = (TextView) findViewById(R.id.editTripPerLabel1);
		perLabel1.setText(app.translate("s_per"));
		this.customUnitsToggle1 = (TextView) findViewById(R.id.editTripCustomUnitsToggle1);
		customUnitsToggle1.setOnClickListener(new ToggleCustomUnitsListener(this));
		
		
		this.customValueEdit2 = (EditText) findViewById(R.id.editTripCustomValueEditText2);
		if(theme.equals("s_theme_light")) customValueEdit2.setBackgroundResource(R.drawable.myshape_light_et);	
		customValueEdit2.addTextChangedListener(new ThrottledInverseRefreshWatcher(this)); //We invert the value and save
		this.customNameEdit2= (EditText) findViewById(R.id.editTripCustomNameEditText2);
		customNameEdit2.setText(trip.getCustomSuffix());
		if(theme.equals("s_theme_light")) customNameEdit2.setBackgroundResource(R.drawable.myshape_light_et);	
		customNameEdit2.addTextChangedListener(new TextMirrorWatcher(this));
		this.perLabel2 = (TextView) findViewById(R.id.editTripPerLabel2);
		perLabel2.setText(app.translate("s_per"));
		this.customUnitsToggle2 = (TextView) findViewById(R.id.editTripCustomUnitsToggle2);
		customUnitsToggle2.setOnClickListener(new UnitsToggleListener(this));
		
		
		this.saveButton = (Button) findViewById(R.id.editTripButtonSave);
		saveButton.setText(app.translate("s_save"));
		saveButton.setOnClickListener(new SaveClickListener(this));
		
		
		this.cancelButton = (Button) findViewById(R.id.editTripButtonCancel);
		cancelButton.setText(app.translate("s_cancel"));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		
		// These must be set before the refresh calls below, which read them to fill the number
		// fields.
		this.notificationIntervalMeters = trip.getNotificationInterval();
		this.customMultiplier = trip.getCustomMultiplier();

		

		int lightColor = Color.argb(244, 244, 244, 244); // #F4F4F4
		int darkColor = Color.argb(244, 11, 11, 11); //#0B0B0B

		// A light theme gets dark text and the other themes get light text; the colours are set in
		// code, so they override any text colour from the layout.
		if (AppPrefs.getTheme(app).equals("s_theme_light")) {
			tripNameEdit.setTextColor(darkColor);
			notificationIntervalEdit.setTextColor(darkColor);
			customValueEdit1.setTextColor(darkColor);
			customNameEdit1.setTextColor(darkColor);
			customValueEdit2.setTextColor(darkColor);
			customNameEdit2.setTextColor(darkColor);
			saveButton.setTextColor(darkColor);
			cancelButton.setTextColor(darkColor);

		} else {
			tripNameEdit.setTextColor(lightColor);
			notificationIntervalEdit.setTextColor(lightColor);
			customValueEdit1.setTextColor(lightColor);
			customNameEdit1.setTextColor(lightColor);
			customValueEdit2.setTextColor(lightColor);
			customNameEdit2.setTextColor(lightColor);
			saveButton.setTextColor(lightColor);
			cancelButton.setTextColor(lightColor);
		}

		// The refresh runs before font fitting, so the interval field's text is measured in its
		// final form further down.
		refreshNotificationInterval();
		refreshCustomFields();

		/*Calculate largest size of label text to fit area*/
		
		String str = this.tripNameTitle.getText().toString();
		// Starting from a large cap lets Math.min keep the smallest size that fits, so the longest
		// translated title sets one shared size for all three.
		float firstTitleFontSize = 1000f;
		// Each title may use 90% of the width and 6.3% of the height less 8; for example, a height
		// of 1000 leaves 55.
		float fontSize = Utils.fitFontSize(getContext(), str, width*0.9, height*0.063-8,0.85);
		firstTitleFontSize = Math.min(firstTitleFontSize, fontSize);
		

		str =this.notificationTitle.getText().toString();
		 fontSize = Utils.fitFontSize(getContext(), str, width*0.9, height*0.063-8,0.85);
		firstTitleFontSize = Math.min(firstTitleFontSize, fontSize);

		str =this.customSetupTitle.getText().toString();
		 fontSize = Utils.fitFontSize(getContext(), str, width*0.9, height*0.063-8,0.85);
		firstTitleFontSize = Math.min(firstTitleFontSize, fontSize);
		 
		 this.tripNameTitle.setTextSize(firstTitleFontSize);
		 this.notificationTitle.setTextSize(firstTitleFontSize);
		 this.customSetupTitle.setTextSize(firstTitleFontSize);
		 
		 /*Buttons - starting at different size*/
		 str = this.saveButton.getText().toString();
		 // Both button texts are fitted to 45% of the width and 13.15% of the height less 8 (123.5
		 // for a height of 1000), and both buttons take the smaller result so they match.
		 float buttonFontSize = Utils.fitFontSize(getContext(), str, width*0.45, height*0.1315-8,0.7);

		 str = this.cancelButton.getText().toString();
		 fontSize = Utils.fitFontSize(getContext(), str, width*0.45, height*0.1315-8,0.7);
		 buttonFontSize = Math.min(buttonFontSize, fontSize);
		 
		 this.saveButton.setTextSize(buttonFontSize);
		 this.cancelButton.setTextSize(buttonFontSize);
		 
		 /* Notification editors - starting at different size*/
		 str = this.notificationUnitsToggle.getText().toString();
		 // The units toggle and the interval field share the smaller of their fitted sizes.
		 float notificationFontSize = Utils.fitFontSize(getContext(), str, width*0.45, height*0.063-8,0.8);
		 str = this.notificationIntervalEdit.getText().toString();
		 fontSize = Utils.fitFontSize(getContext(), str, width*0.45, height*0.063-8,0.8);
		 notificationFontSize = Math.min(notificationFontSize, fontSize);
		 
		 this.notificationUnitsToggle.setTextSize(notificationFontSize);
		 this.notificationIntervalEdit.setTextSize(notificationFontSize);
		 
	}

	/**
	 * Shows notificationIntervalMeters in the unit chosen by "varShortOrLongDistUnitsNotification", defaulting
	 * to long units. Any other value of that preference changes nothing.
	 */
	final void refreshNotificationInterval(){
		
		// Both unit names are read up front; the short/long preference decides which one applies.
		String shortOrLongDistUnits = app.prefs.getString("varShortOrLongDistUnitsNotification", "s_long_distance_units");
		String longDistUnits = AppPrefs.getLongDistanceUnits(app);
		String shortDistUnits = AppPrefs.getShortDistanceUnits(app);
		
		if(shortOrLongDistUnits.equals("s_long_distance_units")){

			// If the unit name is not recognised, the toggle label keeps its old text.
			if (longDistUnits.equals("s_kilometres"))
				notificationUnitsToggle.setText(app.translate("s_kilometres"));
			else if (longDistUnits.equals("s_miles"))
				notificationUnitsToggle.setText(app.translate("s_miles"));
			else if (longDistUnits.equals("s_nautical_miles"))
				notificationUnitsToggle.setText(app.translate("s_nautical_miles"));

			/* A negative interval falls back to the trip's own distance */
			double interval = notificationIntervalMeters;
			// intervalText stays null until a case decides it; once it is set, the formatting step
			// below is skipped.
			String intervalText = null;
			if (interval < 0.0) {
				Track track = this.app.tripStore.getTrack(tripId);
				// With no stored trip, the field shows "-0" directly.
				if (track == null) intervalText = "-0";
				else interval = track.getDistance();
			}
			if (intervalText == null) {
				// Zero and tiny values print as "0" instead of a formatted fraction.
				if (interval < 1e-17) {
					intervalText = "0";
				} else {
					String units = AppPrefs.getLongDistanceUnits(this.app);
					// Metres are converted to the long unit with four decimals: 2500 m gives 2.5
					// km, or about 1.5534 mi (2500 / 1609.34). An unrecognised unit shows a fixed
					// marker text.
					if (units.equals("s_kilometres")) intervalText = Utils.formatDecimal(interval / 1000.0, 4);
					else if (units.equals("s_miles")) intervalText = Utils.formatDecimal(interval / 1609.34, 4);
					else if (units.equals("s_nautical_miles")) intervalText = Utils.formatDecimal(interval / 1852.0, 4);
					else intervalText = "!-!";
				}
			}
			notificationIntervalEdit.setText(intervalText);
			
			
		} else if(shortOrLongDistUnits.equals("s_short_distance_units")){
			
			if (shortDistUnits.equals("s_meters"))
				notificationUnitsToggle.setText(app.translate("s_meters"));
			else if (shortDistUnits.equals("s_feet"))
				notificationUnitsToggle.setText(app.translate("s_feet"));
			else if (shortDistUnits.equals("s_yards"))
				notificationUnitsToggle.setText(app.translate("s_yards"));

			/* A negative interval falls back to the trip's own distance */
			double interval = notificationIntervalMeters;
			String intervalText = null;
			if (interval < 0.0) {
				Track track = this.app.tripStore.getTrack(tripId);
				if (track == null) intervalText = "-0";
				else interval = track.getDistance();
			}
			if (intervalText == null) {
				if (interval < 1e-17) {
					intervalText = "0";
				} else {
					String units = AppPrefs.getShortDistanceUnits(this.app);
					// Short units show whole numbers: 100 m displays as 100, as about 109 yd
					// (×1.09361) or as 328 ft (×3.28084).
					if (units.equals("s_meters")) intervalText = Utils.formatDecimal(interval, 0);
					else if (units.equals("s_yards")) intervalText = Utils.formatDecimal(interval * 1.09361, 0);
					else if (units.equals("s_feet")) intervalText = Utils.formatDecimal(interval * 3.28084, 0);
					else intervalText = "!-!";
				}
			}
			notificationIntervalEdit.setText(intervalText);
		
		}
		
	}

	/** Validates the notification interval text and stores it converted to metres **/
	static void onNotificationIntervalEdited(TripEditView view, EditText edit) {
		// Non-empty text that does not parse gets a red tint and leaves notificationIntervalMeters unchanged.
		// Empty text clears the tint and also changes nothing.
		String txt = edit.getText().toString();
		Number number = Utils.parseNumber(txt);
		if (txt.length() > 0 && number == null) {
			// Alpha 88 out of 255 gives a light red tint as the error mark.
			edit.setBackgroundColor(Color.argb(88, 233, 3, 3));
		} else {
			// Clearing the colour and then restoring the themed shape drawable undoes an earlier
			// error tint.
			edit.setBackgroundColor(Color.argb(0, 233, 3, 3));
			if (view.theme.equals("s_theme_light")) edit.setBackgroundResource(R.drawable.myshape_light_et);
			else edit.setBackgroundResource(R.drawable.myshape_dark_et);

			if (number != null) {
				String shortOrLongDistUnits = view.app.prefs.getString("varShortOrLongDistUnitsNotification", "s_long_distance_units");
				String longDistUnits = AppPrefs.getLongDistanceUnits(view.app);
				String shortDistUnits = AppPrefs.getShortDistanceUnits(view.app);

				// A unit choice outside the listed ones leaves the stored interval as it was.
				if (shortOrLongDistUnits.equals("s_long_distance_units")) {
					// The typed value is in the displayed unit, so it is multiplied back to
					// metres: 2.5 km gives 2500, and 1 mi gives 1609.34.
					if (longDistUnits.equals("s_kilometres"))
						view.notificationIntervalMeters = number.doubleValue() * 1000.0;
					else if (longDistUnits.equals("s_miles"))
						view.notificationIntervalMeters = number.doubleValue() * 1609.34;
					else if (longDistUnits.equals("s_nautical_miles"))
						view.notificationIntervalMeters = number.doubleValue() * 1852.0;
				} else if (shortOrLongDistUnits.equals("s_short_distance_units")) {
					// Short units divide by the same factors the display multiplies by, so 328 ft
					// gives about 99.97 m.
					if (shortDistUnits.equals("s_meters"))
						view.notificationIntervalMeters = number.doubleValue();
					else if (shortDistUnits.equals("s_feet"))
						view.notificationIntervalMeters = number.doubleValue() / 3.28084;
					else if (shortDistUnits.equals("s_yards"))
						view.notificationIntervalMeters = number.doubleValue() / 1.09361;
				}
			}
		}
	}
	
	/** Shows the custom ratio in the selected units and fits the field font sizes **/
	final void refreshCustomFields() {
		
		// The start and end times only feed the log line at the end.
		long startTime = System.currentTimeMillis();
		
		 // Reads its own preference key, separate from the notification interval's key, so the two
		 // can use different unit scales.
		 String shortOrLongDistUnits = app.prefs.getString("varShortOrLongDistUnitsCustom", "s_long_distance_units");
		 String longDistUnits = AppPrefs.getLongDistanceUnits(app);
		 String shortDistUnits = AppPrefs.getShortDistanceUnits(app);
 

 
		 if(shortOrLongDistUnits.equals("s_long_distance_units")){
			 /** Long distance units **/

			 /*Update labels to selected units first! **/
			if (longDistUnits.equals("s_kilometres")){
				customUnitsToggle1.setText(app.translate("s_kilometres"));
				customUnitsToggle2.setText(app.translate("s_kilometres"));
			}else if (longDistUnits.equals("s_miles")){
				customUnitsToggle1.setText(app.translate("s_miles"));
				customUnitsToggle2.setText(app.translate("s_miles"));
			}else if (longDistUnits.equals("s_nautical_miles")){
				customUnitsToggle1.setText(app.translate("s_nautical_miles"));
				customUnitsToggle2.setText(app.translate("s_nautical_miles"));
			}
	 
			 /*Update number fields to new format */
			NumberFormat numberFormat = NumberFormat.getInstance();
			// Long units show at most three fraction digits and short units six; grouping stays at
			// the locale default, unlike the constructor's format.
			numberFormat.setMaximumFractionDigits(3);
		 
			// TrackFormatter converts the stored multiplier into the value per displayed unit;
			// field 1 shows that value and field 2 shows its reciprocal.
			double metersPerDistanceUnit = TrackFormatter.longDistanceToMetres(app, customMultiplier);
			
			customValueEdit1.setText(numberFormat.format(metersPerDistanceUnit));
		
			// Values at or below 1e-17 show 0 in field 2 instead of dividing by almost nothing;
			// for example, 5 shows as 0.2.
			double distanceUnitMetersRatio = metersPerDistanceUnit > 1e-17 ? 1.0/metersPerDistanceUnit  : 0.0;
			customValueEdit2.setText(numberFormat.format(distanceUnitMetersRatio));
		 
		 
		 } else if(shortOrLongDistUnits.equals("s_short_distance_units")){
			 /** Short distance units **/
			 
			 /*Update labels to selected units first! **/
	 
			 if (shortDistUnits.equals("s_meters")){
					customUnitsToggle1.setText(app.translate("s_meters"));
					customUnitsToggle2.setText(app.translate("s_meters"));
				}else if (shortDistUnits.equals("s_feet")){
					customUnitsToggle1.setText(app.translate("s_feet"));
					customUnitsToggle2.setText(app.translate("s_feet"));
				}else if (shortDistUnits.equals("s_yards")){
					customUnitsToggle1.setText(app.translate("s_yards"));
					customUnitsToggle2.setText(app.translate("s_yards"));
				}
		 
			 /*Update number fields to new format */
			 NumberFormat numberFormat = NumberFormat.getInstance();
			 numberFormat.setMaximumFractionDigits(6);
		 
			// Same pairing as for long units, converted through shortDistanceToMetres.
			double meterPerDistanceUnit = TrackFormatter.shortDistanceToMetres(app, customMultiplier);
			customValueEdit1.setText(numberFormat.format(meterPerDistanceUnit));
			double distanceUnitMeterRatio = meterPerDistanceUnit > 1e-17 ?1.0/meterPerDistanceUnit:0.0;
			customValueEdit2.setText(numberFormat.format(distanceUnitMeterRatio));
		 }
		 
		/* Dynamically update size */
		//First field
		String txt = this.tripNameEdit.getText().toString();
		if(txt.length()<2) txt="aA1g"; //little hack to prevent a tiny font size if we don't have enough chars
		// The name field may use 75% of the width and 7.3% of the height less 8.
		float fontSize = Utils.fitFontSize(getContext(), txt, width*0.75, height*0.073-8,0.7);
		this.tripNameEdit.setTextSize(fontSize);
		
		/*4 boxes in a line, to add extra margin space*/
		txt = this.customValueEdit1.getText().toString();
		if(txt.length()<2) txt="aA1g";
		float titleFontSize = 1000f;
		// Four controls share a row, so each gets 0.89/4 (about 22%) of the width; both value
		// fields then take the smaller fitted size so the rows match.
		fontSize = Utils.fitFontSize(getContext(), txt, width*0.89/4.0, height*0.063-8,0.7);
		titleFontSize = Math.min(titleFontSize, fontSize);
		
		txt = this.customValueEdit2.getText().toString();
		if(txt.length()<2) txt="aA1g";
		fontSize = Utils.fitFontSize(getContext(), txt, width*0.89/4.0, height*0.063-8,0.7);
		titleFontSize = Math.min(titleFontSize, fontSize);
		customValueEdit1.setTextSize(titleFontSize);
		customValueEdit2.setTextSize(titleFontSize);
		
		// The toggles, name fields and per labels are each sized from row 1's text only, and that
		// size is copied to row 2.
		txt = this.customUnitsToggle1.getText().toString();
		if(txt.length()<2) txt="aA1g";
		fontSize = Utils.fitFontSize(getContext(), txt, width*0.89/4.0, height*0.063-8,0.7);
		customUnitsToggle1.setTextSize(fontSize);
		customUnitsToggle2.setTextSize(fontSize);

		txt = this.customNameEdit1.getText().toString();
		if(txt.length()<2) txt="aA1g";
		fontSize = Utils.fitFontSize(getContext(), txt, width*0.89/4.0, height*0.063-8,0.7);
		customNameEdit1.setTextSize(fontSize);
		customNameEdit2.setTextSize(fontSize);
		
		txt = this.perLabel1.getText().toString();
		if(txt.length()<2) txt="aA1g";
		fontSize = Utils.fitFontSize(getContext(), txt, width*0.89/4.0, height*0.063-8,0.7);
		perLabel1.setTextSize(fontSize);
		perLabel2.setTextSize(fontSize); 
		
		
		
		 long endTime = System.currentTimeMillis();
		 Log.v("wtf","time for custom:"+(endTime-startTime));
		
	}

	/** Validates one of the custom value fields, stores the ratio and updates the other (inverse) field **/
	static void onCustomValueEdited(TripEditView view, EditText edit) {
		// Same validation as the interval field. A value from field 2 is inverted first, so either
		// field produces the same customMultiplier.
		String txt = edit.getText().toString();
		Number number = Utils.parseNumber(txt);
		if (txt.length() > 0 && number == null) {
			edit.setBackgroundColor(Color.argb(88, 233, 3, 3));
		} else {
			edit.setBackgroundColor(Color.argb(0, 233, 3, 3));
			if (view.theme.equals("s_theme_light")) edit.setBackgroundResource(R.drawable.myshape_light_et);
			else edit.setBackgroundResource(R.drawable.myshape_dark_et);

			if (number != null) {
				String shortOrLongDistUnits = view.app.prefs.getString("varShortOrLongDistUnitsCustom", "s_long_distance_units");
				String longDistUnits = AppPrefs.getLongDistanceUnits(view.app);
				String shortDistUnits = AppPrefs.getShortDistanceUnits(view.app);

				// The value is in the unit shown beside the field; values of 1e-18 or less in
				// field 2 skip the inversion and are used as typed.
				double value = number.doubleValue();
				// the second field holds the inverted ratio
				if (edit == view.customValueEdit2 && value > 1e-18) value = 1.0 / value;

				// Example: 5 entered per km gives customMultiplier 0.005. Because the value is
				// inverted first, 0.2 in field 2 gives the same result.
				if (shortOrLongDistUnits.equals("s_long_distance_units")) {
					// As with short units, an unrecognised long unit leaves customMultiplier as it
					// was.
					if (longDistUnits.equals("s_kilometres"))
						view.customMultiplier = value / 1000.0;
					else if (longDistUnits.equals("s_miles"))
						view.customMultiplier = value / 1609.34;
					else if (longDistUnits.equals("s_nautical_miles"))
						view.customMultiplier = value / 1852.0;
				} else if (shortOrLongDistUnits.equals("s_short_distance_units")) {
					// An unrecognised unit leaves customMultiplier unchanged.
					if (shortDistUnits.equals("s_meters"))
						view.customMultiplier = value;
					else if (shortDistUnits.equals("s_feet"))
						view.customMultiplier = value * 3.28084;
					else if (shortDistUnits.equals("s_yards"))
						view.customMultiplier = value * 1.09361;
				}

				// Six fraction digits are used for the rewritten partner field, whichever unit
				// scale is active.
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(6);

				// Only the partner field is written, so the field being typed in keeps its text.
				if (shortOrLongDistUnits.equals("s_long_distance_units")) {
					double metersPerDistanceUnit = TrackFormatter.longDistanceToMetres(view.app, view.customMultiplier);
					// An edit in field 1 pushes the reciprocal into field 2, shown as 0 at or
					// below 1e-17; an edit in field 2 pushes the forward value into field 1.
					if (edit == view.customValueEdit1) {
						double ratio = metersPerDistanceUnit > 1e-17 ? 1.0 / metersPerDistanceUnit : 0.0;
						view.customValueEdit2.setText(numberFormat.format(ratio));
					} else if (edit == view.customValueEdit2) {
						view.customValueEdit1.setText(numberFormat.format(metersPerDistanceUnit));
					}
				} else if (shortOrLongDistUnits.equals("s_short_distance_units")) {
					// The same pairing applies to short units, converted through
					// shortDistanceToMetres.
					double meterPerDistanceUnit = TrackFormatter.shortDistanceToMetres(view.app, view.customMultiplier);
					if (edit == view.customValueEdit1) {
						double ratio = meterPerDistanceUnit > 1e-17 ? 1.0 / meterPerDistanceUnit : 0.0;
						view.customValueEdit2.setText(numberFormat.format(ratio));
					} else if (edit == view.customValueEdit2) {
						view.customValueEdit1.setText(numberFormat.format(meterPerDistanceUnit));
					}
				}
			}
		}
	}


	/**
	 * Keeps the hosting dialog in the package-visible dialog field; this class only stores it.
	 */
	public final void setDialog(Dialog editTripDialog) {
		this.dialog = editTripDialog;

	}

}
