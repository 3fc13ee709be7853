package com.dralatec.traceback.events;

/**
 * Helper of the string decoders. Its key tables were not shipped, so it hands back a copy of the
 * input, of the same length.
 */
public final class CharMixer {

    private CharMixer() {
    }

    public static char[] mix(long key, char[] input) {
        return input.clone();
    }

    public static char[] mixChars(long key, char[] input) {
        return mix(key, input);
    }
}
