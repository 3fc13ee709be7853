/*
 * Stands in for a connector in tests, with its behaviour set through static fields and what it
 * receives recorded for checks. Tests call reset before building one, because getSdkVersion and
 * getMinAgentVersion return those statics, and the statics outlive each instance. The constructor
 * records itself in last. initialize either throws or creates and registers an AdListener whose
 * hooks are empty, and notes the calling thread's Looper. setConfig and shutdown hand off to the
 * base class first and then record the call.
 */
package com.dralatec.traceback.testnet;

import android.content.Context;
import android.os.Looper;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.events.SessionId;

import java.util.ArrayList;
import java.util.List;

/**
 * A test-only connector, under the package and name that the connector loader builds for a registry
 * key "Testnet": no real connector passes the agent-version check, whose version string is hidden.
 */
public final class TracebackTestnet extends DralatecConnector {

    /**
     * Shared by all instances; reset sets it to "7", between the "6" and "8" that getMinSdkVersion
     * and getMaxSdkVersion return.
     */
    public static String sdkVersion;
    public static String minAgentVersion;
    public static boolean failOnInitialize;
    /**
     * Each constructor overwrites it, so it holds the newest instance; reset clears it to null.
     */
    public static TracebackTestnet last;

    /**
     * Null when initialize ran on a thread without a Looper, or if initialize has not run or
     * threw.
     */
    public Looper initializeLooper;
    public AdListener adListener;
    /**
     * Keeps every config in call order, duplicates included, and adds each only after the base
     * class accepted it.
     */
    public final List<SessionId> configs = new ArrayList<SessionId>();
    /**
     * Counted only after super.shutdown() returns, so a throwing base call is not counted.
     */
    public int shutdowns;

    public static void reset(String agentVersion) {
        sdkVersion = "7";
        minAgentVersion = agentVersion;
        failOnInitialize = false;
        last = null;
    }

    public TracebackTestnet(Context context, IAgent agent) {
        super(context, agent);
        last = this;
    }

    @Override
    public void initialize() {
        // Throws before the listener is created, so adListener and initializeLooper stay unset on
        // this path.
        if (failOnInitialize) {
            throw new IllegalStateException("initialize");
        }
        adListener = new AdListener(this);
        addAdListener(adListener);
        initializeLooper = Looper.myLooper();
    }

    @Override
    public void setConfig(SessionId config) {
        super.setConfig(config);
        configs.add(config);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        shutdowns++;
    }

    @Override
    public String getConnectorName() {
        return "Testnet";
    }

    @Override
    public String getConnectorDisplayName() {
        return "Testnet";
    }

    @Override
    public String getConnectorVersion() {
        return "1";
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String getMinAgentVersion() {
        return minAgentVersion;
    }

    @Override
    public String getMinSdkVersion() {
        return "6";
    }

    @Override
    public String getMaxSdkVersion() {
        return "8";
    }

    /**
     * Its hooks do nothing, so registering it creates no real ad callbacks.
     */
    public static final class AdListener extends ConnectorAdListener {

        AdListener(DralatecConnector connector) {
            super(connector);
        }

        @Override
        public void setupListeners() {
        }

        @Override
        public void register() {
        }

        @Override
        public void destroy() {
        }
    }
}
