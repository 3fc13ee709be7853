package com.dralatec.traceback.integrations.facebook;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

// Stands in for NativeAd's static registry: keeps the SDK's entries and has the listener of each
// ad put into it wrapped, on the connector thread.
final class WeakMapWrapper extends WeakHashMap {

    final InitHookRunnable outer;

    WeakMapWrapper(InitHookRunnable outer, Map previousMap) {
        this.outer = outer;
        if (previousMap != null) {
            putAll(previousMap);
        }
    }

    @Override
    public Object put(Object key, Object value) {
        Object previous = super.put(key, value);
        outer.integration.postOnConnectorThread(new ReferenceRunnable(this, new WeakReference(key)));
        return previous;
    }
}
