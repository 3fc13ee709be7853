/*
 * Sync-result listener registered during startup. It applies the same config steps as the first
 * result, then updates the tracker with the true flag, resumes it and releases queued value
 * requests.
 */
package com.dralatec.traceback.events;

final class TracebackManager$3$2 implements ConfigListener {

    private TracebackManager$3 parent;

    TracebackManager$3$2(TracebackManager$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onReady(SyncManager result) {
        // Build and set field config from SyncManager
        WebViewHelper.setFieldConfig(result.buildSettings());

        // Update connector config, restart tracker, drain pending
        this.parent.manager.connectorManager().setConfig(result.getSnapshot());

        ServerConfig request = result.getRequest(this.parent.manager.isTestMode());
        // Resume and drainPending come after the state update, so both run against the request
        // just applied.
        this.parent.manager.eventTracker().updateState(request, true);
        this.parent.manager.eventTracker().resume();

        this.parent.manager.valueLoader().drainPending();
    }

}
