/*
 * Shows the tracks as a list ordered by the listOrder preference, with buttons to add, delete,
 * reorder and edit the selected track, whose key is kept in the selectedTrack preference.
 * buildTrackMaps snapshots the store into trackByKey, indexByKey and trackList. buildTrackList
 * orders that snapshot by listOrder, and showTracks drops nulls, finds the selected row and
 * installs a new TrackAdapter. initViews wires the buttons and posts a TrackListRefresher. It runs
 * again on resume and when the tab becomes visible. An UpdateThread started in onResume and
 * stopped in onPause works with the fragment through an UpdateHandler.
 */
package com.lorvebex.gpsodometer;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackListFragment extends Fragment
                                    implements 
                                        View.OnClickListener, View.OnLongClickListener, 
                                        AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

    MyApp app;
    private ImageButton upButton;
    private ImageButton downButton;
    private ImageButton deleteButton;
    ImageButton addButton;
    private ImageButton editButton;
    ListView listView;

    // selected track key
    private String selectedKey = "";
    /**
     * The row to scroll to. showTracks recomputes it from selectedKey, and it is 0 when the key is
     * not found.
     */
    private int selectedIndex = 0;

    /**
     * The rows handed to TrackAdapter; onItemClick indexes it by list position.
     */
    private Track[] trackArray;

    private View rootView;
    Handler handler;

    /**
     * Random token written by buildTrackList. A call whose token is overwritten before its check
     * returns null.
     */
    private volatile int refreshToken = 0;
    volatile boolean addButtonHighlighted = false;

    /**
     * trackByKey holds the store snapshot by key. indexByKey maps a key to its row and is
     * refreshed by showTracks.
     */
    private Map trackByKey, indexByKey;
    private List trackList;

    /**
     * Background of the selected row; onItemClick sets the previous row back to black.
     */
    private final int selectedColor = Color.rgb(41, 55, 135);
    /**
     * The last first-visible position and visible row count reported by onScroll.
     */
    private int scrollFirst, scrollVisible;
    private UpdateThread loaderThread;
    boolean visible = false;

    /**
     * Set by the edit button and read by EditDialogShower when it runs.
     */
    Dialog editDialog;

    private TrackAdapter adapter;
    {
        // Created at construction, so it exists before onResume hands it to UpdateThread and the
        // delete action hands it to the confirm dialog.
        handler = new UpdateHandler(this, this);
    }

    /**
     * Rebuilds all three caches and trackArray from a copy of the store, in listOrder order. A
     * listed key with no track becomes a null entry in each of them.
     */
    private void buildTrackMaps(){
        
            final String[] ar =
                app.prefs.getString("listOrder", "").split(":--:");
            final List l = new ArrayList();
            for(int i = 0; i < ar.length; i++){
                if(ar[i].startsWith("track")){
                    l.add(ar[i]);
                }
            }

            indexByKey = new HashMap();
            trackByKey = new HashMap();
            trackList   = new ArrayList();

            trackArray = new Track[l.size()];

            final Map map = app.tripStore.copyTracks();

            for(int i = 0; i < l.size(); i++){

                final String trackKey = (String)l.get(i);
                final Track t = (Track)map.get(trackKey);

                trackByKey.put(trackKey, t);
                indexByKey.put(trackKey, i);
                trackList.add(t);
                
                trackArray[i] = t;
            }
    }

    /**
     * Orders the cached trips by the current listOrder. A key missing from trackByKey gives a
     * null entry, which showTracks drops.
     */
    final List buildTrackList() {
        final int t = (int)(Math.random() * Integer.MAX_VALUE / 2);

        final String[] ar =
            app.prefs.getString("listOrder", "").split(":--:");
        final List l = new ArrayList();
        for(int i = 0; i < ar.length; i++){
            if(ar[i].startsWith("track")){
                l.add(ar[i]);
            }
        }
        // Published before the list is built, so a concurrent call that overwrites the token makes
        // this call return null at the check below.
        refreshToken = t;
        final List l2 = new ArrayList(trackList.size());
        for(int i = 0; i < l.size(); i++){
            l2.add(trackByKey.get(l.get(i)));
        }
        // trackList is replaced by a copy only when the listOrder count differs from its size.
        if(trackList.size() != l2.size()){
            trackList = (List) ((ArrayList)l2).clone();
        }

        if(t != refreshToken){
            return null;
        }

        return l2;
    }

    /**
     * The list must be non-null and mutable, because nulls are removed in place. If selectedKey
     * is not found, the selection falls back to index 0.
     */
    void showTracks(final List allFragts) {

        selectedIndex = 0;
        // i-- re-checks the slot the next element just shifted into, so consecutive nulls all go;
        // e.g. [A, null, null, B] becomes [A, B].
        for (int i = 0; i < allFragts.size(); i++) {
            if(allFragts.get(i) == null){
                allFragts.remove(i);
                i--;
            }
        }

        // Sized after the nulls are gone, so the adapter gets no empty trailing rows.
        if(
            this.trackArray == null ||
            this.trackArray.length != allFragts.size()
        ){
            this.trackArray = new Track[allFragts.size()];
        }

        for (int i = 0; i < allFragts.size(); i++) {
            final Track t = (Track)allFragts.get(i);
            if (
                t != null &&
                this.selectedKey != null &&
                t.getKey() != null &&
                t.getKey().equals(this.selectedKey)
            ) {
                this.selectedIndex = i;
            }

            // Each row's position is refreshed here, so onItemClick finds current indexes after a
            // reorder.
            indexByKey.put(t.getKey(), i);
           
            trackArray[i] = t;
        }

        // Without an attached activity, only the arrays and selection are updated and no adapter
        // is built.
        if(getActivity() != null){
            adapter =
            new TrackAdapter(app, getActivity(), trackArray);

            // A new adapter is built on every call, and setSelection scrolls to the selected row.
            listView.setAdapter(adapter);
            listView.setSelection(selectedIndex);
            listView.setOnItemClickListener(this);
        }
    }

    public final void initViews() {
        // "qqy" only marks "no stored selection"; in that case the current selectedKey is kept.
        final String track = app.prefs.getString("selectedTrack", "qqy");
        if (!track.equals("qqy")) {
            selectedKey = track;
        }

        // Up and down also get long-click handling, which moves the selected track to the very top
        // or bottom.
        upButton =
            (ImageButton) rootView.findViewById(R.id.trackListButtonUp);
        upButton.setOnClickListener(this);
        upButton.setOnLongClickListener(this);

        downButton =
            (ImageButton) rootView.findViewById(R.id.trackListButtonDown);
        downButton.setOnClickListener(this);
        downButton.setOnLongClickListener(this);

        deleteButton =
            (ImageButton) rootView.findViewById(R.id.trackListButtonDelete);
        deleteButton.setOnClickListener(this);

        addButton =
            (ImageButton) rootView.findViewById(R.id.trackListButtonAdd);
        addButton.setOnClickListener(this);

        editButton =
            (ImageButton) rootView.findViewById(R.id.trackListButtonEdit);
        editButton.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.listView1);

        listView.setOnScrollListener(this);

        // Built here, before the posted refresher runs, so buildTrackList has trackByKey to read.
        buildTrackMaps();

        // after the regular UI thread execution is done,
        // do the rest (show tracks)
        ((LinearLayout) rootView.findViewById(R.id.trackListParent))
                .post(new TrackListRefresher(this));
    }

    @Override
    public final View onCreateView(
        final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        Log.v("wtf", getClass().getSimpleName() + " onCreateView");
        // Without a container no view is made and initViews is not run.
        if (container == null) {
            return null;
        }

        rootView = (LinearLayout) inflater.inflate(
            R.layout.track_list, container, false
        );        

        // app must be set before initViews, which reads its preferences.
        app = (MyApp) this.getActivity().getApplication();

        initViews();

        return rootView;
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible = true;
            // Trips added or removed elsewhere (home tab, widget) show when the tab opens.
            if (isVisible()) {
                // isVisible() is true only once the view is attached, so this never runs before
                // onCreateView has built rootView.
                initViews();
            }
        } else {
            visible = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        initViews();

        // Only one updater runs: a new thread starts only if there is none or the last one has
        // ended.
        if(loaderThread == null || !loaderThread.isAlive()){
            loaderThread = new UpdateThread(this, handler);
            loaderThread.start();
        }
    }

    @Override
    public final void onPause() {

        // loaderThread is set in onResume(), which must have run before this.
        loaderThread.requestStop();

        super.onPause();
    }

    /**
     * Creates a track, selects it, rebuilds the caches from the store and shows the new track at
     * the top, where createTrack placed it.
     */
    class AddButtonClickAction implements Runnable{
        public void run(){
            Log.v("wtf", "add button clicked");
            final String name = TrackFormatter.createTrack(app);
            app.prefs.edit()
                .putString("selectedTrack", name).commit();

            // buildTrackMaps must come first, because the new key is not in trackByKey until the
            // store is read again.
            buildTrackMaps();
            showTracks(buildTrackList());

            listView.setSelection(0);
        }
    }

    /**
     * Asks for confirmation of deleting the selected track; nothing is removed here. The message
     * uses the name stored in smallPrefs under the key plus "name".
     */
    class DeleteButtonClickAction implements Runnable{

        public void run(){
            final String name =
                app.prefs.getString("selectedTrack", "");
            if (name.equals("")) {
                return;
            }
            final String trackName =
                app.smallPrefs.getString(name + "name", "");
            final StringBuilder message = new StringBuilder();
            message.append(app.translate("s_confirm_delete_of"))
                .append(" ")
                .append(trackName);

            final String mes = message.toString();
            // The handler and the "deleteSelected" tag are handed to Utils.showConfirmDialog.
            Utils.showConfirmDialog(
                        app, null, mes, getActivity(), handler, "deleteSelected"
            );
        }
    }

    @Override
    public void onClick(final View v) {

        if (v == deleteButton || v == addButton) {

            if(v == deleteButton){
                new DeleteButtonClickAction().run();
            } else if(v == addButton){

                final int numTrips = app.tripStore.getTrackCount();
                // Without the isPaidVersion preference, adding stops at 30 tracks in the store and
                // shows an error instead.
                if(!app.prefs.getBoolean("isPaidVersion", false)){
                    if(numTrips >= 30) {
                    // the free version is limited to 30 trips
                    Utils.showAlert(
                        "", app.translate("s_error_max_trips"), getActivity()
                    );
                    } else {
                        new AddButtonClickAction().run();
                    }
                } else {
                    new AddButtonClickAction().run();
                }
            }

        } else if (v == upButton || v == downButton) {

            // Moves the selected key one place in listOrder. A key not in the list (index -1)
            // leaves the order unchanged, though the list is still written back.
            final String name = app.prefs.getString("selectedTrack", "");
            final List l = Arrays.asList(
                    app.prefs.getString("listOrder", "").split(":--:")
                );
            
            final List listCopy = new ArrayList();
            for(int i = 0; i < l.size(); i++){
                if(((String)l.get(i)).startsWith("track")){
                    listCopy.add(l.get(i));
                }
            } 

            final int index = listCopy.indexOf(name);

            if (v == upButton) {
                // Up moves only when the track is not already first; down, below, moves only when
                // it is not already last.
                if (index > 0) {
                    Collections.swap(listCopy, index, index - 1);
                }
            } else if (v == downButton) {
                if (index >= 0 && index < listCopy.size() - 1) {
                    Collections.swap(listCopy, index, index + 1);

                    if (index + 1 > scrollFirst + scrollVisible) {
                        Math.max(index - scrollVisible, 0);
                    }
                }
            }

            final StringBuilder csv = new StringBuilder();
            for (final Object s : listCopy) {
                csv.append((String)s + ":--:");
            }
            app.prefs.edit().putString("listOrder", csv.toString()).commit();

            // showTracks rebuilds the rows from the cached tracks in the new order; the store is
            // not read again.
            showTracks(buildTrackList());
        } else if (v == editButton) {

            // "xx" is the default, meaning no track is selected.
            final String trackKey = app.prefs.getString("selectedTrack", "xx");

            if (trackKey.equals("xx")) {
                return;
            }

            // The dialog width is the smaller screen side × 0.999 and its height is 0.93 of that;
            // e.g. 1080 by 1920 gives 1078 by 1002. Missing size preferences default to 100.
            final int deviceWidth = app.prefs.getInt("width", 100);
            final int deviceHeight = app.prefs.getInt("height", 100);
            final float scaling = 0.999f;
            final int dialogWidth =
                    (int) Math.min(deviceWidth * scaling, deviceHeight * scaling
                    );
            final int dialogHeight = (int) (0.93 * dialogWidth);

            final TripEditView tripEditView = new TripEditView(
                        getActivity(), app, trackKey, dialogWidth, dialogHeight
                    );
            // The density factor is the stored width divided by 58; e.g. 1080 / 58 ≈ 18.6.
            final float densityMultiplier = app.prefs.getInt("width", 100) / 58f;

            final TrackEditView trackEditView = new TrackEditView(
                        getActivity(), densityMultiplier, AppPrefs.getTheme(app)
                    );
            trackEditView.setInnerView(tripEditView);

            editDialog = new Dialog(
                getActivity(), android.R.style.Theme_InputMethod
            );
            editDialog.setContentView(trackEditView);
            final WindowManager.LayoutParams lp =
                    new WindowManager.LayoutParams();
            // Starts from the dialog window's current attributes and overrides only the width and
            // height.
            lp.copyFrom(editDialog.getWindow().getAttributes());
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            
            tripEditView.setDialog(editDialog);
            // Showing is deferred 100 ms to EditDialogShower, which applies lp after show().
            rootView.findViewById(R.id.trackListParent)
                    .postDelayed(new EditDialogShower(this, lp), 100);
        }
    }

    @Override
    public void onItemClick(
        final AdapterView parent, 
        final View view, 
        final int pos, 
        final long id
    ) {

        // pos indexes trackArray, which matches the adapter's rows.
        final Track trip = trackArray[pos];
        final String name = trip.getKey();

        Log.v("wtf", "was clicked " + name + " name:" + trip.getName());
        // "df" marks no previous selection. Otherwise the old row, found through indexByKey, is
        // set back to black if it has a view.
        final String oldName = app.prefs.getString("selectedTrack", "df");
        if (!oldName.equals("df")) {
            final int index = (Integer) indexByKey.get(oldName);
            final View oldView = parent.getChildAt(index);
            if (oldView != null) {
                oldView.setBackgroundColor(Color.BLACK);
            }
        }
        view.setBackgroundColor(selectedColor);
        // Only the preference is updated here; selectedKey changes the next time initViews reads
        // it.
        app.prefs.edit().putString("selectedTrack", name).commit();        
    }

    @Override
    public boolean onLongClick(final View v) {
        // A long press moves the selected track to the front (up) or the end (down) of listOrder.
        // Removing before adding keeps a single copy of the key.
        if (v == upButton || v == downButton) {
            final String trackKey = app.prefs.getString("selectedTrack", "");

            final List l = Arrays.asList(
                app.prefs.getString("listOrder", "").split(":--:")
            );
            final List listCopy = new ArrayList();
            for(int i = 0; i < l.size(); i++){
                if(((String)l.get(i)).startsWith("track")){
                    listCopy.add(l.get(i));
                }
            }            
            
            if (v == upButton) {

                final int newIndex = 0;
                listCopy.remove(trackKey);
                listCopy.add(newIndex, trackKey);
                // selectedKey is set so that showTracks scrolls to the moved track.
                selectedKey = trackKey;

            } else if (v == downButton) {

                listCopy.remove(trackKey);
                listCopy.add(trackKey);
                selectedKey = trackKey;
            }

            final StringBuilder csv = new StringBuilder();
            for (final Object s : listCopy) {
                csv.append(((String)s) + ":--:");
            }

            app.prefs.edit().putString("listOrder", csv.toString()).commit();
            showTracks(buildTrackList());
        }

        // false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onScroll(
        final AbsListView view, 
        final int firstVisible, 
        final int visibleItems, 
        final int total
    ) {
        // Only stored here; the down button reads these values.
        this.scrollFirst = firstVisible;
        this.scrollVisible = visibleItems;
    }

    @Override
    public void onScrollStateChanged(
        final AbsListView view, 
        final int scrollState
    ) {
    }    
}
