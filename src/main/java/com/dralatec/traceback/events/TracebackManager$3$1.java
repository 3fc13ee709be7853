/*
 * Callback handed to SyncManager.submitPayload during startup. When the sync result is ready, it
 * pushes the built field settings to WebViewHelper and the snapshot to the connector manager, then
 * updates the event tracker with the request for the current mode.
 */
package com.dralatec.traceback.events;

final class TracebackManager$3$1 implements ConfigListener {

    private TracebackManager$3 parent;

    TracebackManager$3$1(TracebackManager$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onReady(SyncManager result) {
        // Build and set field config from SyncManager
        WebViewHelper.setFieldConfig(result.buildSettings());

        // Update connector manager config
        this.parent.manager.connectorManager().setConfig(result.getSnapshot());

        ServerConfig request = result.getRequest(this.parent.manager.isTestMode());
        // The false flag is the startup variant; the later sync listener passes true and also
        // resumes the tracker.
        this.parent.manager.eventTracker().updateState(request, false);
    }

}
