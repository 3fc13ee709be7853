package com.dralatec.traceback.integrations.facebook;

// Mixes chars of block into state at positions rotating with pos, using a
// fixed multiplier; the quotient goes to state, the remainder to block.
public final class CharMixer {

    public static void mixChars(char[] block, char[] state, int pos) {
        int m = 32718;
        int i0 = pos % 4, i1 = (pos + 2) % 4, i2 = (pos + 3) % 4;
        char t0 = (char) ((block[i0] * m + state[i1]) % ((1 << 16) - 1));
        state[i2] = (char) ((block[i2] * m + state[i1]) / ((1 << 16) - 1));
        block[i2] = t0;
    }
}
