/*
 * Runs 16 TEA-style decryption rounds on two 16-bit chars and writes them back into block. All
 * arithmetic wraps at 16 bits, because the compound assignments narrow the results to char.
 */
package com.dralatec.traceback.integrations.facebook;

// TEA-style deciphering of a two-char block in 16 rounds with four char key
// parts.
public final class TeaCipher {

    public static void decipherBlock(char[] block, char k0, char k1, char k2, char k3) {
        char b0 = block[0];
        char b1 = block[1];
        int iterations = 16;
        char sum = (char)0xe370;
        char delta = (char)40503;
        for (int i = 0; i < iterations; ++i) {
            // Since + binds tighter than ^, this is (b0+sum) ^ ((b0<<4)+k2) ^ ((b0>>>5)+k3).
            b1 -= b0 + sum ^
                  (b0 << 4) + k2 ^
                  (b0 >>> 5) + k3;
            b0 -= b1 + sum ^
                  (b1 << 4) + k0 ^
                  (b1 >>> 5) + k1;
            sum -= delta;
        }
        block[0] = b0;
        block[1] = b1;
    }
}
