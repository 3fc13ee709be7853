package com.dralatec.traceback.events;

/**
 * Helper of the string decoders. Its tables were not shipped, so it leaves both arrays as they are.
 */
public final class ArrayMixer {

    private ArrayMixer() {
    }

    public static void mix(char[] state, char[] key, int position) {
    }

    public static void swap(char[] state, char[] key, int position) {
        mix(state, key, position);
    }
}
