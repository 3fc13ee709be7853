package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs when the connectors that ReadyCallback reloaded have been started: like the first start's
 * callback, it lets go of the states and hands the config to the connectors.
 */
final class ReadyCallbackRunnable extends SafeRunnable {
    private final ReadyCallback callback;

    ReadyCallbackRunnable(ReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        ConnectorManager manager = callback.manager();
        manager.releaseStates();
        manager.setConfig(manager.config.getSnapshot());
    }
}
