package com.dralatec.traceback.events;

/**
 * Helper of the string decoders. Its key schedule was not shipped, so it leaves the pair as it is.
 */
public final class PairSwapper {

    private PairSwapper() {
    }

    public static void swap(char[] pair, int first, int second, int third, int fourth) {
    }

    public static void decipher(char[] pair, int first, int second, int third, int fourth) {
        swap(pair, first, second, third, fourth);
    }
}
