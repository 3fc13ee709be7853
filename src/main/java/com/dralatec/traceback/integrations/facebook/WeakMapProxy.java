package com.dralatec.traceback.integrations.facebook;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

// Stands in for the SDK's static registry of native ads: keeps the SDK's entries and has the
// listener of each ad put into it wrapped, on the connector thread.
final class WeakMapProxy extends WeakHashMap {

    final WeakMapInstallRunnable installer;

    WeakMapProxy(WeakMapInstallRunnable installer, Map originalMap) {
        this.installer = installer;
        if (originalMap != null) {
            putAll(originalMap);
        }
    }

    @Override
    public Object put(Object key, Object value) {
        Object previous = super.put(key, value);
        installer.integration.postOnConnectorThread(new AdLookupRunnable(this, new WeakReference(key)));
        return previous;
    }
}
