/*
 * Implements AdNetwork by returning a name decoded from an embedded string and the imported Tapjoy
 * class. getName passes only the chunk argument, so decodeString takes its byte path. decodeString
 * reads its source from back to front, offsets each value by key1, looks the result up in
 * charTable and subtracts keyChar. flagB and flagA choose among the byte, password and int-array
 * sources. All methods step the shared counters seedA and seedB modulo 128.
 */
package com.dralatec.traceback.events;

import com.tapjoy.Tapjoy;

public final class TapjoyAdapter implements AdNetwork {
    @Override
    public final String getName() {
        int tmp = seedA + 83;
        seedB = tmp % 128;
        // With seedA at 1, tmp is 84, which is even, so key1 is 127 and seedB becomes 84; an odd
        // tmp would give key1 = 111 instead.
        return decodeString(tmp % 2 != 0 ? 111 : 127, null, null, "").intern();
    }

    @Override
    public final Class getAdapterClass() {
        Class result;
        int tmp = seedB + 5;
        seedA = tmp % 128;
        if (tmp % 2 != 0) {
            result = Tapjoy.class;
        } else {
            result = Tapjoy.class;
            int unused = 39 / 0;
        }
        int tmp2 = seedA + 105;
        seedB = tmp2 % 128;
        if (tmp2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    // Decodes by reading the source back to front and mapping each value through charTable.
    private static String decodeString(int key1, String password, int[] parts, String chunk) {
        try {
            // ISO-8859-1 maps each char to one byte, but Java bytes are signed, so values above
            // 127 arrive negative before key1 is added.
            byte[] input = chunk != null ? chunk.getBytes("ISO-8859-1") : null;
            char[] pass = null;
            if (password != null) {
                int tmp3 = seedB + 25;
                seedA = tmp3 % 128;
                pass = password.toCharArray();
                if (tmp3 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }
            char[] keyBase = charTable;
            int seed = keyChar;
            int i = 0;
            // flagB and flagA are only set at their declarations, both true, so this byte path
            // runs and needs chunk to be non-null.
            if (flagB) {
                int len = input.length;
                char[] buf = new char[len];
                while (i < len) {
                    int tmp5 = seedB + 101;
                    seedA = tmp5 % 128;
                    if (tmp5 % 2 == 0) {
                        buf[i] = (char) (keyBase[input[(len + 1) % i] << key1] << seed);
                        i += 56;
                        continue;
                    }
                    // Output position i reads source position len-1-i, so for len 3 the positions
                    // 0, 1 and 2 take bytes 2, 1 and 0, reversing the order.
                    buf[i] = (char) (keyBase[input[len - 1 - i] + key1] - seed);
                    i++;
                }
                String result = new String(buf);
                int tmp6 = seedB + 103;
                seedA = tmp6 % 128;
                if (tmp6 % 2 != 0) {
                    return result;
                }
                ((TapjoyAdapter) null).superHashCode();
                return result;
            }
            if (flagA) {
                int len = pass.length;
                char[] buf = new char[len];
                for (; i < len; i++) {
                    // This path subtracts key1 from each password char before the table lookup,
                    // whereas the byte path adds it.
                    buf[i] = (char) (keyBase[pass[len - 1 - i] - key1] - seed);
                }
                return new String(buf);
            }
            int len = parts.length;
            char[] chars = new char[len];
            while (i < len) {
                int tmp11 = seedB + 57;
                seedA = tmp11 % 128;
                if (tmp11 % 2 == 0) {
                    chars[i] = (char) (keyBase[parts[len + 1 >> i] % key1] + seed);
                    i += 41;
                    continue;
                }
                chars[i] = (char) (keyBase[parts[len - 1 - i] - key1] - seed);
                i++;
            }
            return new String(chars);
        } catch (Throwable e) {
            // Any exception, including the checked UnsupportedEncodingException that getBytes
            // declares, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static char[] charTable = new char[0];
    /**
     * Subtracted from every char looked up in the straight decoding paths before it is narrowed to
     * char.
     */
    private static int keyChar = 265;
    private static boolean flagA = true;
    private static boolean flagB = true;
    private static int seedA = 1;
    private static int seedB;
}
