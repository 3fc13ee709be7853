package com.dralatec.traceback.events;

import android.content.Context;

/**
 * One source of attribution data: started by {@link AttributionTracker#start(Context)}, it hands each
 * set of data it gets to the listener.
 */
public interface AttributionInitializer {
    void initialize(Context context, AttributionListener listener);
}
