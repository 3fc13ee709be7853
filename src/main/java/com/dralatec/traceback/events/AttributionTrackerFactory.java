package com.dralatec.traceback.events;

import android.content.Context;

/**
 * Creates the tracker of the attribution SDKs that the app links.
 */
public final class AttributionTrackerFactory {

    public AttributionTracker create(Context context, EventEngine callback) {
        return new AttributionTracker.KnownSdkLoader(context, callback);
    }
}
