/*
 * Displays a GPS odometer page: trip distance, a second distance or rate line, displacement,
 * speed, elapsed time, coordinates and fix accuracy, all read from the app's trip store and shared
 * preferences. onCreateView inflates the layout, registers for preference changes and wires the
 * views in initViews. onResume starts a RelockTimerThread with uiHandler, then runs updateLayout,
 * which sets panel weights and box heights, then the text updaters, and last updateDistanceText,
 * which fits font sizes to those heights and so must follow updateLayout. A locked flag gates
 * clearing and pausing a trip; unlocking reveals four expander buttons that flip display
 * preferences, and updateCoordsAndAccuracy relocks once 7 seconds pass after unlockTime.
 */
package com.lorvebex.gpsodometer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

public class OdometerFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener{
  private View rootView;
  /**
   * Set in onCreateView from the activity's application; every update method reads prefs,
   * tripStore and translate through it, so none can run before onCreateView.
   */
  MyApp app;
  /**
   * Starts true, so preference changes are ignored until onResume() runs.
   */
  private boolean paused = true;
  /**
   * Receives this fragment in both constructor arguments; onSharedPreferenceChanged posts its
   * "makeUI" message here.
   */
  Handler uiHandler = new OdometerUiHandler(this, this);
  /**
   * Created and started in onResume only when null, and stopped and cleared in onPause, so each
   * resume gets a fresh thread.
   */
  private RelockTimerThread refreshThread;
  /**
   * While true, the expanders stay hidden, clearing is refused and a trip of 2000 ms or more
   * cannot be paused or resumed.
   */
  boolean locked = true;
  /**
   * Milliseconds when the page was last unlocked; each expander click adds 2000, which pushes back
   * the 7 second relock in updateCoordsAndAccuracy.
   */
  long unlockTime = 0;

  
  // Views and UI elements
  private TextView latText;
  private TextView lngText;
  private ImageButton clearButton;
  ImageButton lockButton;

  
 
  private ImageButton toggleButton; // the start/stop button
  private TextView dist1Text;  // trip distance
  private TextView dist2Text; // second distance line, or the rate in mode 3
  private TextView accuracyText;
  private TextView timeSinceSignalText;
  
  private TextView displacement1Text;  // displacement label
  private TextView displacement2Text;  // displacement value
  private TextView avgSpeed1Text;    // speed label
  private TextView avgSpeed2Text;    // speed value

  private TextView elapsedTimeText; // elapsed time this trip
  ImageButton expander1Button; // show/hide coords
  Button expander2Button; // cycles distTextMode 0..3
  ImageButton expander3Button; // average/actual speed
  ImageButton expander4Button; // show/hide displacement
  

  /**
   * Mirrors the last value passed to setUserVisibleHint.
   */
  boolean userVisible = false; // page is visible to the user
  int baseTextSize = 1;
  int dist1TextSize = 1; // box height for the distance label
  int dist2TextSize = 1; // box height for the distance values
  /**
   * Pixel sizes computed in updateLayout; updateDistanceText uses screenWidth as the fitting
   * width, so it depends on updateLayout having run.
   */
  int screenWidth = 1;
  int screenHeight = 1;
  int speed1TextSize = 1; // box height for the speed/displacement labels
  int speed2TextSize = 1; // box height for the speed/displacement values


  

