package com.dralatec.keeva;

/**
 * Settings shared by every Keeva store.
 */
public final class KeevaConfig {
    public static boolean logDebug;

    private KeevaConfig() {
    }
}
