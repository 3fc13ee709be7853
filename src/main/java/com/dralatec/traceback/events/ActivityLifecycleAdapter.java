/*
 * Gives empty bodies to nine callbacks: the seven activity lifecycle events plus the app going to
 * background and returning to foreground. A subclass such as AdHandlerRegistry then overrides only
 * the events it reacts to and stays a valid ConnectorEventListener.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * A ConnectorEventListener that ignores every callback; subclasses override the ones they need.
 */
public class ActivityLifecycleAdapter implements ConnectorEventListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Both app-level callbacks receive the Activity involved, and doing nothing here lets
     * subclasses that do not care about them leave them out.
     */
    @Override
    public void onAppSentToBackground(Activity activity) {
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
    }
}