  /**
   * Fits font sizes for the distance and speed panels using the box heights stored by
   * updateLayout, measuring whatever text the views hold now, so the text updaters must run first.
   * Both distance lines always get one shared size, the smaller of the fits for the visible lines.
   */
  final void updateDistanceText()  {
 	 	TextView distance0Text = (TextView) rootView.findViewById(R.id.textDist0);
 	 	String str0 = app.translate("s_distance_traveled");
     
     // distance traveled text
 	 	distance0Text.setText(str0);
	    Typeface distance0Tf = distance0Text.getTypeface();
     // The label is fitted across the full width into a box dist1TextSize high.
     distance0Text.setTextSize(Utils.fitFontSizeWithTypeface(getActivity(), str0, distance0Tf, screenWidth, dist1TextSize, 0.67f, 0.65f, 0.5f));

     // distance traveled
     String str1 = dist1Text.getText().toString();
     Typeface tf1 = dist1Text.getTypeface();
     float fitTargetCoeff1 = 0.934015f;
     float fitTargetCoeff2 = 0.9340155f;
     
     int distMode = app.prefs.getInt("distTextMode", 1);
     // 500 is a start value for the Math.min below. Mode 1 fits only the first line, mode 2 starts
     // from 500 and takes the second line's fit, and modes 0 and 3 fit both lines and keep the
     // smaller.
     float minSize = 500f;
     if (distMode != 2) {
       minSize = Utils.fitFontSizeWithTypeface(getActivity(), str1, tf1, screenWidth, dist2TextSize, fitTargetCoeff1, 0.65f,0.5f);
     }
     
     if (distMode != 1) { // second line is shown, fit it too
       String temp = dist2Text.getText().toString();
       Typeface tempTf = dist2Text.getTypeface();
       float tempMinSize = Utils.fitFontSizeWithTypeface(getActivity(), temp, tempTf, screenWidth, dist2TextSize, fitTargetCoeff2, 0.65f,0.5f);
       minSize = Math.min(minSize, tempMinSize);
     }
     // dist2Text gets the size even while GONE, so the two lines match as soon as the mode
     // changes.
     dist1Text.setTextSize(minSize);
     dist2Text.setTextSize(minSize);
     
     // debug sizes
     if (app.debugLogEnabled) {
         // With debug logging on, the fitted size is replaced by scaled sizes, 4.3 times for the
         // first line and 1.69 times for the second.
         dist1Text.setTextSize(minSize * 4.3f);
         dist2Text.setTextSize(minSize * 1.69f);

     }
     
     // amt of displ and avg speed
     displacement1Text.setText(app.translate("s_displacement"));
     // A speedMode other than "average" or "actual" leaves the label text as it was.
     String speedMode = app.prefs.getString("speedMode", "average");
     if (speedMode.equals("average")) {
       avgSpeed1Text.setText(app.translate("s_average_speed"));
     } else if (speedMode.equals("actual")) {
       avgSpeed1Text.setText(app.translate("s_actual_speed"));
     }
     
     
     
     // Hidden displacement means the speed value and elapsed time get the full screen width
     // instead of a share of it.
     if (app.prefs.getBoolean("displacementIsHidden", false)) {
       // autosize avg speed and elapsed time to the full width
       
       // speeds
       Typeface avgSpeed1Tf = avgSpeed1Text.getTypeface();
       // Fitted against the "s_average_speed" string whatever the current mode, so switching
       // between average and actual does not change the label size.
       float avgSpeed1Min = Utils.fitFontSizeWithTypeface(getActivity(), app.translate("s_average_speed"), avgSpeed1Tf, screenWidth, speed1TextSize, 0.85f, 0.65f, 0.5f);
       avgSpeed1Text.setTextSize(avgSpeed1Min);
       
       // autosize for avgSpeed2Text
       String speed2Str = avgSpeed2Text.getText().toString();
       Typeface speed2Tf = avgSpeed2Text.getTypeface();
       float min2Avgspeed2Size = Utils.fitFontSizeWithTypeface(getActivity(), speed2Str, speed2Tf, screenWidth, speed2TextSize, 0.9f, 0.65f, 0.5f);
       
       // autosize for elapsedTimeText
       String temp2Str = elapsedTimeText.getText().toString();
       Typeface temp2Tf = elapsedTimeText.getTypeface();
       float min1Elapsedsize =  Utils.fitFontSizeWithTypeface(getActivity(), temp2Str, temp2Tf, screenWidth, speed2TextSize, 0.93f, 0.65f, 0.5f);
       
       // Speed value and elapsed time share the smaller of their two fits.
       float compositeMin = Math.min(min2Avgspeed2Size, min1Elapsedsize);
       avgSpeed2Text.setTextSize(compositeMin);
       elapsedTimeText.setTextSize(compositeMin);
      

     } else {
       // autosize labels
       Typeface displacement1Tf = displacement1Text.getTypeface();
       // Each half of the bar gets 0.46666667 of the width, e.g. 1080 px gives 504 px. Both labels
       // are fitted against the average-speed string and share one size.
       float displacementMin = Utils.fitFontSizeWithTypeface(getActivity(), app.translate("s_average_speed"), displacement1Tf, (int)((float)screenWidth*0.46666667f), speed1TextSize, 0.85f, 0.65f, 0.5f);
       displacement1Text.setTextSize(displacementMin);
       avgSpeed1Text.setTextSize(displacementMin);
       
       // values
       String displ2Str = displacement2Text.getText().toString();
       Typeface displ2Tf = displacement2Text.getTypeface();
       float min2DisplSize = Utils.fitFontSizeWithTypeface(getActivity(), displ2Str, displ2Tf, (int)((float)screenWidth*0.46666667f), speed2TextSize, 0.9f, 0.65f, 0.5f);
       
       String avsp2Str = avgSpeed2Text.getText().toString();
       Typeface avsp2Tf = avgSpeed2Text.getTypeface();
       float min2AvspeedSize = Utils.fitFontSizeWithTypeface(getActivity(), avsp2Str, avsp2Tf, (int)((float)screenWidth*0.46666667f), speed2TextSize, 0.9f, 0.65f, 0.5f);

       // Displacement and speed values share the smaller fit, so the two columns stay the same
       // size.
       float compositeMin = Math.min(min2DisplSize, min2AvspeedSize);
       displacement2Text.setTextSize(compositeMin);
       avgSpeed2Text.setTextSize(compositeMin);
       
       // elapsed time
       String elapsedTimeStr = elapsedTimeText.getText().toString();
       // The time is refitted only when it is longer than two characters and its last character is
       // not '1'; e.g. "00:12:41" keeps the size from the previous call.
       if (elapsedTimeStr.length() > 2 && elapsedTimeStr.charAt(elapsedTimeStr.length() - 1) != '1') { // dont get smaller when changing last digit
         Typeface elapsedTimeTf = elapsedTimeText.getTypeface();
         // Width here is 0.73333335 of the screen, e.g. 1080 px gives 792 px.
         float min1TimeSize = Utils.fitFontSizeWithTypeface(getActivity(), elapsedTimeStr, elapsedTimeTf, (int)((float)screenWidth * 0.73333335f), speed2TextSize, 0.9f, 0.53f, 1.0f);
         elapsedTimeText.setTextSize(min1TimeSize);
       }
       
     }
     
     
  }

