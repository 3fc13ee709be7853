package com.dralatec.traceback.integrations.mopub;

/**
 * Implementation of the block cipher algorithm.
 */
public final class IntBlockCipher {
    /**
     * Processes a single block of data, encrypting or decrypting it with the supplied key.
     *
     * @param blockLeft The left half of the block.
     * @param blockRight The right half of the block.
     * @param shouldPerformEncryption Whether to perform encryption or decryption.
     * @param numRounds The number of rounds to repeat the process.
     * @param key The round subkeys.
     * @param sBoxes The S Boxes.
     * @param buffer Receives the two processed halves of the block.
     */
    public static void processBlock(int blockLeft, int blockRight, boolean shouldPerformEncryption, int numRounds, int[] key,
            int[][] sBoxes, int[] buffer) {

        if (!shouldPerformEncryption) {
            // Decryption walks the subkeys backwards. The caller's array is reversed in place
            // until it is restored below.
            reverseArray(key);
        }

        for (int i = 0; i < numRounds; i++) {
            int temp = blockLeft ^ key[i];
            // Each S-box lookup takes one byte of temp. The unsigned shift keeps the top byte in
            // 0..255 even when temp is negative, so each table needs 256 entries.
            int tempAfterSbox = ((sBoxes[0][temp >>> 24] + sBoxes[1][(temp >>> 16) & 0xFF]) ^ sBoxes[2][(temp >>> 8) & 0xFF]) + sBoxes[3][temp & 0xFF];
            // The halves swap every round.
            blockLeft = blockRight ^ tempAfterSbox;
            blockRight = temp;
        }

        // Final whitening with the last two key words.
        blockLeft ^= key[key.length - 2];
        blockRight ^= key[key.length - 1];

        if (!shouldPerformEncryption) {
            // Puts the caller's key back in its original order. An exception before this point
            // leaves it reversed.
            reverseArray(key);
        }

        // The halves are written swapped, undoing the swap from the last round.
        buffer[0] = blockRight;
        buffer[1] = blockLeft;
    }

    /* **************************************Reverse Array**************************************************/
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
