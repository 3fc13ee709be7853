/*
 * Holds two AdNetwork implementations, one for each InneractiveAdManager class in two packages.
 * Each returns that class from getAdapterClass, and its getName runs a fixed string through its
 * own private decode and interns the result.
 */
package com.dralatec.traceback.events;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public final class SdkTargets {

    public static final class InneractiveAdTarget implements AdNetwork {
        private static int shift = 17;

        @Override
        public final String getName() {
            return decode(116, false, 55, 23, "").intern();
        }

        @Override
        public final Class getAdapterClass() {
            return InneractiveAdManager.class;
        }

        // Shifts each char, then optionally rotates and reverses the result.
        private static String decode(int mask, boolean shouldReverse, int dataLength, int rotation, String string) {
            char[] chars = string != null ? string.toCharArray() : null;
            // The output size comes from dataLength, so the input needs at least dataLength chars.
            char[] charArray = new char[dataLength];
            for (int i = 0; i < dataLength; i++) {
                // With mask 116 and shift 17, every char rises by 99, wrapping modulo 65536 on the
                // char cast.
                charArray[i] = (char) (chars[i] + mask);
                charArray[i] -= shift;
            }
            // This is a left rotation: with dataLength 5 and rotation 2, abcde becomes cdeab, and
            // rotation must not exceed dataLength.
            if (rotation > 0) {
                char[] tmpC = new char[dataLength];
                System.arraycopy(charArray, 0, tmpC, 0, dataLength);
                System.arraycopy(tmpC, 0, charArray, dataLength - rotation, rotation);
                System.arraycopy(tmpC, rotation, charArray, 0, dataLength - rotation);
            }
            // Reversal runs after rotation, so swapping the two steps changes the result.
            if (shouldReverse) {
                char[] reversed = new char[dataLength];
                for (int i2 = 0; i2 < dataLength; i2++) {
                    reversed[i2] = charArray[(dataLength - i2) - 1];
                }
                charArray = reversed;
            }
            return new String(charArray);
        }
    }

    public static final class InneractiveManagerTarget implements AdNetwork {
        private static char pairA = 4576;
        private static char pairB = 20546;
        private static char pairC = 59358;
        private static char pairD = 30009;

        @Override
        public final String getName() {
            return decode("").intern();
        }

        @Override
        public final Class getAdapterClass() {
            return com.inneractive.api.ads.sdk.InneractiveAdManager.class;
        }

        // Decodes the input two chars at a time; the first decoded char holds the result length.
        private static String decode(String string) {
            char[] charArray = string != null ? string.toCharArray() : null;
            char[] decoded = new char[charArray.length];
            char[] pair = new char[2];
            // The loop steps by two, so the input length must be even.
            for (int i = 0; i < charArray.length; i += 2) {
                pair[0] = charArray[i];
                pair[1] = charArray[i + 1];
                // PairSwapper gets the keys in the order A, D, B, C, not in declaration order.
                PairSwapper.swap(pair, pairA, pairD, pairB, pairC);
                decoded[i] = pair[0];
                decoded[i + 1] = pair[1];
            }
            // decoded[0] holds the length; for example, a value of 3 returns decoded[1] to
            // decoded[3].
            return new String(decoded, 1, decoded[0]);
        }
    }
}
