package com.dralatec.traceback.events;

import com.dralatec.traceback.IConnector;

/**
 * What became of one connector of the registry: loaded (with its connector), or the code of why it
 * was not, and then the phase and result of its checks and start.
 */
final class ConnectorState {

    enum ConnectorPhase {
        SKIPPED,
        STARTING
    }

    enum ConnectorResult {
        SDK_MISMATCH,
        INCOMPATIBLE,
        SETUP_FAILED
    }

    IConnector connector;
    final String name;
    final int code;
    ConnectorPhase phase;
    ConnectorResult result;

    ConnectorState(IConnector connector) {
        this.connector = connector;
        this.name = connector.getConnectorName();
        this.code = 0;
    }

    // code 4: the connector failed to load; 5: its class is absent while its ad SDK is in the app
    ConnectorState(String name, int code) {
        this.name = name;
        this.code = code;
    }

    synchronized void setPhase(ConnectorPhase phase) {
        this.phase = phase;
    }

    synchronized void setResult(ConnectorResult result) {
        this.result = result;
    }

    // Lets go of the connector once the start is over; the outcome stays.
    synchronized void release() {
        this.connector = null;
    }
}
