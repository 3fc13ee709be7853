package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Deferred task that reads one unencrypted value and hands it to the callback; unlike its
 * siblings, safeRun declares throws Exception, so a failing lookup leaves this method instead of
 * reaching the callback.
 */
final class KeevaStore$4 extends SafeRunnable {
    private final KeevaStore store;
    private final String key;
    private final KeevaStore.StringCallback callback;

    KeevaStore$4(KeevaStore store, String key, KeevaStore.StringCallback callback) {
        this.store = store;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void safeRun() throws Exception {
        callback.onValue(store.getNonEncryptedValue(key));
    }
}
