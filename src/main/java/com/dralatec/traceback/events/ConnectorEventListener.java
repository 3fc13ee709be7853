/*
 * Callback contract for the seven activity lifecycle events plus two app-level transitions, each
 * called with the activity involved.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the activity lifecycle and the app's background/foreground changes from ActivityTracker.
 */
public interface ConnectorEventListener {

    void onActivityCreated(Activity activity, Bundle bundle);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle bundle);

    void onActivityDestroyed(Activity activity);

    /**
     * Each of the last two methods receives the activity tied to that transition.
     */
    void onAppSentToBackground(Activity activity);

    void onAppReturnedToForeground(Activity activity);
}
