/*
 * Posted with a 100 ms delay by the track list's edit button, this Runnable shows the fragment's
 * edit dialog and then applies the prepared window size to the shown window.
 */
package com.lorvebex.gpsodometer;

import android.view.WindowManager;

final class EditDialogShower implements Runnable{

    final TrackListFragment trackListFragment;

    private final WindowManager.LayoutParams layoutParams;
    EditDialogShower(
        final TrackListFragment trackListFragment, 
        final WindowManager.LayoutParams lp
    ) {
        this.trackListFragment = trackListFragment;        
        this.layoutParams = lp;
    }

    @Override
    public final void run(){
        this.trackListFragment.editDialog.show();
        this.trackListFragment.editDialog.getWindow().setAttributes(
            this.layoutParams
        );
    }
}
