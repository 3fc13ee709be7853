package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Deferred task that asks the store whether an unencrypted entry is fresh within maxAgeMs and
 * passes the boolean to the callback; its arguments are fixed at construction, so the check uses
 * the values given when the task was built.
 */
final class KeevaStore$10 extends SafeRunnable {
    private final KeevaStore store;
    private final String key;
    private final long maxAgeMs;
    private final KeevaStore.BooleanCallback callback;

    KeevaStore$10(KeevaStore store, String key, long maxAgeMs, KeevaStore.BooleanCallback callback) {
        this.store = store;
        this.key = key;
        this.maxAgeMs = maxAgeMs;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        callback.onResult(store.isNonEncryptedKeyFresh(key, maxAgeMs));
    }
}
