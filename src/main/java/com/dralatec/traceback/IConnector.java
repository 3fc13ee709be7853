package com.dralatec.traceback;

import com.dralatec.traceback.events.SessionId;

/**
 * An ad-network connector as the connector manager loads, checks and starts it.
 */
public interface IConnector {

    void initialize();

    void shutdown();

    void setConfig(SessionId config);

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getMinAgentVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();
}
