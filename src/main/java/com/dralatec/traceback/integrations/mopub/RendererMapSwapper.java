package com.dralatec.traceback.integrations.mopub;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Takes the place of a native renderer's view map: every ad view the renderer adds gets a frame listener
 * that wraps the listener of the ad shown in it.
 */
final class RendererMapSwapper extends WeakHashMap {
    final NativeAdClickIntegration integration;

    RendererMapSwapper(NativeAdClickIntegration integration, Map original) {
        this.integration = integration;
        if (original != null) {
            putAll(original);
        }
    }

    @Override
    public Object put(Object key, Object value) {
        if (key instanceof ViewGroup && !containsKey(key)) {
            integration.setupFrameListener(new RendererFrameListener(this, new WeakReference(key)));
        }
        return super.put(key, value);
    }
}
