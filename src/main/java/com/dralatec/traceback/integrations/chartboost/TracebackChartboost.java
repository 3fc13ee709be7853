/*
 * Connector for the Chartboost integration that declares its version constants and hands the
 * context and agent unchanged to ChartboostConnector.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * The connector file for Chartboost.
 */
public final class TracebackChartboost extends ChartboostConnector {

    public static final String CONNECTOR_VERSION = "4.1.3";
    public static final String MIN_AGENT_VERSION = "4.0.0";
    /**
     * These two constants bound the supported SDK versions, lowest and highest.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.3.1";

	public TracebackChartboost(Context context, IAgent agent) {
		super(context, agent);
	}
}
