/*
 * Implements AdNetwork for HyprMX: getAdapterClass returns HyprMXProperties.class, and getName
 * interns what decode returns for fixed arguments. decode copies two seed strings into key arrays
 * and adjusts one char of each with seed3 and seed4. Then at each position it lets ArrayMixer
 * update the keys and XORs the input char with a key char and a constant built from decodeKey,
 * keyA and keyB.
 */
package com.dralatec.traceback.events;

import com.hyprmx.android.sdk.utility.HyprMXProperties;

public final class HyprMxTarget implements AdNetwork {
    private static long decodeKey = 2547670871877599172L;
    private static char keyA = 0;
    private static int keyB = 0;

    @Override
    public final String getName() {
        return decode("", "", '\0', -774707675, "").intern();
    }

    @Override
    public final Class getAdapterClass() {
        return HyprMXProperties.class;
    }

    // Two seed-derived key arrays are mixed for every position and XORed with the input.
    private static String decode(String seed1, String seed2, char seed3, int seed4, String string) {
        char[] char1 = string != null ? string.toCharArray() : null;
        char[] chars2 = seed2 != null ? seed2.toCharArray() : null;
        char[] chars1 = seed1 != null ? seed1.toCharArray() : null;
        char[] key1 = (char[]) chars1.clone();
        char[] key2 = (char[]) chars2.clone();
        key1[0] = (char) (((int) key1[0]) ^ seed3);
        key2[2] = (char) (((int) key2[2]) + seed4);
        char[] decoded = new char[char1.length];
        for (int i = 0; i < char1.length; i++) {
            ArrayMixer.mix(key1, key2, i);
            // (i + 3) % 4 reads key1[3], key1[0], key1[1], key1[2] in turn, so key1 needs four
            // chars.
            decoded[i] = (char) (((long) (char1[i] ^ key1[(i + 3) % 4])) ^ (decodeKey ^ (((long) keyA) ^ ((long) keyB))));
        }
        return new String(decoded);
    }
}
