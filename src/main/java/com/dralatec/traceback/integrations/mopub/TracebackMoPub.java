/*
 * Declares the MoPub connector's name, its own version, the minimum agent version and the
 * supported MoPub SDK range (4.0.0 to 5.4.1), and passes context and agent to MoPubConnector,
 * which supplies the behaviour.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * The connector file for MoPub.
 */
public final class TracebackMoPub extends MoPubConnector {

    public static final String CONNECTOR_NAME = "MoPub";
    public static final String CONNECTOR_DISPLAY_NAME = "MoPub";
    public static final String CONNECTOR_VERSION = "4.1.3";
    public static final String MIN_AGENT_VERSION = "4.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "4.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "5.4.1";

	public TracebackMoPub(Context context, IAgent agent) {
		super(context, agent);
	}
}
