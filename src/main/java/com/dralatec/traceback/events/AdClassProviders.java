/*
 * Supplies three AdNetwork implementations, each pairing a name with the Class object of one Unity
 * ads SDK entry point: UnityMonetization, com.unity3d.ads2.UnityAds and the older
 * com.unity3d.ads.UnityAds. Each getName rebuilds its name at call time with a private static
 * decode routine and interns the result, while getAdapterClass hands back a class literal. Every
 * nested class keeps its own pair of static counters, and its methods advance them modulo 128. The
 * parity of those counters, not any argument, picks which branch runs, so a fresh class starts
 * from flowState 0 and flowSeed 1.
 */
package com.dralatec.traceback.events;

import com.unity3d.ads2.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

public final class AdClassProviders {

    /**
     * Provider for the UnityMonetization SDK. Its name is built from a table in which each
     * character is derived from the previous one.
     */
    public final static class UnityMonetizationClassProvider implements AdNetwork {

        // Opaque control-flow counters
        private static int flowState;
        private static int flowSeed = 1;
        /**
         * Consulted only when dataBytes is null, both for a stored length and for the
         * per-character deltas.
         */
        private static short[] dataShorts;
        private static byte[] dataBytes = {};
        /**
         * charBase is added to firstChar to form the first character, lengthOffset to lengthKey
         * and to any stored length, and indexOffset to start to form a table index, so callers
         * pass values offset against these.
         */
        private static int charBase = 248921063;
        private static int lengthOffset = 112;
        private static int indexOffset = 70314835;

        // Decodes an obfuscated string constant from the data tables.
        private static String decode(int lengthKey, int firstChar, short shift, byte mask, int start) {
            StringBuilder builder = new StringBuilder();
            // A sum of exactly -1 means the length is not passed in but stored in the table at
            // start + indexOffset; any other sum is the length itself.
            int length = lengthKey + lengthOffset;
            int lengthStored;
            if ((length == -1 ? 0 : 1) != 1) {
                lengthStored = 1;
            } else {
                lengthStored = 0;
            }
            if (lengthStored != 0) {
                byte[] bytes = dataBytes;
                if (bytes != null) {
                    // The stored entry plus lengthOffset is narrowed to byte, so only stored
                    // lengths up to 127 work, and a result of zero or below leaves the builder
                    // empty.
                    length = (byte) (bytes[indexOffset + start] + lengthOffset);
                } else {
                    length = (short) (dataShorts[indexOffset + start] + lengthOffset);
                }
            }
            // A length of zero or less skips all table reads and returns an empty string.
            if (length > 0) {
                int next = flowSeed + 17;
                flowState = next % 128;
                int parity = next % 2;
                int last = start + length - 2 + indexOffset;
                int extra;
                // The walk starts at start + indexOffset + length - 2, or one slot higher when the
                // length was stored, because the slot at start then holds the length. Example:
                // with start + indexOffset = 10 and a passed length of 3, characters two and three
                // come from indices 11 and 10, while a stored length of 3 reads 12 and 11.
                if ((lengthStored != 0 ? 22 : 19) != 22) {
                    int step = flowState + 9;
                    flowSeed = step % 128;
                    int stepParity = step % 2;
                    extra = 0;
                } else {
                    int step = flowState + 17;
                    flowSeed = step % 128;
                    int stepParity = step % 2;
                    extra = 1;
                }
                int index = last + extra;
                // Narrowing to char means firstChar and charBase only need to agree modulo 65536.
                char c = (char) (firstChar + charBase);
                builder.append(c);
                // Each later character is the previous one plus the table entry after adding
                // shift, narrowing to byte (or short) and XOR-ing with mask. The += narrows back
                // to char, so sums wrap, and reading moves back one index per character.
                for (int n = 1; (n < length ? 1 : 0) == 1; n++) {
                    int nextIndex;
                    if (dataBytes != null) {
                        int step = flowState + 41;
                        flowSeed = step % 128;
                        int stepParity = step % 2;
                        byte[] bytes = dataBytes;
                        nextIndex = index - 1;
                        c += (byte) (bytes[index] + shift) ^ mask;
                    } else {
                        short[] shorts = dataShorts;
                        nextIndex = index - 1;
                        c += (short) (shorts[index] + shift) ^ mask;
                        int step = flowSeed + 59;
                        flowState = step % 128;
                        int stepParity = step % 2;
                    }
                    index = nextIndex;
                    builder.append(c);
                }
            }
            return builder.toString();
        }

