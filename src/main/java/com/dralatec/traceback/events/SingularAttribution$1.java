package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Queued by deliverAttribution through ThreadUtils.runOnMainThread: it hands the attribution data
 * to the listener under a name that dstr rebuilds from the static char table, then marks the
 * owning SingularAttribution ready, which stops the SingularAttribution$3 check. dstr takes one of
 * three inputs, chosen by the useBytes and useChars flags in that order, and in each mode reads
 * that input back to front through the table. Static counters advanced modulo 128 pick the table
 * shift by parity.
 */
final class SingularAttribution$1 extends SafeRunnable {
    private static int branchState;
    private static int branchSeed = 1;
    private static int charOffset = 242;
    private static char[] charTable = new char[]{'\u0165', '\u0159'};
    private static boolean useChars = true;
    private static boolean useBytes = true;
    private SingularAttribution singularAttribution;
    private AttributionListener attributionListener;
    private Map attributionData;

    SingularAttribution$1(SingularAttribution singularAttribution, AttributionListener attributionListener, Map attributionData) {
        this.singularAttribution = singularAttribution;
        this.attributionListener = attributionListener;
        this.attributionData = attributionData;
    }

    @Override
    public final void safeRun() throws Exception {
        int entry = branchSeed + 123;
        branchState = entry % 128;
        AttributionListener listener;
        int tableShift;
        // An even entry count shifts table lookups by 127, an odd one by 63.
        if ((entry % 2 != 0 ? 0 : 1) != 0) {
            listener = attributionListener;
            tableShift = 127;
        } else {
            listener = attributionListener;
            tableShift = 63;
        }
        listener.onAttribution(dstr(tableShift, null, null, "").intern(), attributionData, null);
        // Marked only after onAttribution returns, so if the listener throws, singularReady stays
        // false.
        SingularAttribution.markSingularReady(singularAttribution);
    }

    // Decodes an obfuscated string from bytes, chars or codes through the char table.
    private static String dstr(int shift, String chars, int[] codes, String bytes) throws UnsupportedEncodingException {
        int entry = branchSeed + 21;
        branchState = entry % 128;
        int entryParity = entry % 2;
        // ISO-8859-1 turns each char below 256 into one byte, but Java bytes are signed, so a byte
        // 0xE9 reads as -23 and indexes the table at shift - 23.
        byte[] input = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
        int position = 0;
        char[] key = chars != null ? chars.toCharArray() : null;

        char[] table = charTable;
        int offset = charOffset;
        if ((useBytes ? 38 : 46) != 46) {
            int length = input.length;
            char[] result = new char[length];
            for (; (position < length ? 32 : 3) == 32; position++) {
                // Position counts up while the input is read from its end: for length 3, result[0]
                // comes from input[2] and result[2] from input[0].
                result[position] = (char) (table[input[length - 1 - position] + shift] - offset);
            }
            return new String(result);
        }
        if (useChars) {
            int step = branchSeed + 95;
            branchState = step % 128;
            int length;
            char[] result;
            // With an odd step count position starts at 1, so result[0] keeps the zero char in
            // this mode.
            if (step % 2 != 0) {
                length = key.length;
                result = new char[length];
                position = 1;
            } else {
                length = key.length;
                result = new char[length];
            }
            for (; position < length; position++) {
                result[position] = (char) (table[key[length - 1 - position] - shift] - offset);
            }
            return new String(result);
        }
        // Codes mode runs only when both flags are false and, like the chars mode, subtracts
        // shift.
        int length = codes.length;
        char[] result = new char[length];
        int index = 0;
        while (true) {
            if ((index < length ? 8 : 90) != 8) {
                String decoded = new String(result);
                int exit = branchState + 77;
                branchSeed = exit % 128;
                if ((exit % 2 == 0 ? 1 : 0) != 1) {
                    return decoded;
                }
                try {
                    int fault = 1 / 0;
                    return decoded;
                } catch (Throwable e) {
                    throw e;
                }
            }
            result[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
            index++;
        }
    }
}
