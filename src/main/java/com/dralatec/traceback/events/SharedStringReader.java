/*
 * Rebuilds strings from an embedded numeric table and uses them to look up one string in the app's
 * shared preferences. decodeString turns a seed, a start character and a table index into text.
 * getStoredValue decodes a class name and tests whether that class loads; only on success does it
 * decode a preferences file name and key and read the value. The outcomes of the class test and
 * the read are kept in static fields, so later calls reuse them. The counter and stateIndex fields
 * are rewritten as calls run, and their parity picks between alternative branches.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedStringReader {

    /**
     * Table the decoder reads from; it falls back to encodedShorts only when this is null.
     */
    private static byte[] encodedBytes;
    private static int counter;
    private static short[] encodedShorts;
    /**
     * Added to each caller's index so the large negative indices passed by getStoredValue land
     * inside encodedBytes, e.g. -231075748 + 231075748 = 0.
     */
    private static int offset;
    private static int charBase;
    private static int stride;
    /**
     * Value read from preferences; it stays null until a read returns non-null, so a missing key
     * makes each call retry the lookup.
     */
    private static String cachedValue;
    /**
     * Outcome string of the one-time class test; once set it is never recomputed.
     */
    private static String checkResult;
    private static int stateIndex;

    static void initData() {
        encodedBytes = new byte[]{-90, 11, -4, 1, -11, -1, 0, 47, 19, -69, 15, 3, 51, -62, 11, -4, 1, -11, -1, 0, 15, 51, -63,
                -2, 12, -111, -16, 3, -2, -110, -14, 7, 11, -5, -107, 11, -4, 1, -11, -1, 0, 15, -111, -5, -12, 0};
        charBase = 1924655704;
        stride = 115;
        offset = 231075748;
    }
    static {
        stateIndex = 1;
        initData();
        cachedValue = null;
        checkResult = null;
        // counter still holds its default 0 here, so stateIndex becomes 105.
        int i2 = (counter + 105);
        stateIndex = (i2 % 128);
        int parity = i2 % 2;
    }

    // Decodes a string from the embedded byte (or short) table.
    private static String decodeString(int lengthSeed, int firstChar, short key, byte mask, int index) {
        StringBuilder sb = new StringBuilder();
        // Adding stride to the seed gives the length directly, except that a sum of -1 means the
        // length is stored in the table at offset + index; the -116 seeds used by getStoredValue
        // give -116 + 115 = -1.
        int length = lengthSeed + stride;
        int adjust = 0;
        int position = 1;
        int lengthFromTable;
        if ((length == -1 ? 0 : 1) != 1) {
            lengthFromTable = 1;
        } else {
            lengthFromTable = 0;
        }
        readLength: {
            if (lengthFromTable != 0) {
                int i7 = (stateIndex + 97);
                counter = (i7 % 128);
                if ((i7 % 2 != 0 ? 43 : 27) != 27) {
                    byte[] bytes = encodedBytes;
                    int hasBytes;
                    try {
                        int unused = 92 / 0;
                        hasBytes = bytes != null ? 72 : 45;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (hasBytes == 72) {
                        // The first table entry plus stride, narrowed to a byte, is the character
                        // count; the characters then come from the entries after it.
                        length = (byte) (encodedBytes[offset + index] + stride);
                        break readLength;
                    }
                } else if ((encodedBytes != null ? 1 : 0) == 1) {
                    length = (byte) (encodedBytes[offset + index] + stride);
                    break readLength;
                }
                length = (short) (encodedShorts[offset + index] + stride);
                int i8 = (counter + 97);
                stateIndex = (i8 % 128);
                int parity = i8 % 2;
            }
        }
        // A zero or negative length yields the empty string.
        if ((length > 0 ? 79 : 38) != 38) {
            // Together with adjust, which is 1 when the length came from the table, i15 starts at
            // index + offset + length - 1, the last entry of this string, and moves toward the
            // front.
            int i9 = index + length - 2 + offset;
            if ((lengthFromTable != 0 ? 0 : 1) != 1) {
                int i10 = (counter + 77);
                stateIndex = (i10 % 128);
                int parity = i10 % 2;
                adjust = 1;
            } else {
                int i11 = (counter + 17);
                stateIndex = (i11 % 128);
                int i12 = i11 % 2;
            }
            int i15 = (i9 + adjust);
            // The first character is not read from the table; it is firstChar shifted by charBase.
            char c2 = (char) (firstChar + charBase);
            sb.append(c2);
            for (; position < length; position++) {
                byte[] bArr = encodedBytes;
                int nextIndex;
                int nextChar;
                if (bArr != null) {
                    int i16 = (counter + 55);
                    stateIndex = (i16 % 128);
                    if (i16 % 2 == 0) {
                        nextIndex = i15 + 114;
                        nextChar = c2 - ((byte) (bArr[i15] * key) & mask);
                    } else {
                        // Each further character is the previous one plus a delta from the current
                        // entry mixed with key and mask; with key and mask both 0 the entry itself
                        // is the delta.
                        nextIndex = i15 - 1;
                        nextChar = c2 + ((byte) (bArr[i15] + key) ^ mask);
                    }
                } else {
                    short[] sArr3 = encodedShorts;
                    nextIndex = i15 - 1;
                    nextChar = c2 + ((short) (sArr3[i15] + key) ^ mask);
                }
                c2 = (char) nextChar;
                i15 = nextIndex;
                sb.append(c2);
            }
        }
        String sb2 = sb.toString();
        int i17 = (counter + 45);
        stateIndex = (i17 % 128);
        int parity = i17 % 2;
        return sb2;
    }

    // Returns the cached value, loading it once from shared preferences when the class check succeeds.
    public static String getStoredValue(Context context) {
        // Preferences are consulted only while no value is cached.
        if ((cachedValue == null ? 1 : 0) == 1) {
            // The class test runs at most once, and its result string is kept even when the class
            // cannot be loaded.
            if (checkResult == null) {
                int i = (counter + 7);
                stateIndex = (i % 128);
                int branch = i % 2 == 0 ? 61 : 75;
                try {
                    String result;
                    if (branch != 75) {
                        Class.forName(decodeString(104, -1924655605, (short) 0, (byte) 1, -231075748).intern());
                        result = decodeString(90, -1924655588, (short) 0, (byte) 1, -231075723);
                    } else {
                        Class.forName(decodeString(-116, -1924655605, (short) 0, (byte) 0, -231075748).intern());
                        result = decodeString(-116, -1924655588, (short) 0, (byte) 0, -231075723);
                    }
                    checkResult = result.intern();
                } catch (Throwable e) {
                    // Any failure in loading the class or decoding stores a fallback string
                    // decoded from a later table position instead of the success string.
                    checkResult = decodeString(-116, -1924655602, (short) 0, (byte) 0, -231075719).intern();
                }
            }
            // Preferences are read only when checkResult equals the string decoded with the same
            // arguments as the odd-parity success path; equals compares content, so interning does
            // not affect the match.
            if (checkResult.equals(decodeString(-116, -1924655588, (short) 0, (byte) 0, -231075723).intern())) {
                int i = (counter + 83);
                stateIndex = (i % 128);
                SharedPreferences sharedPreferences;
                String key;
                if ((i % 2 == 0 ? 94 : 61) != 61) {
                    sharedPreferences = context.getSharedPreferences(decodeString(31, -1924655607, (short) 0, (byte) 1,
                            -231075714).intern(), 1);
                    key = decodeString(54, -1924655587, (short) 0, (byte) 0, -231075706);
                } else {
                    sharedPreferences = context.getSharedPreferences(decodeString(-116, -1924655607, (short) 0, (byte) 0,
                            -231075714).intern(), 0);
                    key = decodeString(-116, -1924655587, (short) 0, (byte) 0, -231075706);
                }
                // getString yields null when the key is absent, leaving cachedValue null so the
                // next call tries again.
                cachedValue = sharedPreferences.getString(key.intern(), null);
            }
        }
        // The value is taken before the counter bookkeeping, which does not change what is
        // returned.
        String value = cachedValue;
        int i = (counter + 45);
        stateIndex = (i % 128);
        int parity = i % 2;
        return value;
    }
}
