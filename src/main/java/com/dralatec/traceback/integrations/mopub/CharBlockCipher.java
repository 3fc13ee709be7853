package com.dralatec.traceback.integrations.mopub;

/**
 * Block cipher over a 64-bit block held in four chars.
 */
public final class CharBlockCipher {
    /**
     * Enciphers or deciphers the block in place.
     *
     * @param key The four-char block, overwritten with the result.
     * @param state The round subkeys.
     * @param shouldPerformEncryption Whether to decrypt or encrypt the block.
     * @return The processed data block as two ints.
     */
    public static int[] cipherBlock(final char[] key, final int[] state, final boolean shouldPerformEncryption) {
        // Initiate the input to this cipher block
        int topHalf = (key[0] << 16) + key[1];
        // Chars are unsigned, so each half packs two 16-bit words with no sign extension.
        int bottomHalf = (key[2] << 16) + key[3];

        // Reverse our state array for decryption
        if (!shouldPerformEncryption) {
            // Rounds use state[0..15] and whitening uses state[16] and state[17]. Reversing in
            // place therefore assumes exactly 18 entries.
            reverseArray(state);
        }

        for (int i = 0; i < 16; i++) {
            int temp = topHalf ^ state[i];
            // The halves swap every round.
            topHalf = bottomHalf ^ circularBlockCipherProcess(temp);
            bottomHalf = temp;
        }

        // Final whitening with the last two subkeys.
        final int left = state[16] ^ topHalf;
        final int right = state[17] ^ bottomHalf;

        // Right comes first, undoing the swap from the final round. key[] below gets the same
        // order.
        final int[] halves = {right, left};

        // Replace the 4 char buffer with our finished result
        key[0] = (char) (right >>> 16);
        key[1] = (char) right;
        key[2] = (char) (left >>> 16);
        key[3] = (char) left;

        // Reverse our state array after decryption
        if (!shouldPerformEncryption) {
            // Restores the shared subkey order for the next call.
            reverseArray(state);
        }

        return halves;
    }

    /**
     * Round function combining the four S-box lookups for the given word.
     */
    private static int circularBlockCipherProcess(int T) {
        // Each of the four tables needs 256 entries. The unsigned shift keeps the top-byte index
        // in 0..255.
        return ((((CipherTables.INSTANCE.sBoxes[0][T >>> 24] + CipherTables.INSTANCE.sBoxes[1][(T >>> 16) & 0xFF]) ^
                CipherTables.INSTANCE.sBoxes[2][(T >>> 8) & 0xFF]) + CipherTables.INSTANCE.sBoxes[3][T & 0xFF]));
    }

    /**
     * Reverse the order of the given array, in-place.
     */
    private static void reverseArray(final int[] array) {
        for (int i = 0; i < (array.length / 2); i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}
