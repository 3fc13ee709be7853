package com.dralatec.traceback.events;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Wraps the caller's request metadata (key, path, listener) and
 * triggers a cache-freshness check when the config is loaded.
 */
final class ResultCallback implements ConfigListener {
    final ValueLoader loader;
    final String key;
    final String path;
    final OnValueReceivedListener listener;

    ResultCallback(ValueLoader loader, String key, String path, OnValueReceivedListener listener) {
        this.loader = loader;
        this.key = key;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onReady(SyncManager config) {
        ValueLoader.getCache(this.loader).isNonEncryptedKeyFreshAsync(
                this.key, config.getMaxAgeMs(),
                new CacheCheckListener(this, config));
    }
}
