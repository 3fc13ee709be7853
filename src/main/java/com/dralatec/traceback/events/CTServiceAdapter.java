/*
 * Implements AdNetwork by returning a name decoded from an embedded literal and the imported
 * CTService class. Both methods and decodeString share the static counters seedA and seedB: each
 * step adds a constant to one counter, stores the sum modulo 128 in the other, and tests the sum's
 * parity to pick a branch.
 */
package com.dralatec.traceback.events;

import com.cloudtech.ads.core.CTService;

public final class CTServiceAdapter implements AdNetwork {
    @Override
    public final String getName() {
        String result;
        // The sum goes modulo 128 into seedA, and its parity, not the stored value, decides which
        // branch runs.
        int tmp = seedB + 91;
        seedA = tmp % 128;
        if (tmp % 2 != 0) {
            result = decodeString("").intern();
            ((CTServiceAdapter) null).superHashCode();
        } else {
            result = decodeString("").intern();
        }
        return result;
    }

    @Override
    public final Class getAdapterClass() {
        Class result;
        int tmp = seedB + 121;
        seedA = tmp % 128;
        if (tmp % 2 == 0) {
            result = CTService.class;
        } else {
            result = CTService.class;
            int length = ((Object[]) null).length;
        }
        int tmp2 = seedA + 95;
        seedB = tmp2 % 128;
        return result;
    }

    // XOR-decodes the characters after the first one, which serves as the multiplier.
    private static String decodeString(String chunk) {
        char[] input = null;
        if (chunk != null) {
            int tmp = seedA + 57;
            seedB = tmp % 128;
            if (tmp % 2 == 0) {
                input = chunk.toCharArray();
                int unused = 9 / 0;
            } else {
                input = chunk.toCharArray();
            }
        }
        // The first character is not output but serves as the per-index multiplier, so the result
        // is one character shorter than the input.
        char prefix = input[0];
        char[] result = new char[input.length - 1];
        int i = 1;
        int tmp2 = seedA + 23;
        seedB = tmp2 % 128;
        if (tmp2 % 2 == 0) {
        }
        for (; i < input.length; i++) {
            // Multiplication binds before XOR, so with prefix 65 at i = 2 the input char is XORed
            // with 130 and then with key.
            result[i - 1] = (char) (int) (input[i] ^ i * prefix ^ key);
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * The XOR is done in long and narrowed through int to char, so only the low 16 bits of key
     * reach a decoded character.
     */
    private static long key = 6203725817332408421L;
    private static int seedA;
    private static int seedB = 1;
}
