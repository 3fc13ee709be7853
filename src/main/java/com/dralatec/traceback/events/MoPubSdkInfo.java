/*
 * Reports an ad network: getAdapterClass returns the MoPub SDK class and getName returns a string
 * built by decode. decode turns each char of its text argument into an output char by XOR with a
 * key stream that ArrayMixer.mix derives from two four-char arrays at each position. Every method
 * steps the shared statics callCounter and tempIndex modulo 128, and their parity picks branches;
 * the statics are unsynchronized.
 */
package com.dralatec.traceback.events;

import com.mopub.common.MoPub;

/**
 * Implementation of {@link #getAdapterClass()} and {@link #getName()} for MoPub.
 */
public final class MoPubSdkInfo implements AdNetwork {

    /**
     * Decodes a string constant with a key stream mixed per character.
     */
    private static String decode(String arr, String k, char a, int s, String alphabet) {
        // The last parameter is the text to transform and sets the output length; arr and k are
        // key arrays of at least four chars, as index 2 and (i + 3) % 4 are read.
        char[] A = null;
        if (alphabet != null) {
            int temp = tempIndex + 111;
            callCounter = temp % 128;
            if (temp % 2 != 0) {
                A = alphabet.toCharArray();
            } else {
                A = alphabet.toCharArray();
                try {
                    int unused = 38 / 0;
                } catch (Throwable refuse) {
                    throw refuse;
                }
            }
        }
        char[] K = null;
        if (k != null) {
            int temp = tempIndex + 35;
            callCounter = temp % 128;
            if (temp % 2 == 0) {
                K = k.toCharArray();
                try {
                    int unused = ((Object[]) null).length;
                } catch (Throwable refuse) {
                    throw refuse;
                }
            } else {
                K = k.toCharArray();
            }
        }
        char[] B = null;
        if (arr != null) {
            B = arr.toCharArray();
            int temp = callCounter + 117;
            tempIndex = temp % 128;
            boolean isFlagSet = temp % 2 != 0;
        }
        B = B.clone();
        K = K.clone();
        // a is folded into the first char of B and s into the third of K, so each call site's char
        // and int change the key stream before the first char.
        B[0] = (char)(B[0] ^ a);
        K[2] += s;
        char[] resultBuffer = new char[A.length];
        int i = 0;
        while (i < resultBuffer.length) {
            int temp = tempIndex + 59;
            callCounter = temp % 128;
            if (temp % 2 == 0) {
                ArrayMixer.mix(B, K, i);
                resultBuffer[i] = (char) (int) ((A[i] ^ B[(i >> 3) / 5]) / mask / offset - xorKey);
                i += 124;
                continue;
            }
            ArrayMixer.mix(B, K, i);
            // mask and offset are never reassigned in this class and stay 0, so XOR with them
            // leaves the char as is; only B[(i + 3) % 4] and xorKey alter it.
            resultBuffer[i] = (char) (int) (A[i] ^ B[(i + 3) % 4] ^ mask ^ offset ^ xorKey);
            i++;
        }
        return new String(resultBuffer);
    }

    /**
     * The four int and long statics are shared by all methods; only callCounter and tempIndex are
     * advanced.
     */
    private static int offset = 0;
    private static int callCounter = 1;
    private static char xorKey = '\ua54e';
    private static int tempIndex = 0;
    private static long mask = 0L;

    @Override
    /**
     * {@inheritDoc}
     */
    public final String getName() {
        int temp = tempIndex + 43;
        callCounter = temp % 128;
        boolean isFlagSet = temp % 2 != 0;
        String name = (decode("", "\0\0\0\0", '\0', 0,
                "")).intern();
        int temp1 = callCounter + 81;
        tempIndex = temp1 % 128;
        isFlagSet = temp1 % 2 != 0;
        return name;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public final Class getAdapterClass() {
        int temp = callCounter + 55;
        tempIndex = temp % 128;
        boolean isFlagSet = temp % 2 != 0;
        // Both branches pick MoPub.class; the parity decides only what follows.
        Class moPubClass = null;
        if(isFlagSet) {
            moPubClass = MoPub.class;
            try {
                int unused = 91 / 0;
            } catch (Throwable refuse) {
                throw refuse;
            }
        } else {
            moPubClass = MoPub.class;
        }
        int temp2 = callCounter + 119;
        tempIndex = temp2 % 128;
        isFlagSet = temp2 % 2 != 0;
        return moPubClass;
    }}
