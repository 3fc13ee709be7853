package com.dralatec.traceback;

import com.dralatec.traceback.events.AdEventHandler;

/**
 * Base class of the integrations' ad listeners; the work is done by {@link AdEventHandler}.
 */
public abstract class ConnectorAdListener extends AdEventHandler {

    protected ConnectorAdListener(DralatecConnector connector) {
        super(connector);
    }
}
