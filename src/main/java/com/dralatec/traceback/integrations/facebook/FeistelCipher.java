/*
 * Runs keyLen Feistel rounds on two 32-bit halves, then XORs in the last two key words and writes
 * the swapped halves into result. For decryption the key array is reversed and then restored, so
 * it is changed while the call runs.
 */
package com.dralatec.traceback.integrations.facebook;

// Feistel-style cipher on two 32-bit halves with four S-box lookups per
// round; the key is reversed in place while not encrypting.
public final class FeistelCipher {

    /**
     * key needs at least keyLen + 2 entries, since the final XOR reads the last two, and result
     * needs at least two slots.
     */
    public static void processBlock(int b1, int b2, boolean encrypt, int keyLen, int[] key, int[][] sbox, int[] result) {
        if (!encrypt) {
            reverseKey(key);
        }
        for (int i = 0; i < keyLen; i++) {
            int t0 = b1 ^ key[i];
            int idx0 = t0 >>> 24;
            int idx1 = (t0 >>> 16) & 0xff;
            int idx2 = (t0 >>> 8) & 0xff;
            int idx3 = t0 & 0xff;
            int v = sbox[2][idx2];
            v ^= sbox[0][idx0] + sbox[1][idx1];
            v += sbox[3][idx3];
            b1 = b2 ^ v;
            b2 = t0;
        }
        // When decrypting, the key is still reversed at this point; with 18 words, these are the
        // original key[1] and key[0].
        int p1 = key[key.length - 2] ^ b1;
        int p2 = key[key.length - 1] ^ b2;
        if (!encrypt) {
            reverseKey(key);
        }
        result[0] = p2;
        result[1] = p1;
    }

    private static void reverseKey(int[] key) {
        for (int i = 0; i < key.length / 2; i++) {
            int t = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = t;
        }
    }
}
