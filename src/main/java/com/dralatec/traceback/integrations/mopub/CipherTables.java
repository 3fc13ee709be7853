package com.dralatec.traceback.integrations.mopub;

/**
 * The four lookup tables that CharBlockCipher reads. Their data is not part of this code: they hold zeros,
 * which keeps every read in range.
 */
final class CipherTables {
    static final CipherTables INSTANCE = new CipherTables();

    final int[][] sBoxes = new int[4][256];

    private CipherTables() {
    }
}
