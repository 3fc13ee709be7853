package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Takes the place of the native view helper's registry: every ad put into it gets its listener wrapped.
 */
final class ReplacementWeakMap extends WeakHashMap {
    final WeakMapFieldPatcher patcher;

    ReplacementWeakMap(WeakMapFieldPatcher patcher, Map original) {
        this.patcher = patcher;
        if (original != null) {
            putAll(original);
        }
    }

    @Override
    public Object put(Object key, Object value) {
        Object previous = super.put(key, value);
        BaseNativeAd baseNativeAd = value instanceof NativeAd ? ((NativeAd) value).getBaseNativeAd() : null;
        if (baseNativeAd != null) {
            patcher.integration.postOnMainThread(new NativeAdRunnable(patcher.integration, baseNativeAd));
        }
        return previous;
    }
}
