package com.dralatec.traceback.events;

/**
 * Told by the SyncManager when its config is ready.
 */
interface ConfigListener {

    void onReady(SyncManager syncManager);
}
