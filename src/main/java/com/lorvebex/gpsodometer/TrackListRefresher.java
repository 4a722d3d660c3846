/*
 * Runnable posted by initViews that orders the cached tracks and shows them on the UI thread after
 * the current pass finishes.
 */
package com.lorvebex.gpsodometer;

import java.util.List;

final class TrackListRefresher implements Runnable {

    final TrackListFragment trackListFragment;

    TrackListRefresher(final TrackListFragment trackListFragment) {
        this.trackListFragment = trackListFragment;
    }

    @Override
    public final void run() {
        final List allFragts = trackListFragment.buildTrackList();
        trackListFragment.showTracks(allFragts);        
    }
}
