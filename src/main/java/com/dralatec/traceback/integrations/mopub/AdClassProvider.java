/*
 * Resolves five ad SDK classes (interstitial, rewarded video, HTML banner web view, native ad and
 * media layout) through one of two providers chosen by create, and offers one check per class that
 * calls the matching getter. The direct provider returns class literals, while the reflective one
 * rebuilds each class name with decodeClassName and loads it with Class.forName. Each check logs a
 * debug message and returns false when its getter throws. Most log calls pass the 30-char slice at
 * offset 0 of encodedChars as their first argument. The static counters are shared by all
 * instances and are stepped by every check and by decodeString.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.events.Placeholders;

/**
 * Provides the MoPub ad classes, either as direct class references or by loading them by name
 * at runtime, and checks whether each of them can be resolved.
 */
abstract class AdClassProvider {
    // Counters stepped on every call; their parity drives the branch conditions below.
    private static int flowState;
    /**
     * Both counters stay in 0..127 because each step stores a sum mod 128; flowSeed starts at 1
     * and flowState at 0.
     */
    private static int flowSeed = 1;
    /**
     * Source for every decodeString call; most slices read by the checks sit back to back at
     * offsets 0, 30, 58, 91, 121, 156, 178, 205, 227, 254 and 284, the last one ending at 318.
     */
    private static char[] encodedChars = Placeholders.chars(318);
    /**
     * Multiplied by the char index in decodeString; only its low 16 bits affect a decoded char,
     * because the result is narrowed to char and low product bits depend only on low operand bits.
     */
    private static long decodeKey = -8146880590083359974L;

