package com.dralatec.traceback.events;

import com.ironsource.mediationsdk.IronSource;

public final class IronSourceTarget implements AdNetwork {
    private static char padChar = '\u0004';
    private static char[] table = new char[0];

    @Override
    public final String getName() {
        return decode("", 38, (byte) 97).intern();
    }

    @Override
    public final Class getAdapterClass() {
        return IronSource.class;
    }

    // Grid-based pair decoding: each char pair is located by row and column and mapped back through the table.
    private static String decode(String string, int length, byte pad) {
        int i;
        char[] chars = string != null ? string.toCharArray() : null;
        char[] cipherTable = table;
        char pad2 = padChar;
        char[] decoded = new char[length];
        if (length % 2 != 0) {
            i = length - 1;
            decoded[i] = (char) (chars[i] - pad);
        } else {
            i = length;
        }
        if (i > 1) {
            for (int start = 0; start < i; start += 2) {
                char orig1 = chars[start];
                char orig2 = chars[start + 1];
                if (orig1 == orig2) {
                    decoded[start] = (char) (orig1 - pad);
                    decoded[start + 1] = (char) (orig2 - pad);
                } else {
                    int a1 = CharMath.row(orig1, pad2);
                    int b1 = CharMath.column(orig1, pad2);
                    int a2 = CharMath.row(orig2, pad2);
                    int b2 = CharMath.column(orig2, pad2);
                    if (b1 == b2) {
                        a1 = CharMath.shiftBack(a1, pad2);
                        a2 = CharMath.shiftBack(a2, pad2);
                    } else if (a1 == a2) {
                        b1 = CharMath.shiftBack(b1, pad2);
                        b2 = CharMath.shiftBack(b2, pad2);
                    } else {
                        int tmpB = b1;
                        b1 = b2;
                        b2 = tmpB;
                    }
                    decoded[start] = cipherTable[CharMath.combine(a1, b1, pad2)];
                    decoded[start + 1] = cipherTable[CharMath.combine(a2, b2, pad2)];
                }
            }
        }
        return new String(decoded);
    }
}
