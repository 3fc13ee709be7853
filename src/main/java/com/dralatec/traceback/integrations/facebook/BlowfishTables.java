package com.dralatec.traceback.integrations.facebook;

// The four 256-entry S-boxes that BlowfishCipher reads.
final class BlowfishTables {
    static final BlowfishTables instance = new BlowfishTables();

    final int[][] tables = new int[4][256];
}
