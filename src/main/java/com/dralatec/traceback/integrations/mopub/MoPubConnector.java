/*
 * Connects the traceback agent to the MoPub ads SDK. initialize checks which MoPub ad classes are
 * present and registers a matching listener for each kind it finds. The getters report the
 * connector's name and version and the supported agent and SDK version range. A static loader
 * fills a shared char table and seed, rethrowing any failure unchecked.
 */
package com.dralatec.traceback.integrations.mopub;
import android.content.Context;

import com.mopub.common.MoPub;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;

import java.nio.ByteBuffer;

class MoPubConnector extends DralatecConnector {
    MoPubConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    // Creates the listener of each kind of MoPub ad whose SDK class is present.
    @Override
    public void initialize() {
        AdClassProvider classProvider = AdClassProvider.create(true);
        if (classProvider.checkHtmlBannerWebView()) {
            addAdListener(new MoPubIntegration(this));
        }
        if (classProvider.checkInterstitial()) {
            addAdListener(new MoPubAdIntegration(this));
        }
        if (classProvider.checkRewardedVideo()) {
            addAdListener(new MopubVideoIntegration(this));
        }
        if (classProvider.checkNativeAd()) {
            // The click listener is told whether the media layout class is present, so it can
            // adapt to either case.
            addAdListener(new NativeAdClickIntegration(this, classProvider.checkMediaLayout()));
            addAdListener(new NativeAdHelperIntegration(this));
        }
        // Registered unconditionally, even when no ad class checks pass.
        addAdListener(new MoPubBrowserListener(this));
    }

    @Override
    public String getConnectorName() {
        return TracebackMoPub.CONNECTOR_NAME;
    }

    @Override
    public String getConnectorDisplayName() {
        return TracebackMoPub.CONNECTOR_DISPLAY_NAME;
    }

    @Override
    public String getConnectorVersion() {
        return TracebackMoPub.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // Read from the linked MoPub library at runtime, unlike the other values, which are
        // constants.
        return MoPub.SDK_VERSION;
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackMoPub.MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackMoPub.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackMoPub.SDK_MAX_SUPPORTED_VERSION;
    }

    private static long seed;
    private static char[] encodedChars;
    private static int index;

    static void loadTable() {
        String jString = "";

        char[] temp = new char[12470];
        try {
            // The bytes are read in pairs as big-endian chars, ByteBuffer's default order, and
            // exactly temp.length chars are copied.
            ByteBuffer.wrap(jString.getBytes("ISO-8859-1")).asCharBuffer().get(temp, 0, temp.length);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
        // The fields are set only after a full copy, so a failed load leaves the earlier table in
        // place.
        encodedChars = temp;
        seed = 6668979533124828651L;
    }

    // Rethrows any throwable unchecked, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; callers write
        // "throw rethrow(...)" only to satisfy the compiler.
        throw (T) thrown;
    }
}
