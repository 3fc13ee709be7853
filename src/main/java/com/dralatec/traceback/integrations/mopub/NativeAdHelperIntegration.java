package com.dralatec.traceback.integrations.mopub;

/**
 * Integration that only patches the native ad view helper's weak map on the main thread;
 * its lifecycle callbacks do nothing.
 */
final class NativeAdHelperIntegration extends NativeAdTracker {
    NativeAdHelperIntegration(MoPubConnector connector) {
        super(connector);
        runOnMainThread(new WeakMapFieldPatcher(this));
    }

    @Override
    public final void register() {
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void setupListeners() {
    }
}
