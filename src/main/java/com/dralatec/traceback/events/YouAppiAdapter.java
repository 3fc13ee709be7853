/*
 * Implements AdNetwork by returning a name built by decodeString and the imported YouAPPi class.
 * decodeString copies chunk and password, XORs prefix into the first chunk character and adds
 * appendix to the third password character. For each index it then lets ArrayMixer.mix update both
 * copies and XORs the fragment character with one element of the chunk copy and the static keys.
 * seedA and seedB are shared counters stepped modulo 128.
 */
package com.dralatec.traceback.events;

import com.youappi.sdk.YouAPPi;

public final class YouAppiAdapter implements AdNetwork {
    @Override
    public final String getName() {
        int tmp = seedB + 7;
        seedA = tmp % 128;
        String result = decodeString("", "\0\0\0\0", '\0', -580853291, "").intern();
        int tmp2 = seedB + 81;
        seedA = tmp2 % 128;
        if (tmp2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    @Override
    public final Class getAdapterClass() {
        Class result;
        int tmp = seedB + 19;
        seedA = tmp % 128;
        if (tmp % 2 == 0) {
            result = YouAPPi.class;
        } else {
            result = YouAPPi.class;
            int unused = 54 / 0;
        }
        return result;
    }

    // XOR-decodes fragment with a keystream mixed from chunk and password.
    private static String decodeString(String chunk, String password, char prefix, int appendix, String fragment) {
        int tmp = seedA + 69;
        seedB = tmp % 128;
        if (tmp % 2 == 0) {
            int unused = 98 / 0;
        }
        char[] input = null;
        if (fragment != null) {
            input = fragment.toCharArray();
            int tmp4 = seedA + 49;
            seedB = tmp4 % 128;
            if (tmp4 % 2 == 0) {
            }
        }
        char[] inB = null;
        if (password != null) {
            inB = password.toCharArray();
            int tmp6 = seedA + 39;
            seedB = tmp6 % 128;
        }
        char[] data = null;
        if (chunk != null) {
            int tmp8 = seedB + 125;
            seedA = tmp8 % 128;
            data = chunk.toCharArray();
        }
        // Cloning keeps the tweaks below and the updates made by mix away from data and inB; chunk
        // and password must both be non-null for these clones.
        char[] copyA = data.clone();
        char[] copyB = inB.clone();
        copyA[0] ^= prefix;
        // The cast keeps only the low 16 bits of appendix, and inB needs at least three characters
        // for index 2.
        copyB[2] += (char) appendix;
        int length = input.length;
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            ArrayMixer.mix(copyA, copyB, i);
            // rot cycles through 3, 0, 1, 2 as i goes 0, 1, 2, 3, so copyA must hold at least four
            // characters.
            int rot = (i + 3) % 4;
            // Because key2 is a long, the whole XOR is computed in long and narrowed to char,
            // keeping its low 16 bits.
            result[i] = (char) (input[i] ^ copyA[rot] ^ key2 ^ key ^ keyChar);
            i++;
            int tmp14 = seedA + 67;
            seedB = tmp14 % 128;
        }
        return new String(result);
    }

    private static int seedA;
    private static int seedB = 1;
    private static int key = 2038064482;
    private static long key2;
    private static char keyChar;
}