  /**
   * Looks up and caches every view from rootView, so it must run after inflation. This fragment is
   * the click listener for the clear, lock and toggle buttons and the four expanders, and onClick
   * tells them apart by identity. The lock icon and hidden expanders match the initial locked ==
   * true. It ends by filling the distance texts.
   */
  public final void initViews()  {
    latText = (TextView) rootView.findViewById(R.id.textLat);
    lngText = (TextView) rootView.findViewById(R.id.textLng);
    clearButton = (ImageButton) rootView.findViewById(R.id.odoClearButton);
    clearButton.setOnClickListener(this);
    
    lockButton = (ImageButton) rootView.findViewById(R.id.odoLockButton);
    lockButton.setOnClickListener(this);
    lockButton.setImageResource(R.drawable.locked_small);

    toggleButton = (ImageButton) rootView.findViewById(R.id.odoToggleButton);
    toggleButton.setOnClickListener(this);
    
    dist1Text = (TextView) rootView.findViewById(R.id.textDist1);
    dist2Text = (TextView) rootView.findViewById(R.id.textDist2);
    accuracyText = (TextView) rootView.findViewById(R.id.textAcc);
    timeSinceSignalText = (TextView) rootView.findViewById(R.id.textTimeSinceLastSig);
    avgSpeed1Text = (TextView) rootView.findViewById(R.id.textAvgSpeed1);
    displacement1Text = (TextView) rootView.findViewById(R.id.textDisplacement1);

    // Padding is removed from the displacement and speed texts, so their text is not inset within
    // their boxes.
    displacement1Text.setPadding(0,0,0,0);
    displacement2Text = (TextView) rootView.findViewById(R.id.textDisplacement2);
    displacement2Text.setPadding(0,0,0,0);
    avgSpeed2Text = (TextView) rootView.findViewById(R.id.textAvgSpeed2);
    avgSpeed2Text.setPadding(0,0,0,0);

    elapsedTimeText = (TextView) rootView.findViewById(R.id.textElaspedTime);
    expander1Button = (ImageButton) rootView.findViewById(R.id.odo_expander1);
    expander1Button.setOnClickListener(this);
    expander2Button = (Button) rootView.findViewById(R.id.odo_expander2);
    expander2Button.setOnClickListener(this);
    expander3Button = (ImageButton) rootView.findViewById(R.id.odo_expander3);
    expander3Button.setOnClickListener(this);
    expander4Button = (ImageButton) rootView.findViewById(R.id.odo_expander4);
    expander4Button.setOnClickListener(this);
    
    expander1Button.setVisibility(View.GONE);
    expander2Button.setVisibility(View.GONE);
    expander3Button.setVisibility(View.GONE);
    expander4Button.setVisibility(View.GONE);
    
    expander2Button.setTextColor(Color.WHITE);
    
    this.updateTrackInfo();

  }

  
  /**
   * Sets the top panels' weights from the preferences and derives pixel box heights for every text
   * line from the screen size. Example: coords hidden (20), distTextMode 1 (50) and the speed bar
   * (60) give a total of 130. With screenHeight 1000 the distance bar is 384.6 px, so
   * dist1TextSize is 115 and dist2TextSize is 269. The speed bar is 461.5 px, giving 92 and 184.
   */
  public final void updateLayout() {
    
    // Only locked re-hides the expanders; while unlocked their visibility is left as it is.
    if (locked) {
      // restore GONE visibility
      expander1Button.setVisibility(View.GONE);
      expander2Button.setVisibility(View.GONE);
      expander3Button.setVisibility(View.GONE);
      expander4Button.setVisibility(View.GONE);
    }
    

    // show coords? 1st button
    int p1Weight;
    float newWeightSum;
    // The coordinate panel weighs 20 when hidden and 40 when visible; newWeightSum starts from
    // that value.
    if (app.prefs.getBoolean("coordsAreVisible", false) == false) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)((RelativeLayout)rootView.findViewById(R.id.odolltop1)).getLayoutParams();
      layoutParams.weight = (float) 20.0;
      ((RelativeLayout) rootView.findViewById(R.id.odolltop1)).setLayoutParams(layoutParams);
      latText.setVisibility(View.GONE);
      lngText.setVisibility(View.GONE);
      p1Weight = 20;
      newWeightSum = 20;
    } else {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)((RelativeLayout)rootView.findViewById(R.id.odolltop1)).getLayoutParams();
      layoutParams.weight = (float) 40.0;
      ((RelativeLayout) rootView.findViewById(R.id.odolltop1)).setLayoutParams(layoutParams);
      latText.setVisibility(View.VISIBLE);
      lngText.setVisibility(View.VISIBLE);
      p1Weight = 40;
      newWeightSum = 40;
    } 
    
    if (app.prefs.getBoolean("displacementIsHidden", false)) {
      ((LinearLayout)rootView.findViewById(R.id.displacementLL)).setVisibility(View.GONE);
    } else {
      ((LinearLayout)rootView.findViewById(R.id.displacementLL)).setVisibility(View.VISIBLE);
    }
    

    LinearLayout.LayoutParams layoutParams;
    
    // 0 and 3 show both distance lines, 1 only the first, 2 only the second
    int bigWeight = 0;
    // A stored mode outside 0..3 matches no branch, so bigWeight stays 0 and both distance box
    // heights come out 0.
    if (app.prefs.getInt("distTextMode", 1) == 0) {
      layoutParams = (LinearLayout.LayoutParams)((RelativeLayout)rootView.findViewById(R.id.odolltop2)).getLayoutParams();
      layoutParams.weight = (float) 60.0;
      ((RelativeLayout) rootView.findViewById(R.id.odolltop2)).setLayoutParams(layoutParams);
      dist1Text.setVisibility(View.VISIBLE);
      dist2Text.setVisibility(View.VISIBLE);
      expander2Button.setText("0");
      newWeightSum += 60;
      bigWeight = 60;
    } else if (app.prefs.getInt("distTextMode", 1) == 1) {
      layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout)rootView.findViewById(R.id.odolltop2)).getLayoutParams();
      layoutParams.weight = (float) 50.0;
      ((RelativeLayout) rootView.findViewById(R.id.odolltop2)).setLayoutParams(layoutParams);

      dist1Text.setVisibility(View.VISIBLE);
      dist2Text.setVisibility(View.GONE);
      expander2Button.setText("1");
      newWeightSum += 50;
      bigWeight = 50;
    } else if (app.prefs.getInt("distTextMode", 1) == 2) {
      layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout)rootView.findViewById(R.id.odolltop2)).getLayoutParams();
      layoutParams.weight = (float) 50.0;
      ((RelativeLayout) rootView.findViewById(R.id.odolltop2)).setLayoutParams(layoutParams);
      dist1Text.setVisibility(View.GONE);
      dist2Text.setVisibility(View.VISIBLE);
      expander2Button.setText("2");
      newWeightSum += 50;
      bigWeight = 50;
    } else if (app.prefs.getInt("distTextMode", 1) == 3) {
      // show 1&2
      layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout)rootView.findViewById(R.id.odolltop2)).getLayoutParams();
      layoutParams.weight = (float) 60.0;
      ((RelativeLayout) rootView.findViewById(R.id.odolltop2)).setLayoutParams(layoutParams);
      dist1Text.setVisibility(View.VISIBLE);
      dist2Text.setVisibility(View.VISIBLE);
      expander2Button.setText("3");
      newWeightSum += 60;
      bigWeight = 60;
    }
      
      // the speed/displacement bar weighs 60
      float totalWeight = 60 + newWeightSum;
      
      int densityDpi = getResources().getDisplayMetrics().densityDpi;
      this.screenWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
      // Subtracts 132 dp converted to pixels by densityDpi / 160; at 480 dpi that is 396 px.
      this.screenHeight = (int) ((float)this.getActivity().getWindowManager().getDefaultDisplay().getHeight()-132*((float)densityDpi/DisplayMetrics.DENSITY_DEFAULT));
      int orientation = getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // In landscape the width loses 138 dp (414 px at 480 dpi) and the full height is kept.
        screenWidth = (int) ((float)this.getActivity().getWindowManager().getDefaultDisplay().getWidth()-138*((float)densityDpi/DisplayMetrics.DENSITY_DEFAULT)) ;
        screenHeight = 
        (int) ((float)this.getActivity().getWindowManager().getDefaultDisplay().getHeight()-0*((float)densityDpi/DisplayMetrics.DENSITY_DEFAULT));
       }
      
      // leave room for the ad bar in the non-paid version
      if (app.prefs.getBoolean("isPaidVersion", false) == false) {
        float adBarHeight = 54*((float)densityDpi/DisplayMetrics.DENSITY_DEFAULT);
        screenHeight = (int) ((float) screenHeight - adBarHeight);
      }
      
      int distMode = app.prefs.getInt("distTextMode", 1);
      // The distance bar's share of the usable height: bigWeight over the total weight.
      float bigBarHeight = bigWeight * screenHeight / totalWeight;
      if (distMode == 0 || distMode == 3) {
        // two heights
        this.dist1TextSize = (int) (0.1764706f * bigBarHeight);
        this.dist2TextSize = (int) (0.4117647f * bigBarHeight);
      } else {
        this.dist1TextSize = (int) (0.3f * bigBarHeight);
        this.dist2TextSize = (int) (bigBarHeight * 0.7f);
      }
      
      
      // autosize first one
      TextView distance0Text = (TextView) rootView.findViewById(R.id.textDist0);
      String str = app.translate("s_distance_traveled");
      distance0Text.setText(str);
      // This first fit ignores the typeface; updateDistanceText refits the same label with its
      // typeface.
      distance0Text.setTextSize(Utils.fitFontSizeToBox(getActivity(), str, screenWidth, dist1TextSize, 0.67f, 0.65f));
      
      displacement1Text.setText(app.translate("s_displacement"));
      String speedMode = app.prefs.getString("speedMode", "average");
      if (speedMode.equals("average")) {
        avgSpeed1Text.setText(app.translate("s_average_speed"));
      } else if (speedMode.equals("actual")) {
        avgSpeed1Text.setText(app.translate("s_actual_speed"));
      }
      
      float speedBarHeight = screenHeight * 60 / totalWeight;
      this.speed1TextSize = (int) (0.2f * speedBarHeight);
      this.speed2TextSize = (int) (speedBarHeight * 0.4f);
      
      float coordBarHeight = screenHeight * p1Weight / totalWeight;
      // The box is half the coordinate bar when coordinates are hidden and a quarter when they are
      // shown. All four lines are fitted against one sample string (time-since-signal plus " :
      // 10") so they share one size.
      int coordBoxHeight = !app.prefs.getBoolean("coordsAreVisible", false) ? (int) (coordBarHeight * 0.5f) : (int) (0.25f * coordBarHeight);
      float coordTextSize = Utils.fitFontSizeToBox(getActivity(), app.translate("s_time_since_signal_received") + " : 10", screenWidth, coordBoxHeight, 0.81f,
          0.69f);
      latText.setTextSize(coordTextSize);
      lngText.setTextSize(coordTextSize);
      ((TextView) rootView.findViewById(R.id.textAcc)).setTextSize(coordTextSize);
      ((TextView) rootView.findViewById(R.id.textTimeSinceLastSig)).setTextSize(coordTextSize);
            
      // Set the clear button icon
   		clearButton.setImageResource(R.drawable.ic_menu_close_clear_cancel);
    
    
      // Set the start/stop button icon
      String selectedTrack = app.prefs.getString("selectedTrack", "");
         // The play/pause icon follows the per-track "isTracking" flag kept in smallPrefs under
         // the key selectedTrack + "isTracking".
         if (selectedTrack != "" && app.smallPrefs.getBoolean(selectedTrack + "isTracking", false)) {
           toggleButton.setImageResource(R.drawable.ic_media_pause);
         } else {
           toggleButton.setImageResource(R.drawable.ic_media_play);
         }

         
  }

  

   
   
   // update time since signal received, and accuracy, based on lastFixTime
   public final void updateTimeAndAccuracy() {
     // A lastFixTime of 0 means no fix yet; then only the time text is cleared and the accuracy
     // text is left alone.
     long timeSinceFix = System.currentTimeMillis() - app.tripStore.lastFixTime;
     if (app.tripStore.lastFixTime != 0) {
       // change accuracy color and etc
	     String theme = AppPrefs.getTheme(app);
       // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
       int secondsSinceFix = (int) ((timeSinceFix + 500L) / 1000L);
       
       // Red ramps over 20 seconds: 10 s gives 127 and 20 s or more gives 255.
       int redLevel = Math.min((int) ((float)secondsSinceFix * 255.0f / 20.0f), 255);
       if (timeSinceSignalText != null) {
         // The dark theme fades from white to red; the light theme overrides this with black to
         // red.
         timeSinceSignalText.setTextColor(Color.rgb(255, 255 - redLevel, 255 - redLevel));
         if (theme.equals("s_theme_light")) {
           timeSinceSignalText.setTextColor(Color.rgb(redLevel, 0, 0));
         }
         timeSinceSignalText.setText(app.translate("s_time_since_signal_received") + " : " + (secondsSinceFix));
       }
       // Up to 74900 ms, accuracy and time are shown again if hidden. Beyond that the accuracy
       // value becomes "--", and since more than 74 seconds gives redLevel 255, it is drawn in
       // pure red.
       if (timeSinceFix <= 74900L) {
         // unhide
         if (accuracyText.getVisibility() == View.GONE) {
           accuracyText.setVisibility(View.VISIBLE);
           timeSinceSignalText.setVisibility(View.VISIBLE);
         }
       } else {
         // signal is old, show no accuracy value
         String accuracyUnits = AppPrefs.getShortDistanceUnits(app);
         accuracyText.setTextColor(Color.rgb(255, 255 - redLevel, 255 - redLevel));
         // An unknown unit preference leaves the accuracy text unchanged.
         if (accuracyUnits.equals("s_meters")) {
           accuracyText.setText(app.translate("s_accuracy") + " : -- " + app.translate("s_meters"));
         } else if (accuracyUnits.equals("s_yards")) {
           accuracyText.setText(app.translate("s_accuracy") + " : -- " + app.translate("s_yards"));
         } else if (accuracyUnits.equals("s_feet")) {
           accuracyText.setText(app.translate("s_accuracy") + " : -- " + app.translate("s_feet"));
         }
       }
     } else {
       if (timeSinceSignalText != null) {
         timeSinceSignalText.setText("");
       }
     }
   }
   

  
   // update distance traveled texts
   
  public final void updateTrackInfo() {
    
    // An empty selectedTrack is passed straight to the formatters and to getTrack.
    String selectedTrack = app.prefs.getString("selectedTrack", "");
     if (dist1Text != null) {
        dist1Text.setText(Html.fromHtml("<b>" + TrackFormatter.formatLongDistance(app, selectedTrack, null) + "</b>"));
     }
     
     if (displacement2Text != null) {
       // Mode 2 reuses the displacement value slot for the adjusted distance; every other mode
       // shows the start-to-now displacement.
       if (app.prefs.getInt("distTextMode", 1) == 2) {
         displacement2Text.setText(TrackFormatter.formatAdjustedDistance(app, selectedTrack));
       } else {
         float temp = 0.0f;
         // Without a track the displacement stays 0, which is formatted as a zero value in the
         // chosen unit.
         Track track = app.tripStore.getTrack(selectedTrack);
         if (track != null) {
           temp = track.getDisplacement(app);
         }
         String unitStr = AppPrefs.getLongDistanceUnits(app);
         String theStr = "";
         // Displacement is in metres. For example 2500 m is 2500/1000 = 2.5 km, 2500/1609.34 ≈
         // 1.553 miles or 2500/1852 ≈ 1.350 nautical miles, each formatted to 2 decimals. An
         // unknown unit leaves the text empty.
         if (unitStr.equals("s_kilometres")) {
           theStr = Utils.formatDecimal(temp / 1000, 2) + " " + app.translate("s_kilometres");
         } else if (unitStr.equals("s_miles")) {
           theStr = Utils.formatDecimal((double)temp / (double)1609.34, 2) + " " + app.translate("s_miles");
         } else if (unitStr.equals("s_nautical_miles")) {
           theStr = Utils.formatDecimal(temp / 1852, 2) + " " + app.translate("s_nautical_miles");
         }
         displacement2Text.setText(theStr);
       }
     }
     
     if (dist2Text != null) {
       // Mode 3 replaces the short distance with the rate value on the second line.
       if (app.prefs.getInt("distTextMode", 1) == 3) {
        	  dist2Text.setText(Html.fromHtml("<b>"+ TrackFormatter.formatRateValue(app, selectedTrack) + "</b>"));
       } else {
        	  dist2Text.setText(Html.fromHtml("<b>" + TrackFormatter.formatShortDistance(app, selectedTrack) + "</b>"));
       }
        
        // debug: seconds since the last sensor readings
        if (app.debugLogEnabled) {
          StringBuilder sb = new StringBuilder();
          long now = System.currentTimeMillis();
          long accl1Long = (now - app.accelChangeTime1)/1000L;
          String accl1Str = "" + accl1Long;
          if (accl1Long > 10000000l) accl1Str = "\u221e";
          accl1Str = "accl1:" + accl1Str;
          long accl2Long = (now - app.accelChangeTime2)/1000L;
          String accl2Str = "" + accl2Long;
          if (accl2Long > 10000000l) accl2Str = "\u221e";
          accl2Str = "accl2:" + accl2Str;
          long accl3Long = (now - app.accelChangeTime3)/1000L;
          String accl3Str = "" + accl3Long;
          if (accl3Long > 10000000l) accl3Str = "\u221e";
          accl3Str = "accl3:" + accl3Str;
          long accl4Long = (now - app.accelChangeTime4)/1000L;
          String accl4Str = "" + accl4Long;
          if (accl4Long  > 10000000l) accl4Str = "\u221e";
          accl4Str = "accl4:" + accl4Str;
          long mag1Long = (now - app.magChangeTime1)/1000L;
          String mag1Str = "" + mag1Long;
          if (mag1Long > 10000000l) mag1Str = "\u221e";
          mag1Str = "mag1:" + mag1Str;
          long mag2Long = (now - app.magChangeTime2)/1000L;
          String mag2Str = "" + mag2Long;
          if (mag2Long > 10000000l) mag2Str = "\u221e";
          mag2Str = "mag2:" + mag2Str;
          long mag3Long = (now - app.magChangeTime3)/1000L;
          String mag3Str = "" + mag3Long;
          if (mag3Long  > 10000000l) mag3Str = "\u221e";
          mag3Str = "mag3:" + mag3Str;
          long mag4Long = (now - app.magChangeTime4)/1000L;
          String mag4Str = "" + mag4Long;
          if (mag4Long > 10000000l) mag4Str = "\u221e";
          mag4Str = "mag4:" + mag4Str;

          sb.append(accl1Str + " ");
          sb.append(accl2Str + " ");
          sb.append(accl3Str + " ");
          sb.append(accl4Str + "\n");
          sb.append(mag1Str + " ");
          sb.append(mag2Str + " ");
          sb.append(mag3Str + " ");
          sb.append(mag4Str + "\n");
          
          dist2Text.setText(sb.toString());
        }
     }
     
     // Update time since signal received, and accuracy
     updateTimeAndAccuracy();
  }

  

  /**
   * Writes the elapsed time and keeps the play/pause icon in step with the track's tracking flag.
   */
  public final void updateTimeDisplay() {
  	String selectedTrack = app.prefs.getString("selectedTrack", "");

    if (elapsedTimeText != null) {
      // No selected track shows a zero duration instead of calling the formatter.
      if (selectedTrack.equals("")) {
        elapsedTimeText.setText("00:00:00");
      } else {
        elapsedTimeText.setText(TrackFormatter.formatDuration(app, selectedTrack, null));
      }
    }


    if (toggleButton != null) {
      if (selectedTrack != "" && app.smallPrefs.getBoolean(selectedTrack + "isTracking", false)) {
      	toggleButton.setImageResource(R.drawable.ic_media_pause);
      } else {
      	toggleButton.setImageResource(R.drawable.ic_media_play);
      }
     }
  }

  // update the speed bar
  public final void updateSpeedDisplay() {
	String selectedTrack = app.prefs.getString("selectedTrack", "");

    String speedMode = app.prefs.getString("speedMode", "average");
    if (speedMode.equals("average")) {
      avgSpeed1Text.setText(app.translate("s_average_speed"));
      
      // Average speed comes from the selected track; actual speed is formatted without a track
      // argument.
      avgSpeed2Text.setText(TrackFormatter.formatAverageSpeed(app, selectedTrack, null));
    } else if (speedMode.equals("actual")) {
      avgSpeed1Text.setText(app.translate("s_actual_speed"));
      avgSpeed2Text.setText(TrackFormatter.formatSpeed(app));
    }
    
  }

  // lat/lng and accuracy
  public final void updateCoordsAndAccuracy() {
	  // Shows coordinates and accuracy for the last fix, or a warning once the fix is over a
	  // minute old, and relocks the page when the unlock has timed out.
	  String theme = AppPrefs.getTheme(app);
    // With lastFixTime at 0 the difference is the full current time, so the warning branch is
    // taken.
    if (System.currentTimeMillis() - app.tripStore.lastFixTime > 60000) {
      // no location update for a minute, show a warning instead
      accuracyText.setTextColor(Color.rgb(0xff,0x4c,66));
      accuracyText.setText(app.translate("s_no_satellite_signal"));
    } else {
      // This branch reads tripStore.lastLocation, so it relies on that being set whenever
      // lastFixTime is under a minute old.
      accuracyText.setVisibility(View.VISIBLE);
      accuracyText.setTextColor(Color.WHITE);
      if (theme.equals("s_theme_light")) {
        accuracyText.setTextColor(Color.BLACK);
      }
      timeSinceSignalText.setVisibility(View.VISIBLE);
      // A missing format defaults to decimal; an unknown format leaves the latitude and longitude
      // texts unchanged.
      String coordFormat = app.prefs.getString("coordFormat", null);
      if (coordFormat == null) {
        coordFormat = "s_decimal";
      }
      if (coordFormat.equals("s_decimal")) {
        // Uses the default locale with at most 4 fraction digits, e.g. 51.50736 prints as 51.5074.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(4);
        latText.setText(app.translate("s_latitude") + " : " + formatter.format(this.app.tripStore.lastLocation.getLatitude()));
        lngText.setText(app.translate("s_longitude") + " : " + formatter.format(this.app.tripStore.lastLocation.getLongitude()));

      } else if (coordFormat.equals("s_degrees_minutes_seconds")) {
        double lat = this.app.tripStore.lastLocation.getLatitude();
        // Hemisphere is picked by sign, with 0.0 counted as north and east; the signed value is
        // passed to the DMS formatter as is.
        latText.setText(this.app.translate("s_latitude") + " : " + 
            (lat >= 0.0 ? 
                Utils.toDmsString(lat) + this.app.translate("s_north_abr"): 
                Utils.toDmsString(lat) + this.app.translate("s_south_abr")));
        double lng = this.app.tripStore.lastLocation.getLongitude();
        lngText.setText(this.app.translate("s_longitude") + " : " + 
            (lng >= 0.0 ? 
                Utils.toDmsString(lng) + this.app.translate("s_east_abr"): 
                Utils.toDmsString(lng) + this.app.translate("s_west_abr")));
      } else if (coordFormat.equals("s_degrees_minutes")) {
        double lat = this.app.tripStore.lastLocation.getLatitude();
        latText.setText(this.app.translate("s_latitude") + " : " + 
            (lat >= 0.0 ? 
                Utils.toDmString(lat) + this.app.translate("s_north_abr"): 
                Utils.toDmString(lat) + this.app.translate("s_south_abr")));
        double lng = this.app.tripStore.lastLocation.getLongitude();
        lngText.setText(this.app.translate("s_longitude") + " : " + 
            (lng >= 0.0 ? 
                Utils.toDmString(lng) + this.app.translate("s_east_abr"): 
                Utils.toDmString(lng) + this.app.translate("s_west_abr")));
      }
      // Accuracy is truncated to whole metres before colouring and unit conversion.
      int metersAccuracy = (int) this.app.tripStore.lastLocation.getAccuracy();
      // red tint grows with bad accuracy, maxes out at 100 m
      int redLevel = Math.min((int) ((float)metersAccuracy * 255.0f / 100.0f), 255);
      // 50 m gives redLevel 127. 100 m or worse gives full red. The light theme tints from black
      // to red instead.
      accuracyText.setTextColor(Color.rgb(255,255 - redLevel,255 - redLevel));
      if (theme.equals("s_theme_light")) {
        accuracyText.setTextColor(Color.rgb(redLevel,0,0));
      }
      String accuracyUnits = AppPrefs.getShortDistanceUnits(app);
      if (accuracyUnits.equals("s_meters")) {
        accuracyText.setText(app.translate("s_accuracy") + " : " + metersAccuracy  + " " + app.translate("s_meters"));
      } else if (accuracyUnits.equals("s_yards")) {
        // Yards and feet convert the truncated metres, e.g. 40 m gives 43.744 yd or 131.232 ft,
        // formatted with 0 decimals.
        accuracyText.setText(app.translate("s_accuracy") + " : " + Utils.formatDecimal(metersAccuracy * (float)1.0936f, 0) + " " + app.translate("s_yards"));
      } else if (accuracyUnits.equals("s_feet")) {
        accuracyText.setText(app.translate("s_accuracy") + " : " + Utils.formatDecimal(metersAccuracy * (float)3.2808f, 0) + " " + app.translate("s_feet"));
      }

    }
    
    
    // if unlocked and no unlockTime update in the last 7 seconds, relock
    if (!locked) {
    	// The relock is checked only when this method runs, so its timing depends on how often it
    	// is called. For example, an unlock followed by one expander click relocks after about 9
    	// s.
    	long currentTime = System.currentTimeMillis();
    	if (currentTime - unlockTime > 7000) {
			locked = true;

			lockButton.setImageResource(R.drawable.locked_small);
			
		    expander1Button.setVisibility(View.GONE);
		    expander2Button.setVisibility(View.GONE);
		    expander3Button.setVisibility(View.GONE);
		    expander4Button.setVisibility(View.GONE);

			
		}
    }
    
  }

  // builds the view hierarchy from the layout
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // Inflates the layout, binds to the application object, subscribes to preference changes and
    // wires the views.
    Log.v("wtf", this.getClass().getSimpleName() + " onCreateView");
    // Without a parent container nothing is inflated, and app, the views and the listener stay
    // unset.
    if (parent == null) {
      return null;
    } else {
      rootView = (LinearLayout) inflater.inflate(R.layout.gpsodo, parent, false);
      app = (MyApp) getActivity().getApplication();
      app.prefs.registerOnSharedPreferenceChangeListener(this);
      initViews();
    }
    return rootView;
  }
  

  @Override
  public final void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      userVisible = true;
    }  
    else {
      userVisible = false;
    }
  }


  @Override
  public final void onResume() {
    super.onResume();
    paused = false;
    // Only one refresh thread is started. onPause() clears the field so the next onResume() makes a new one.
    if (refreshThread == null) {
      refreshThread = new RelockTimerThread(this, uiHandler);
      refreshThread.start();
    }
    // updateLayout runs before updateDistanceText, which needs the box heights and screenWidth it
    // sets.
    updateLayout();
    updateTrackInfo();
    updateTimeDisplay();
    updateSpeedDisplay();
    updateCoordsAndAccuracy();
    // A failure in font fitting is printed and ignored; the other updates above have already run.
    try {
    	updateDistanceText();
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    paused = true;
    // This expects onResume() to have run first, since refreshThread is dereferenced without a check.
    refreshThread.requestStop();
    refreshThread = null;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onClick(View view) {
    if (view == clearButton) {
      // "Clear Trip" button
      
      if (locked == false) {
        // Clearing works only while unlocked. The no-trip toast does not stop the reset below; if
        // a track exists it is still zeroed.
        String selectedTrack = app.prefs.getString("selectedTrack", "");
        long duration = TrackFormatter.getTrackDuration(app, selectedTrack);
        if (duration == 0) {
          Utils.showCenteredToast(getActivity(), app.translate("s_no_trip_to_clear"));
        }
  
        // reset the trip
        String trackID = selectedTrack;
        // The reset zeroes distance and time, stops tracking and drops the stored locations, then
        // marks the store modified and refreshes the widgets before redrawing.
        Track track = app.tripStore.getTrack(trackID);
        if (track != null) {
          track.setDistance(0.0f);
          track.setTimeElapsed(0L);
          track.setTracking(false);
          track.setStartLoc((GeoPoint) null);
          track.setLastLoc((GeoPoint) null);
          track.setNextToLastLoc(null);
          track.setTimeOfLastTimeIncrement(0L);
          app.tripStore.setModified(true);
          app.refreshWidgets();
        }
        updateTrackInfo();
        updateTimeDisplay();
        updateSpeedDisplay();
        updateCoordsAndAccuracy();
      } else {
        Utils.showCenteredToast(getActivity(), app.translate("s_unlock_it_first"));
      }
    } else if (view == lockButton) {
      // unlock button
      if (locked) {
        // Unlocking stamps unlockTime, which starts the 7 second relock countdown checked in
        // updateCoordsAndAccuracy.
        lockButton.setImageDrawable(getResources().getDrawable(R.drawable.unlocked_small));
        locked = false;
        unlockTime = System.currentTimeMillis();
        expander1Button.setVisibility(View.VISIBLE);
        expander2Button.setVisibility(View.VISIBLE);
        expander3Button.setVisibility(View.VISIBLE);
        expander4Button.setVisibility(View.VISIBLE);
      } else {
       lockButton.setImageDrawable(getResources().getDrawable(R.drawable.locked_small));
       locked = true;
       expander1Button.setVisibility(View.GONE);
       expander2Button.setVisibility(View.GONE);
       expander3Button.setVisibility(View.GONE);
       expander4Button.setVisibility(View.GONE);
      }
      
    } else if (view == toggleButton) { // pause/resume button
      
      String selectedTrack = app.prefs.getString("selectedTrack", "");
      long duration = TrackFormatter.getTrackDuration(app, selectedTrack);
      // Only trips of 2000 ms or more are protected, so a new or barely started trip can be
      // started or stopped while locked.
      if (locked && duration >= 2000) {
    	  // a started trip can only be toggled when unlocked
        Toast.makeText(getActivity(), app.translate("s_unlock_it_first"), Toast.LENGTH_LONG).show();
      } else {
    	  boolean isTracking = app.smallPrefs.getBoolean(selectedTrack + "isTracking", false);
    	  if (!isTracking) {
    		  // With no selected track a new one is created and saved as selected before it is
    		  // resumed.
    		  if (selectedTrack.equals("")) {
    			  // create a track
    			  String trackID = TrackFormatter.createTrack(app);
    			  app.prefs.edit().putString("selectedTrack", trackID).commit();
                  selectedTrack = trackID;
    		  }
          // Start!
          long fixAgeMs = 0;
          long lastLocTime = app.tripStore.lastFixTime;
          fixAgeMs = System.currentTimeMillis() - lastLocTime;
          // Without a location the accuracy is taken as 1000, which is above the default minimum
          // of 50, so the warning is shown. A non-numeric "prefsMinAccuracy" makes Float.valueOf
          // throw NumberFormatException.
          float accuracy = 1000f;
          if (this.app.tripStore.lastLocation != null) {
            accuracy = this.app.tripStore.lastLocation.getAccuracy();
          }
          float minAccuracy = Float.valueOf(this.app.prefs.getString("prefsMinAccuracy", "50"));
          // Warns when the fix is worse than the minimum or older than 5 seconds; the trip is
          // started either way.
          if ((accuracy > minAccuracy) || fixAgeMs > 5000l) {
            // Show pop-up warning dialog
            int timesShown = app.prefs.getInt("timesShownMinAccWarn", 0);
            // The warning is shown at most 18 times in total, counted in preferences across
            // sessions.
            if (timesShown < 18) {
              app.prefs.edit().putInt("timesShownMinAccWarn", timesShown + 1).commit();
              Utils.showAlert("", app.translate("s_warn_min_accuracy"), getActivity());
            }
          }
          toggleButton.setImageResource(R.drawable.ic_media_pause);
          // The icon is switched before the track state changes.
          TrackFormatter.resumeTrack(app, selectedTrack);
        } else {
          // Stop!
          toggleButton.setImageResource(R.drawable.ic_media_play);
          TrackFormatter.pauseTrack(app, selectedTrack);
        }

      }

    } 
    
    else if (view == expander1Button) {
    	// show/hide coords
    	if (app.prefs.getBoolean("coordsAreVisible", false)) {
    		app.prefs.edit().putBoolean("coordsAreVisible", false).commit();
    	} else {
    		app.prefs.edit().putBoolean("coordsAreVisible", true).commit();
    	}

      unlockTime += 2000; // wait 2 more seconds before locking
    	updateLayout();
    	updateDistanceText();
    } else if (view == expander2Button) {
    	// Cycles 0 → 1 → 2 → 3 → 0; any other stored value is left as it is.
    	int distMode = app.prefs.getInt("distTextMode", 1);
    	if (distMode == 0) {
    		app.prefs.edit().putInt("distTextMode", 1).commit();
    	} else
    	if (distMode == 1) {
    		app.prefs.edit().putInt("distTextMode", 2).commit();
    	} else if (distMode == 2) {
    		app.prefs.edit().putInt("distTextMode", 3).commit();
    	} else if (distMode == 3) {
    		app.prefs.edit().putInt("distTextMode", 0).commit();
    	}
      unlockTime += 2000; // wait 2 more seconds before locking

    	
    	// The text is refreshed first because mode 2 and mode 3 change what the lines contain, and
    	// updateDistanceText measures the current text.
    	updateTrackInfo();
    	updateLayout();
    	updateDistanceText();
    	updateDistanceText();
    } else if (view == expander3Button) {
			// Flips between "average" and "actual"; any other stored value is left as it is.
			String speedMode = this.app.prefs.getString("speedMode", "average");
    	if (speedMode.equals("average")) {
    		app.prefs.edit().putString("speedMode", "actual").commit();
    	} else if (speedMode.equals("actual")) {
    		app.prefs.edit().putString("speedMode", "average").commit();
    	}
    	
    	// New label and value text is written before the layout is recomputed and the fonts are
    	// refitted.
    	updateSpeedDisplay();
    	updateLayout();
    	updateDistanceText();
      unlockTime += 2000; // wait 2 more seconds before locking
    } else if (view == expander4Button) {
    	// show/hide the displacement bar
    	if (app.prefs.getBoolean("displacementIsHidden", false)) {
    		app.prefs.edit().putBoolean("displacementIsHidden", false).commit();
    	} else {
    		app.prefs.edit().putBoolean("displacementIsHidden", true).commit();
    	}

    	updateLayout();
    	updateDistanceText();

      unlockTime += 2000; // wait 2 more seconds before locking
    }
    
  }
  

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Changes are ignored while paused. onResume() rebuilds the layout from preferences anyway.
    if (paused) return;
  	// The rebuild is handed to uiHandler as a "makeUI" message instead of running inside the
  	// callback.
  	if (key.equals("isPaidVersion")) {
	    Message m = uiHandler.obtainMessage();
	    m.obj = "makeUI";
	    uiHandler.sendMessage(m);
	  }
  }
  

  
}
