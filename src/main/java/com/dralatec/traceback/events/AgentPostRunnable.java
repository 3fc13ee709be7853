package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs on the connector thread after the connector starts posted before it and hands the start
 * callback to the main thread.
 */
final class AgentPostRunnable extends SafeRunnable {
    private final AgentPostTask task;

    AgentPostRunnable(AgentPostTask task) {
        this.task = task;
    }

    @Override
    public final void safeRun() {
        ThreadUtils.runOnMainThread(task.startTask.callback);
    }
}