    /**
     * Returns a DirectAdClassProvider when useDirect is true, otherwise a
     * ReflectiveAdClassProvider; both nested constructors are private, so code outside this file
     * gets instances only from here.
     */
    static AdClassProvider create(boolean useDirect) {
        int step = flowSeed + 93;
        flowState = step % 128;
        int parity = step % 2;
        if (useDirect) {
            DirectAdClassProvider provider = new DirectAdClassProvider();
            int nextStep = flowState + 85;
            flowSeed = nextStep % 128;
            if ((nextStep % 2 == 0 ? 67 : 6) != 6) {
                try {
                    ((AdClassProvider) null).superHashCode();
                    return provider;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return provider;
        }
        return new ReflectiveAdClassProvider();
    }

    /**
     * Calls getInterstitialClass only for the exception it may raise; the class value itself is
     * discarded.
     */
    final boolean checkInterstitial() {
        int step = flowState + 15;
        flowSeed = step % 128;
        int parity = step % 2;
        try {
            getInterstitialClass();
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\u223c', 30, 28).intern());
        } catch (Throwable e) {
            // Catching Throwable rather than ClassNotFoundException also covers a linkage error
            // from the direct provider, and both log the failure slice at offset 58 before
            // returning false.
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\0', 58, 33).intern());
            return false;
        }
        int nextStep = flowState + 47;
        flowSeed = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 83) != 0) {
            return true;
        }
        try {
            int trap = 95 / 0;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Same pattern as checkInterstitial for the rewarded video class, with its success and failure
     * messages at offsets 91 and 121.
     */
    final boolean checkRewardedVideo() {
        int step = flowSeed + 65;
        flowState = step % 128;
        int parity = step % 2;
        int falseValue = 0;
        try {
            getRewardedVideoClass();
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\udbfa', 91, 30).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\0', 121, 35).intern());
            return false;
        }
        int nextStep = flowSeed + 33;
        flowState = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : falseValue) != 0) {
            return true;
        }
        try {
            ((AdClassProvider) null).superHashCode();
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Same pattern for the HTML banner web view class, with its messages at offsets 156 and 178.
     */
    final boolean checkHtmlBannerWebView() {
        int step = flowSeed + 57;
        flowState = step % 128;
        int parity = step % 2;
        try {
            getWebViewClass();
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\ubbed', 156, 22).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\u5002', 178, 27).intern());
            return false;
        }
        int nextStep = flowSeed + 107;
        flowState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 0) {
            return true;
        }
        try {
            int trap = 34 / 0;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Calls getNativeAdClass inside the try on both branches, so a failure from either one reaches
     * the catch, which logs the slice at offset 227 and returns false.
     */
    final boolean checkNativeAd() {
        int step = flowSeed + 99;
        flowState = step % 128;
        int odd = step % 2 != 0 ? 1 : 0;
        boolean result;
        try {
            if (odd != 1) {
                getNativeAdClass();
                LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\0', 205, 22).intern());
                result = true;
            } else {
                getNativeAdClass();
                LogUtils.LogDebug(decodeString('\0', 1, 0).intern(), decodeString('\0', 8588, 37).intern());
                result = false;
            }
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\u0ca7', 227, 27).intern());
            return false;
        }
        int nextStep = flowSeed + 87;
        flowState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
            try {
                int trap = 98 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Returns from inside the try, so unlike the other checks there is no counter step after the
     * catch; a throwing getter logs the slice at offset 284 and returns false.
     */
    final boolean checkMediaLayout() {
        int step = flowState + 5;
        flowSeed = step % 128;
        int parity = step % 2;
        boolean result = true;
        int even = parity == 0 ? 1 : 0;
        try {
            if (even != 0) {
                getMediaLayoutClass();
                LogUtils.LogDebug(decodeString('\0', 1, 26).intern(), decodeString('\u5832', 2928, 104).intern());
                result = false;
            } else {
                getMediaLayoutClass();
                LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\u5832', 254, 30).intern());
            }
            return result;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString('\0', 0, 30).intern(), decodeString('\u2d8a', 284, 34).intern());
            return false;
        }
    }

    // Decodes a slice of encodedChars by XOR with a position-dependent key.
    private static String decodeString(char key, int offset, int length) {
        // A length of 0 yields an empty string; offset + length must not exceed the size of
        // encodedChars, or the read throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        int step = flowSeed + 117;
        flowState = step % 128;
        int parity = step % 2;
        int index = 0;
        while ((index < length ? 1 : 0) == 1) {
            int nextStep = flowState + 95;
            flowSeed = nextStep % 128;
            if ((nextStep % 2 == 0 ? 2 : 16) != 16) {
                chars[index] = (char) (int) (encodedChars[offset >> index] & index + decodeKey | key);
                index += 72;
                continue;
            }
            // At index 0 the product is zero, so the first char is encodedChars[offset] ^ key;
            // later positions also mix in index * decodeKey, which gives each position its own
            // mask.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
            index++;
        }
        return new String(chars);
    }

    /**
     * Each getter either returns the class or throws; the checks depend only on whether it throws,
     * not on the returned value.
     */
    abstract Class getInterstitialClass() throws ClassNotFoundException;

    abstract Class getMediaLayoutClass() throws ClassNotFoundException;

    abstract Class getNativeAdClass() throws ClassNotFoundException;

    abstract Class getRewardedVideoClass() throws ClassNotFoundException;

    abstract Class getWebViewClass() throws ClassNotFoundException;

    /**
     * Builds every class name from a string at run time, so this class holds no static reference
     * to the ad classes and fails with ClassNotFoundException only when a getter runs.
     */
    static final class ReflectiveAdClassProvider extends AdClassProvider {
        private static int flowState;
        /**
         * Subtracted from every char after shift is added, so a shift of 165 moves a char up by
         * 100.
         */
        private static int charOffset = 65;
        private static int flowSeed = 1;

        private ReflectiveAdClassProvider() {
        }

        @Override
        protected final Class getInterstitialClass() throws ClassNotFoundException {
            // The parity of flowState + 107 picks one of two parameter sets; with flowState at 0
            // the sum 107 is odd, the ternary gives 18, and shift 165, rotation 20, length 37 are
            // used.
            int step = flowState + 107;
            flowSeed = step % 128;
            int shift;
            int rotation;
            int length;
            if ((step % 2 == 0 ? 72 : 18) != 72) {
                shift = 165;
                rotation = 20;
                length = 37;
            } else {
                shift = 17404;
                rotation = 114;
                length = 90;
            }
            // Class.forName loads with the caller's class loader and initializes the class; a name
            // that does not resolve throws ClassNotFoundException, which the check turns into
            // false.
            Class adClass = Class.forName(decodeClassName(true, shift, rotation, length, "").intern());
            int nextStep = flowSeed + 85;
            flowState = nextStep % 128;
            int parity = nextStep % 2;
            return adClass;
        }

        @Override
        protected final Class getRewardedVideoClass() throws ClassNotFoundException {
            int step = flowState + 19;
            flowSeed = step % 128;
            int shift;
            int rotation;
            int length;
            // With flowState at 0 the sum 19 is odd, the ternary gives 74, and the else set (shift
            // 164, rotation 6, length 39) is used.
            if ((step % 2 == 0 ? 80 : 74) != 74) {
                shift = 4526;
                rotation = 60;
                length = 122;
            } else {
                shift = 164;
                rotation = 6;
                length = 39;
            }
            Class adClass = Class.forName(decodeClassName(true, shift, rotation, length, "").intern());
            int nextStep = flowState + 73;
            flowSeed = nextStep % 128;
            int parity = nextStep % 2;
            return adClass;
        }

        @Override
        protected final Class getWebViewClass() throws ClassNotFoundException {
            int step = flowState + 115;
            flowSeed = step % 128;
            int parity = step % 2;
            // Uses a single fixed parameter set and no reversal, unlike the interstitial and
            // rewarded video getters.
            Class adClass = Class.forName(decodeClassName(false, 163, 25, 37, "").intern());
            int nextStep = flowState + 15;
            flowSeed = nextStep % 128;
            if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
                try {
                    ((ReflectiveAdClassProvider) null).superHashCode();
                    return adClass;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return adClass;
        }

        @Override
        protected final Class getNativeAdClass() throws ClassNotFoundException {
            int step = flowState + 85;
            flowSeed = step % 128;
            int parity = step % 2;
            Class adClass = Class.forName(decodeClassName(true, 162, 6, 28, "").intern());
            int nextStep = flowState + 9;
            flowSeed = nextStep % 128;
            int nextParity = nextStep % 2;
            return adClass;
        }

        @Override
        protected final Class getMediaLayoutClass() throws ClassNotFoundException {
            int step = flowState + 17;
            flowSeed = step % 128;
            // With flowState at 0 the sum 17 is odd, giving 88, so the reversed call with shift
            // 164, rotation 20 and length 31 is used.
            return Class.forName(((step % 2 == 0 ? 31 : 88) != 88
                    ? decodeClassName(false, 9786, 103, 127, "")
                    : decodeClassName(true, 164, 20, 31, ""))
                    .intern());
        }

        // Shifts every char, rotates the result left by the given amount and optionally reverses it.
        private static String decodeClassName(boolean reverse, int shift, int rotation, int length, String encoded) {
            Object source = encoded;
            // A null encoded leaves source null, so chars becomes null and any read of it throws
            // NullPointerException; otherwise chars is a fresh copy of the string's chars.
            if ((encoded != null ? 55 : 79) == 55) {
                int step = flowState + 115;
                flowSeed = step % 128;
                int parity = step % 2;
                source = encoded.toCharArray();
            }
            char[] chars = (char[]) source;
            // encoded must hold at least length chars, because the loop reads chars[i] for every i
            // below length.
            char[] shifted = new char[length];
            for (int i = 0; (i < length ? 1 : 0) == 1; i++) {
                shifted[i] = (char) (chars[i] + shift);
                // Both steps narrow to char, so the arithmetic wraps modulo 65536; for example,
                // char 10 with shift 0 becomes 10 - 65, which is 65481.
                shifted[i] -= charOffset;
            }
            if ((rotation > 0 ? 1 : 0) != 0) {
                // The copy is needed because the source and target ranges overlap; rotation must
                // not exceed length, or tail goes negative and arraycopy throws. Example: length 5
                // and rotation 2 turn abcde into cdeab.
                char[] copy = new char[length];
                System.arraycopy(shifted, 0, copy, 0, length);
                int tail = length - rotation;
                System.arraycopy(copy, 0, shifted, tail, rotation);
                System.arraycopy(copy, rotation, shifted, 0, tail);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                int i = 0;
                while ((i < length ? 0 : 1) == 0) {
                    int step = flowState + 75;
                    flowSeed = step % 128;
                    if ((step % 2 == 0 ? 0 : 1) != 1) {
                        result[i] = shifted[length * i * 0];
                        i += 41;
                        continue;
                    }
                    // Reads from the end, so the rotated cdeab from the example above comes out as
                    // baedc.
                    result[i] = shifted[length - i - 1];
                    i++;
                }
            } else {
                // Without reversal, the rotated array itself becomes the string.
                result = shifted;
            }
            return new String(result);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Returns class literals, so these classes must be linkable when a getter runs; if they are
     * missing, a NoClassDefFoundError reaches the check's catch instead of a
     * ClassNotFoundException.
     */
    static final class DirectAdClassProvider extends AdClassProvider {
        @Override
        protected final Class getInterstitialClass() {
            return MoPubInterstitial.class;
        }

        @Override
        protected final Class getRewardedVideoClass() {
            return MoPubRewardedVideos.class;
        }

        @Override
        protected final Class getWebViewClass() {
            return HtmlBannerWebView.class;
        }

        @Override
        protected final Class getNativeAdClass() {
            return NativeAd.class;
        }

        @Override
        protected final Class getMediaLayoutClass() {
            return MediaLayout.class;
        }

        private DirectAdClassProvider() {
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
