package com.dralatec.traceback.events;

// Chooses how CheckRegistry probes an ad SDK: true by the probe's class (getAdapterClass), false by its name.
final class Prode {

    private Prode() {
    }

    static boolean useAdapterCheck() {
        return true;
    }
}
