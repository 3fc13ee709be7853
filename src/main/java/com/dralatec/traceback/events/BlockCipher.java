/*
 * Encrypts or decrypts one 64-bit block held as four chars. It runs 16 Feistel rounds, whose round
 * function mixes the four S-box tables of CipherTables, then whitens the result with subkeys 16
 * and 17. The block is rewritten in place, and its two halves are also returned. For decryption
 * the subkey array is reversed in place before the rounds and reversed back afterwards, so the
 * caller's array is shared state that changes during the call.
 */
package com.dralatec.traceback.events;

public final class BlockCipher {
    public static int[] processBlock(char[] charBuffer, int[] key, boolean forward) {
        // Chars 0 and 1 become the high and low 16 bits, so 0x0001 and 0x0002 give 0x00010002.
        int block0 = (charBuffer[0] << 16) + charBuffer[1];
        int block1 = (charBuffer[2] << 16) + charBuffer[3];
        if (!forward) {
            reverseKey(key);
        }
        int round;
        for (round = 0; round < 16; round++) {
            int f0 = substitute(block0 ^ key[round]);
            int newBlock0 = block0 ^ key[round];
            block0 = f0 ^ block1;
            block1 = newBlock0;
        }

        // whiten with the last two subkeys
        block0 ^= key[16];
        block1 ^= key[17];

        // write both halves back into the buffer, swapped
        int encrypted = block1;
        int decrypted = block0;
        charBuffer[0] = (char) (encrypted >>> (short) 16);
        charBuffer[1] = (char) encrypted;
        charBuffer[2] = (char) (decrypted >>> (short) 16);
        charBuffer[3] = (char) decrypted;

        if (!forward) {
            reverseKey(key);
        }

        return new int[]{encrypted, decrypted};
    }

    private static void reverseKey(int key[]) {
        for (int i = 0; i < key.length / 2; i++) {
            int t = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = t;
        }
    }

    private static int substitute(int in) {
        CipherTables tables = CipherTables.tables;
        // Feistel round function: combines the four table entries picked by the input's bytes
        int f = tables.sbox[0][in >>> 24] + tables.sbox[1][(in >>> 16) & 255];
        return (f ^ tables.sbox[2][(in >>> 8) & 255]) + tables.sbox[3][in & 255];
    }


}
