package com.dralatec.traceback.events;

// Chooses how CheckRegistry probes an ad SDK: true by the probe's class (getAdapterClass), false by its name.
final class ProbeMode {

    private ProbeMode() {
    }

    static boolean useAdapterCheck() {
        return true;
    }
}
