package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.SafeRunnable;

/**
 * Wraps the event listener of a native ad on the main thread.
 */
final class NativeAdRunnable extends SafeRunnable {
    private NativeAdTracker outer;
    private BaseNativeAd baseNativeAd;

    NativeAdRunnable(NativeAdTracker outer, BaseNativeAd baseNativeAd) {
        this.outer = outer;
        this.baseNativeAd = baseNativeAd;
    }

    @Override
    public final void safeRun() {
        outer.wrapListener(baseNativeAd);
    }
}
