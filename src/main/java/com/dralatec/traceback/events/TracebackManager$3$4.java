/*
 * Pending-item callback added to the event tracker at startup; when it completes, it reports this
 * through manager.onEventsRefused.
 */
package com.dralatec.traceback.events;

final class TracebackManager$3$4 implements KeevaStore.VoidCallback {

    private TracebackManager$3 parent;

    TracebackManager$3$4(TracebackManager$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onDone() {
        this.parent.manager.onEventsRefused();
    }

}
