/*
 * Checks whether the Facebook native ad listener class can be loaded. create picks either a
 * resolver that names NativeAdListener directly or one that loads a class by a run-time-built name
 * through Class.forName. verify calls the chosen resolver's loadListenerClass, logs a debug
 * message for either outcome and reports success as a boolean. Log strings come from decodeString
 * over this class's own keyChars and keySalt.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.events.Placeholders;

import java.io.UnsupportedEncodingException;

abstract class AdListenerClassResolver {

    private static char[] keyChars = Placeholders.chars(108);
    private static long keySalt = -5986204252741558666L;

    /**
     * The linked variant refers to NativeAdListener.class, which fails with NoClassDefFoundError
     * when the SDK is absent. verify catches that error.
     */
    static AdListenerClassResolver create(boolean useLinkedClass) {
        if (useLinkedClass) {
            return new NativeListenerResolver();
        }
        return new ClassLoaderResolver();
    }

    abstract Class loadListenerClass() throws ClassNotFoundException;

    /**
     * Catches Throwable, so both ClassNotFoundException and linkage errors give false instead of
     * propagating.
     */
    final boolean verify() {
        boolean loaded = true;
        try {
            loadListenerClass();
            LogUtils.LogDebug(decodeString('\u3688', 0, 33).intern(), decodeString('\0', 33, 35).intern());
        } catch (Throwable unused) {
            loaded = false;
            LogUtils.LogDebug(decodeString('\u3688', 0, 33).intern(), decodeString('\u16b3', 68, 40).intern());
        }
        return loaded;
    }

    static final class ClassLoaderResolver extends AdListenerClassResolver {
        private static char[] lookupChars = {};
        private static int charShift = 132;
        private static boolean decodeChars = true;
        private static boolean decodeBytes = true;

        @Override
        Class loadListenerClass() throws ClassNotFoundException {
            return Class.forName(decodeWithKey(null, null, 127,
            "").intern());
        }

        // Reverses the encoded input and maps each value through the lookup table
        private static String decodeWithKey(String chars, int[] codes, int offset, String bytes) {
            try {
                byte[] encodedBytes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
                char[] encodedChars = chars != null ? chars.toCharArray() : null;
                char[] table = lookupChars;
                int shift = charShift;
                if (decodeBytes) {
                    int length = encodedBytes.length;
                    char[] result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = (char) (table[encodedBytes[length - 1 - i] + offset] - shift);
                    }
                    return new String(result);
                }
                if (decodeChars) {
                    int length = encodedChars.length;
                    char[] result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = (char) (table[encodedChars[length - 1 - i] - offset] - shift);
                    }
                    return new String(result);
                }
                int length = codes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
                }
                return new String(result);
            } catch (UnsupportedEncodingException e) {
                throw rethrow(e);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class NativeListenerResolver extends AdListenerClassResolver {
        @Override
        Class loadListenerClass() {
            return NativeAdListener.class;
        }
    }

    /**
     * Parameter order here is (seed, offset, length), unlike the other class. The XOR scheme is
     * the same, with the result cut to 16 bits per char.
     */
    private static String decodeString(char seed, int offset, int length) {
        final char[] ciphertext = keyChars;
        final long salt = keySalt;
        final char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) ((ciphertext[offset + i] ^ (i * salt)) ^ seed);
        }
        return new String(result);
    }
}
