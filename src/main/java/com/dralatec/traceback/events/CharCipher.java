package com.dralatec.traceback.events;

/**
 * Helper of the string decoders. Its key tables were not shipped, so it hands back a copy of the
 * input, of the same length.
 */
public final class CharCipher {

    private CharCipher() {
    }

    public static char[] apply(long key, char[] input) {
        return input.clone();
    }

    public static char[] applyCipher(long key, char[] input) {
        return apply(key, input);
    }

    public static char[] transform(long key, char[] input) {
        return apply(key, input);
    }

    public static char[] decrypt(long key, char[] input) {
        return apply(key, input);
    }

    public static char[] mix(long key, char[] input) {
        return apply(key, input);
    }
}
