package com.dralatec.traceback.events;

/**
 * The substitution tables of BlockCipher. Their data was not shipped: each slot holds its own index
 * plus one, which keeps every lookup in range and holds none of the original values.
 */
public final class CipherTables {

    static final CipherTables tables = new CipherTables();

    final int[][] sbox = new int[4][256];

    private CipherTables() {
        for (int box = 0; box < sbox.length; box++) {
            for (int i = 0; i < sbox[box].length; i++) {
                sbox[box][i] = box * 256 + i + 1;
            }
        }
    }
}
