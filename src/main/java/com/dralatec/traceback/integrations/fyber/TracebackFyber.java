/*
 * Connector for Fyber. initialize registers a single FyberAdListener. The getters report fixed
 * connector metadata, an SDK range of 8.0.0 to 8.3.0, and the running SDK version taken from
 * Fyber.SDK_VERSION.
 */
package com.dralatec.traceback.integrations.fyber;

import android.content.Context;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.fyber.Fyber;

/**
 * The connector file for Fyber.
 */
public final class TracebackFyber extends DralatecConnector {

    public static final String CONNECTOR_NAME = "Fyber";
    public static final String CONNECTOR_DISPLAY_NAME = "Fyber";
    public static final String CONNECTOR_VERSION = "4.1.3";
    public static final String MIN_AGENT_VERSION = "4.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "8.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "8.3.0";

    public TracebackFyber(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // All Fyber ad tracking goes through this one listener, which is tied to the connector.
        addAdListener(new FyberAdListener(this));
    }

    @Override
    public String getConnectorName() {
        return CONNECTOR_NAME;
    }

    @Override
    public String getConnectorDisplayName() {
        return CONNECTOR_DISPLAY_NAME;
    }

    @Override
    public String getConnectorVersion() {
        return CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // Read from the linked SDK at run time, so it can fall outside the declared min and max
        // range.
        return Fyber.SDK_VERSION;
    }

    @Override
    public String getMinAgentVersion() {
        return MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return SDK_MAX_SUPPORTED_VERSION;
    }
}
