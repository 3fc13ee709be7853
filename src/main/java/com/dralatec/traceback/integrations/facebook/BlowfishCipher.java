/*
 * Encrypts or decrypts one 64-bit block held as four 16-bit chars, writing the result back into b
 * and also returning it as two ints. The P-array is reversed for decryption and reversed back
 * before returning, so p is changed while the call runs. The round function reads the shared
 * BlowfishTables.instance.
 */
package com.dralatec.traceback.integrations.facebook;

// Blowfish-style 16-round transform of a four-char block with an 18-entry
// P-array; the P-array is reversed in place while not encrypting.
public final class BlowfishCipher {

    public static int[] convertBlock(char[] b, int[] p, boolean encrypt) {
        // Chars are unsigned, so shifting and adding packs two chars into one int without sign
        // extension: b[0]=0x0001 and b[1]=0x0002 give 0x00010002.
        int block1 = (b[0] << 16) + b[1];
        int block2 = (b[2] << 16) + b[3];
        if (!encrypt) {
            reversePBox(p);
        }
        for (int i = 0; i < 16; ++i) {
            block1 ^= p[i];
            block2 ^= substitute(block1);
            int temp = block1;
            block1 = block2;
            block2 = temp;
        }
        block1 ^= p[16];
        block2 ^= p[17];
        // Output halves are swapped to undo the swap made in the last round.
        int[] results = new int[]{block2, block1};
        b[0] = (char)(block2 >>> 16);
        b[1] = (char)block2;
        b[2] = (char)(block1 >>> 16);
        b[3] = (char)block1;
        if (!encrypt) {
            reversePBox(p);
        }
        return results;
    }

    private static void reversePBox(int[] p) {
        for (int i = 0; i < p.length / 2; ++i) {
            int temp = p[i];
            p[i] = p[p.length - i - 1];
            p[p.length - i - 1] = temp;
        }
    }

    private static int substitute(int block1) {
        BlowfishTables tables = BlowfishTables.instance;
        // Because + binds tighter than ^, this computes ((S0 + S1) ^ S2) + S3. Using >>> keeps the
        // top-byte index in 0..255.
        return (tables.tables[0][block1 >>> 24] +
               (tables.tables[1][(block1 >>> 16) & 0xFF]) ^
               tables.tables[2][(block1 >>> 8) & 0xFF]) +
               tables.tables[3][block1 & 0xFF];
    }
}
