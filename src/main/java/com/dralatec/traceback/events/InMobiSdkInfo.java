/*
 * Reports the InMobi SDK as an AdNetwork. getAdapterClass returns InMobiSdk.class, and getName
 * builds its string through decode. decode rebuilds text two characters at a time, using CharMath
 * with gridKey to place each character and decodeTable to look up the output. The static counters
 * callCounter and tempIndex are rewritten on every call, and inside decode they choose which
 * branch reads each pair.
 */
package com.dralatec.traceback.events;

import com.inmobi.sdk.InMobiSdk;

/**
* Implementation of {@link #getAdapterClass()} and {@link #getName()} for InMobi.
*/
public final class InMobiSdkInfo implements AdNetwork {

    /**
     * Decodes a string constant pair by pair.
     * @param arr Encoded characters.
     * @param size Length of the decoded string.
     * @param k Offset subtracted from pairs of equal characters.
     * @return String constant.
     */
    private static String decode(String arr, int size, byte k) {
        char[] chars = (arr != null) ? arr.toCharArray() : null;
        char[] alphabet = decodeTable;
        char key = gridKey;
        char[] decoded = new char[size];
        // An odd size leaves one trailing character outside the pairs. It is decoded alone by
        // subtracting k: with size 5, index 4 becomes chars[4] minus k, and the pair loop handles
        // indices 0 to 3.
        if (size % 2 != 0) {
            size--;
            decoded[size] = (char)(chars[size] - k);
        }

        if (size > 1) {
            int temp = tempIndex + 77;
            callCounter = temp % 128;
            boolean condition = temp % 2 == 0;
            for (int i = 0; i < size; i += 2) {
                int temp2 = callCounter + 93;
                tempIndex = temp2 % 128;
                char first;
                char second;
                if (temp2 % 2 == 0) {
                    first = chars[i];
                    second = chars[i + 1];
                } else {
                    first = chars[i];
                    second = chars[i % 1];
                }
                // Pairs of two equal characters skip the table and only have k subtracted from
                // each, as is done for the trailing odd character.
                if (first == second) {
                    decoded[i] = (char)(first - k);
                    decoded[i + 1] = (char)(second - k);
                    continue;
                }

                // Each character gets a row and a column value from CharMath under the same key.
                // How those values compare picks one of three cases below.
                int firstRow = CharMath.row(first, key);
                int firstCol = CharMath.column(first, key);
                int secondRow = CharMath.row(second, key);
                int secondCol = CharMath.column(second, key);
                // When the column values agree, both row values go through CharMath.shift while
                // each keeps its own column.
                if (firstCol == secondCol) {
                    int temp3 = callCounter + 115;
                    tempIndex = temp3 % 128;
                    condition = temp3 % 2 == 0;
                    int shiftedFirst = CharMath.shift(firstRow, key);
                    int shiftedSecond = CharMath.shift(secondRow, key);
                    int indexFirst = CharMath.combine(shiftedFirst, firstCol, key);
                    int indexSecond = CharMath.combine(shiftedSecond, secondCol, key);
                    decoded[i] = alphabet[indexFirst];
                    decoded[i + 1] = alphabet[indexSecond];
                } else if (firstRow == secondRow) {
                    int shiftedFirst = CharMath.shift(firstCol, key);
                    int shiftedSecond = CharMath.shift(secondCol, key);
                    int indexFirst = CharMath.combine(firstRow, shiftedFirst, key);
                    int indexSecond = CharMath.combine(secondRow, shiftedSecond, key);
                    decoded[i] = alphabet[indexFirst];
                    decoded[i + 1] = alphabet[indexSecond];
                } else {
                    int indexFirst = CharMath.combine(firstRow, secondCol, key);
                    int indexSecond = CharMath.combine(secondRow, firstCol, key);
                    decoded[i] = alphabet[indexFirst];
                    decoded[i + 1] = alphabet[indexSecond];
                }
            }
        }

        return new String(decoded);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public final String getName() {
        // The counters are updated on every call, whichever branch returns.
        int temp = callCounter + 19;
        tempIndex = temp % 128;
        boolean condition = temp % 2 == 0;
        // The result is interned, so repeated calls return the same canonical String instance.
        String value = decode("",
                24, (byte)110).intern();
        int temp2 = callCounter + 125;
        tempIndex = temp2 % 128;
        if (temp2 % 2 == 0) {
            return value;
        }
        try {
            ((InMobiSdkInfo) null).superHashCode();
            return value;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public final Class getAdapterClass() {
        // Both branches assign InMobiSdk.class, so the result does not depend on the counter
        // values.
        int t = callCounter+57;
        tempIndex = t % 128;
        boolean b = t % 2 != 0;
        Class adapterClass = null;
        if(b) adapterClass = InMobiSdk.class;
        else adapterClass = InMobiSdk.class;
        int t2 = callCounter+11;
        tempIndex = t2 % 128;
        boolean b2 = t2 % 2 != 0;
        return adapterClass;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Key passed to every CharMath call in decode.
     */
    private static char gridKey = 4;
    /**
     * Counter read and rewritten together with tempIndex on each call to decode, getName and
     * getAdapterClass.
     */
    private static int callCounter = 1;
    private static int tempIndex = 0;
    /** Characters for operations to reduce strings. */
    private static char[] decodeTable = {};
}
