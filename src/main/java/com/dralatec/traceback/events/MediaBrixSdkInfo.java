/*
 * Reports an ad network: getAdapterClass returns the MediaBrixService SDK class and getName
 * returns a string built by decode. All methods step the shared statics callCounter and tempIndex,
 * each sum reduced modulo 128, and the parity of a sum picks the branch taken. The counters are
 * unsynchronized, so concurrent calls interleave their updates.
 */
package com.dralatec.traceback.events;

import com.mediabrix.android.service.MediaBrixService;

/**
 * Implementation of {@link #getAdapterClass()} and {@link #getName()} for MediaBrix.
 */
public final class MediaBrixSdkInfo implements AdNetwork {

    /** XOR key for decoding strings. */
    private static long decodeKey = -6787697766807912072L;

    /** Decodes a string whose first character seeds the per-position XOR. */
    private static String decode(String s) {
        char[] d = (s!=null)?s.toCharArray():null;
        if(d!=null) {
            int temp = tempIndex + 69;
            callCounter = temp % 128;
            int splitter = temp % 2;
        }
        // The output is one char shorter than the input, because the first char only seeds the
        // mask.
        char sp = d[0];
        char[] h = new char[d.length - 1];
        int temp = 7 + callCounter;
        tempIndex = temp % 128;
        int splitter = temp % 2;
        for (int q = 1; q < d.length; ++q) {
            // The mask grows with position: for a seed of 65, position 2 uses 130; the char cast
            // keeps only the low 16 bits of the XOR with decodeKey.
            h[q-1] = (char) ((int)(d[q] ^ (sp * q) ^ decodeKey));
        }

        s = new String(h);
        temp = 73 + tempIndex;
        callCounter = temp % 128;
        splitter = temp % 2;
        return s;
    }
    /**
     * Both counters are shared by every method of the class and advanced on each call.
     */
    private static int callCounter = 0;
    private static int tempIndex = 1;

    @Override
    /**
     * {@inheritDoc}
     */
    public final String getName() {
        int temp = callCounter + 91;
        tempIndex = temp % 128;
        boolean condition = temp % 2 == 0;
        String value;
        if (condition) {
            // Both branches decode the same input; they differ only in what follows.
            value = decode("")
                    .intern();
            try {
                ((MediaBrixSdkInfo) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        else value = decode("")
                .intern();
        return value;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public final Class getAdapterClass() {
        int temp = callCounter + 33;
        tempIndex = temp % 128;
        boolean yes = temp % 2 == 0;
        // Resolving this class literal needs the SDK class on the classpath at run time.
        Class mediaBrixClass = MediaBrixService.class;
        temp = callCounter + 19;
        tempIndex = temp % 128;
        yes = temp % 2 == 0;
        if (yes) {
            try {
                temp = 25 / 0;
                return mediaBrixClass;
            } catch (Throwable e) {
                throw e;
            }
        }
        return mediaBrixClass;
    }

    /**
     * Calls Object.hashCode directly, bypassing any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
