/*
 * Connector for Facebook Audience Network. initialize registers the full-screen tracker, the
 * general ad integration and one of two native-ad integrations. The choice depends on whether
 * AdListenerClassResolver verifies the listener classes. The getters report fixed connector
 * metadata and the supported SDK range. The running SDK version is read from the SDK's own
 * BuildConfig.
 */
package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.facebook.ads.BuildConfig;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

/**
 * The connector file for Facebook Audience Network.
 */
public final class TracebackFacebook extends DralatecConnector {

    public static final String CONNECTOR_NAME = "Facebook";
    public static final String CONNECTOR_DISPLAY_NAME = "Facebook Audience Network";
    public static final String CONNECTOR_VERSION = "4.1.3";
    public static final String MIN_AGENT_VERSION = "4.0.0";
    /**
     * The connector declares support for SDK versions 4.0.0 through 6.2.0, and the agent must be
     * at least 4.0.0.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "4.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "6.2.0";

    public TracebackFacebook(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        addAdListener(new FacebookAdTracker(this));
        addAdListener(new FacebookAdIntegration(this));
        // Exactly one native integration is added. The NativeAdBase-based one is used when
        // verification succeeds, and NativeAdIntegration otherwise.
        if (AdListenerClassResolver.create(true).verify()) {
            addAdListener(new NativeAdBaseIntegration(this));
        } else {
            addAdListener(new NativeAdIntegration(this));
        }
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
        // Unlike the fixed constants, this value comes from the linked SDK at run time.
        return BuildConfig.VERSION_NAME;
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
