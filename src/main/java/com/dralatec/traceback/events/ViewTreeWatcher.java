package com.dralatec.traceback.events;

import android.view.View;

/**
 * Told by ViewTracker when a window's root view appears or goes.
 */
interface ViewTreeWatcher {

    void onViewAdded(View view);

    void onViewRemoved(View view);
}
