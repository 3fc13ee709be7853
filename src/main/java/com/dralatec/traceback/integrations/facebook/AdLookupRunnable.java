/*
 * Searches a weakly held object for a native ad and has the integration wrap that ad's listener.
 * The ad is looked up through the integration's agent, which scans the object's fields up to depth
 * 3, using the integration's native scope packages and checkers. The integration is reached
 * through the owning proxy. If the first wrap returns true, a ListenerWrapRunnable is posted so
 * the wrap is repeated on the main thread.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;

// Wraps the listener of the native ad reachable from a weakly referenced object.
final class AdLookupRunnable extends SafeRunnable {

    private WeakMapProxy owner;
    private WeakReference reference;

    AdLookupRunnable(WeakMapProxy owner, WeakReference reference) {
        this.owner = owner;
        this.reference = reference;
    }

    @Override
    public void safeRun() {
        if (reference != null) {
            // The referent may already have been collected, and a null here ends the run with no
            // effect.
            Object potentialAdContainer = reference.get();
            if (potentialAdContainer != null) {
                NativeAdBaseIntegration integration = owner.installer.integration;

                ObjectField potentialBaseField = integration.getAgent().getObjectField(potentialAdContainer,
                        new NativeAdFieldChecker(integration), new AgentFieldGetter(integration), integration.getNativeScopePackages(),
                        3);

                NativeAdBase adContainer = null;
                if (potentialBaseField != null) {
                    adContainer = (NativeAdBase) potentialBaseField.getValue();
                }
                if (adContainer != null) {
                    // A second wrapListener call is posted to the main thread only when this call
                    // returns true.
                    if (integration.wrapListener(adContainer)) {
                        integration.postOnMainThread(new ListenerWrapRunnable(integration, adContainer));
                    }
                }
            }
        }
    }
}
