package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Deferred task that reads all unencrypted store entries matching the query and hands the map to
 * the callback when it runs, using the arguments captured at construction.
 */
final class KeevaStore$2 extends SafeRunnable {
    private final KeevaStore store;
    private final String query;
    private final KeevaStore.MapCallback callback;

    KeevaStore$2(KeevaStore store, String query, KeevaStore.MapCallback callback) {
        this.store = store;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        callback.onResult(store.getAllNonEncrypted(query));
    }
}
