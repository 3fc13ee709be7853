package com.dralatec.traceback.events;

/**
 * Receives the result of the cache check and, when auto-sync is on,
 * starts a background fetch of the value.
 */
final class CacheCheckListener implements KeevaStore.BooleanCallback {
    final ResultCallback callback;
    private SyncManager syncManager;
    CacheCheckListener(ResultCallback callback, SyncManager syncManager) {
        this.callback = callback;
        this.syncManager = syncManager;
    }

    @Override
    public void onResult(boolean fresh) {
        synchronized (this) {
            if (!ValueLoader.isNetworkDone(callback.loader)) {
                ValueLoader.setCacheHit(callback.loader, fresh);
                ValueLoader.markNetworkDone(callback.loader);
            }
        }
        if (this.syncManager.isAutoSync() && ValueLoader.isCacheHit(callback.loader)) {
            UrlUtils.executeTask(
                    new FetchTask(this),
                    callback.path, callback.key, callback.listener);
        }
    }
}
