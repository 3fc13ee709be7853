package com.dralatec.traceback.events;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

/**
 * Shuts down a connector that the config has disabled.
 */
final class ConnectorRemoveTask extends SafeRunnable {
    private final IConnector connector;

    ConnectorRemoveTask(ConnectorManager manager, IConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void safeRun() {
        connector.shutdown();
    }
}
