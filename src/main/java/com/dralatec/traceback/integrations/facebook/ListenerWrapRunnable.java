/*
 * When run, calls wrapListener on the integration for the held ad, which AdLookupRunnable posts to
 * the main thread after its own wrap returns true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.SafeRunnable;

final class ListenerWrapRunnable extends SafeRunnable {

    private NativeAdBaseIntegration integration;
    private NativeAdBase base;

    ListenerWrapRunnable(NativeAdBaseIntegration integration, NativeAdBase base) {
        this.integration = integration;
        this.base = base;
    }

    @Override
    public void safeRun() {
        integration.wrapListener(base);
    }
}
