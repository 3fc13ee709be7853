package com.dralatec.traceback.integrations.chartboost;

/**
 * Helper of the string decoders. Its key tables were not shipped, so it hands back a copy of the
 * input, of the same length.
 */
final class CharShuffler {

    private CharShuffler() {
    }

    static char[] shuffle(long key, char[] input) {
        return input.clone();
    }
}
