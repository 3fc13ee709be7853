/*
 * When run through SafeRunnable, passes the stored key and value to the listener's onValueReceived
 * exactly once per run. The FetchTask it is given is stored but not read here.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

/**
 * Hands a fetched value to its listener on the main thread.
 */
final class ValueDelivery extends SafeRunnable {
    private final FetchTask task;
    private final OnValueReceivedListener listener;
    private final String key;
    private final String value;

    ValueDelivery(FetchTask task, OnValueReceivedListener listener, String key, String value) {
        this.task = task;
        this.listener = listener;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void safeRun() {
        listener.onValueReceived(key, value);
    }
}