        @Override
        public final String getName() {
            // The parity of flowState + 47 picks one of two lengthKey/shift pairs. On a first call
            // flowState is 0, so entry is 47, which is odd, and -61/-111 are used.
            int entry = flowState + 47;
            flowSeed = entry % 128;
            int lengthKey;
            int shift;
            if ((entry % 2 == 0 ? 53 : 36) != 53) {
                lengthKey = -61;
                shift = -111;
            } else {
                lengthKey = 6;
                shift = 81;
            }
            // intern returns the pooled instance, so repeated calls yield the same String object.
            return decode(lengthKey, -248920964, (short) shift, (byte) 0, -70314835).intern();
        }

        @Override
        public final Class getAdapterClass() {
            int entry = flowState + 35;
            flowSeed = entry % 128;
            int parity = entry % 2;
            Class<UnityMonetization> sdkClass = UnityMonetization.class;
            // Only flowSeed is written in this method, so the parity here follows flowState as
            // last set by decode. When flowState + 21 is odd, the literal is returned at once.
            int next = flowState + 21;
            flowSeed = next % 128;
            if ((next % 2 == 0 ? 81 : 27) != 81) {
                return sdkClass;
            }
            try {
                int length = ((Object[]) null).length;
                return sdkClass;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Provider for com.unity3d.ads2.UnityAds. Its name comes from a decode that runs 16-bit blocks
     * through BlockCipher instead of walking a char table.
     */
    public final static class UnityAdsClassProvider implements AdNetwork {

        /**
         * Cloned on every decode call, so whatever processBlock does to its round-key array never
         * reaches this field.
         */
        private static int[] key = {};
        // Opaque control-flow counters
        private static int flowSeed = 1;
        private static int flowState;

        @Override
        public final String getName() {
            // The parity of flowSeed + 33 picks the output length passed to decode. With the
            // initial flowSeed of 1 the sum is 34, which is even, so 25 is used.
            int entry = flowSeed + 33;
            flowState = entry % 128;
            String name = ((entry % 2 != 0 ? 67 : 22) != 67
                    ? decode(new int[]{}, 25)
                    : decode(new int[]{}, 56)).intern();
            int next = flowSeed + 63;
            flowState = next % 128;
            int parity = next % 2;
            return name;
        }

        @Override
        public final Class getAdapterClass() {
            int entry = flowSeed + 47;
            flowState = entry % 128;
            int branch = entry % 2 != 0 ? 96 : 38;
            int zero = 0;
            Class<UnityAds> sdkClass;
            // Both parity branches assign the same ads2 UnityAds literal; only the counter updates
            // differ.
            if (branch != 38) {
                sdkClass = UnityAds.class;
                try {
                    int crash = 6 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                sdkClass = UnityAds.class;
            }
            int next = flowState + 85;
            flowSeed = next % 128;
            if ((next % 2 == 0 ? 1 : zero) != 0) {
                try {
                    int length = ((Object[]) null).length;
                    return sdkClass;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return sdkClass;
        }

        // Decodes an obfuscated string constant, four chars per cipher block.
        private static String decode(int[] data, int length) {
            char[] block = new char[4];
            // Each int supplies two chars, its high and low 16 bits, so out has twice data.length
            // slots. data is consumed in pairs and must have an even length.
            char[] out = new char[data.length << 1];
            int[] roundKey = key.clone();
            int next = flowState + 37;
            flowSeed = next % 128;
            if (next % 2 == 0) {}
            for (int n = 0; (n < data.length ? 1 : 0) != 0; n += 2) {
                // block holds the high and low halves of data[n] and then of data[n+1]. For
                // example, 0x00120034 gives 0x0012 then 0x0034.
                block[0] = (char) (data[n] >> 16);
                block[1] = (char) data[n];
                int second = n + 1;
                block[2] = (char) (data[second] >> 16);
                block[3] = (char) data[second];
                // The four chars are read back from block afterwards, so processBlock's output
                // must land in that array. The false flag is the same on every call.
                BlockCipher.processBlock(block, roundKey, false);
                // Pair n fills out[2n] through out[2n+3]; two pairs fill out[0..7].
                int pos = n << 1;
                out[pos] = block[0];
                out[pos + 1] = block[1];
                out[pos + 2] = block[2];
                out[pos + 3] = block[3];
            }
            // Only the first length chars are kept, so length may not exceed twice data.length.
            String str = new String(out, 0, length);
            int after = flowState + 81;
            flowSeed = after % 128;
            if (after % 2 == 0) {
                try {
                    ((UnityAdsClassProvider) null).superHashCode();
                    return str;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return str;
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Provider for the older com.unity3d.ads.UnityAds class. Its name comes from a per-char shift
     * followed by a rotation.
     */
    public final static class LegacyUnityAdsClassProvider implements AdNetwork {

        /**
         * Subtracted after the caller's offset is added, so the net shift is offset - charOffset:
         * 215 - 119 = 96 for getName.
         */
        private static int charOffset = 119;
        // Opaque control-flow counters
        private static int flowSeed = 1;
        private static int flowState;

        @Override
        public final String getName() {
            int entry = flowState + 113;
            flowSeed = entry % 128;
            int parity = entry % 2;
            String name = decode(215, false, 24, 2,
                    "")
                    .intern();
            int next = flowState + 67;
            flowSeed = next % 128;
            int nextParity = next % 2;
            return name;
        }

        @Override
        public final Class getAdapterClass() {
            int entry = flowState + 47;
            flowSeed = entry % 128;
            int parity = entry % 2;
            Class<com.unity3d.ads.UnityAds> sdkClass = com.unity3d.ads.UnityAds.class;
            // On a fresh class flowState is 0, so flowSeed becomes 47 and next is 72. That is
            // even, so the class literal is returned at once.
            int next = flowSeed + 25;
            flowState = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 1) {
                return sdkClass;
            }
            try {
                int length = ((Object[]) null).length;
                return sdkClass;
            } catch (Throwable th) {
                throw th;
            }
        }

        // Decodes an obfuscated string constant: shifts, rotates and optionally reverses the chars.
        private static String decode(int offset, boolean reverse, int length, int rotation, String text) {
            Object source = text;
            int r = 0;
            // A null text leaves source null, so chars is null and any positive length fails at
            // the first read.
            if ((text != null ? 0 : 1) == 0) {
                int next = flowState + 73;
                flowSeed = next % 128;
                if ((next % 2 == 0 ? 86 : 1) != 86) {
                    source = text.toCharArray();
                } else {
                    source = text.toCharArray();
                    try {
                        int crash = 63 / 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }
            char[] chars = (char[]) source;
            char[] shifted = new char[length];
            int n = 0;
            while ((n < length ? 1 : 0) != 0) {
                // Only the first length chars of text are used, so text must hold at least that
                // many. The char store wraps the shifted value modulo 65536.
                shifted[n] = (char) (chars[n] + offset);
                shifted[n] -= charOffset;
                n++;
                int step = flowSeed + 33;
                flowState = step % 128;
                if (step % 2 != 0) {}
            }
            if (rotation > 0) {
                int step = flowSeed + 63;
                flowState = step % 128;
                int stepParity = step % 2;
                char[] copy = new char[length];
                System.arraycopy(shifted, 0, copy, 0, length);
                // This rotates left by rotation: length 5 with rotation 2 turns abcde into cdeab.
                // rotation must not exceed length, or tail goes negative.
                int tail = length - rotation;
                System.arraycopy(copy, 0, shifted, tail, rotation);
                System.arraycopy(copy, rotation, shifted, 0, tail);
            }
            char[] result;
            // Reversal runs after the rotation, so cdeab would become baedc. getName passes false,
            // so its result is returned as rotated.
            if (reverse) {
                int step = flowState + 113;
                flowSeed = step % 128;
                if (step % 2 == 0) {}
                result = new char[length];
                while (r < length) {
                    int before = flowSeed + 77;
                    flowState = before % 128;
                    int beforeParity = before % 2;
                    result[r] = shifted[length - r - 1];
                    r++;
                    int after = flowSeed + 17;
                    flowState = after % 128;
                    int afterParity = after % 2;
                }
            } else {
                result = shifted;
            }
            return new String(result);
        }
    }
}
