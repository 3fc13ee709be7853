package com.dralatec.traceback.events;

import com.fyber.Fyber;

public final class FyberTarget implements AdNetwork {
    private static long decodeKey = 6924556400542617005L;

    @Override
    public final String getName() {
        return decode('\u2110', 0, 15).intern();
    }

    @Override
    public final Class getAdapterClass() {
        return Fyber.class;
    }

    // Reads dataLength chars of charData starting at offset and XORs each with the seed and a position-based key.
    private static String decode(char seed, int offset, int dataLength) {
        char[] charArray = new char[dataLength];
        for (int i = 0; i < dataLength; i++) {
            charArray[i] = (char) (((long) (charData[offset + i] ^ seed)) ^ (((long) i) * decodeKey));
        }
        return new String(charArray);
    }

    private static char[] charData = new char[0];
}
