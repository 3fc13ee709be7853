package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs on the background thread after the connector loaders posted before it, then waits for the
 * checks on the main thread (AgentPostTask) and the starts on the connector thread (AgentPostRunnable)
 * before it runs the callback.
 */
final class ConnectorStartTask extends SafeRunnable {
    final ConnectorManager manager;
    final Runnable callback;

    ConnectorStartTask(ConnectorManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        ThreadUtils.postToMainThread(new AgentPostTask(this));
    }
}
