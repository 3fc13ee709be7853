/*
 * Chains two MediaPlayer prepared listeners in the reverse order from the click, info and
 * completion wrappers. listener, when set, runs first and unprotected; then guardedListener runs,
 * and any Exception from it is caught and logged through ErrorLogger. The log messages come from
 * decode, which shifts, rotates and optionally reverses the first length chars of a text.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;

public final class PreparedListenerWrapper implements MediaPlayer.OnPreparedListener {

    // Opaque control-flow counters
    private static int flowState;
    private static int flowSeed = 1;
    private static int charOffset = 25;
    private MediaPlayer.OnPreparedListener listener;
    private MediaPlayer.OnPreparedListener guardedListener;

    public PreparedListenerWrapper(MediaPlayer.OnPreparedListener listener, MediaPlayer.OnPreparedListener guardedListener) {
        this.listener = listener;
        this.guardedListener = guardedListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        int i = flowSeed + 95;
        flowState = i % 128;
        int parity = i % 2;
        // An exception from listener leaves onPrepared before guardedListener runs, since only the
        // second call sits in the try.
        if ((this.listener != null ? 1 : 0) != 0) {
            int next = flowState + 7;
            flowSeed = next % 128;
            int nextParity = next % 2;
            this.listener.onPrepared(mp);
        }
        try {
            this.guardedListener.onPrepared(mp);
        } catch (Exception e) {
            // Both messages use offset 121, a net shift of 96 after charOffset 25, with rotation
            // 9. Lengths 34 and 31 must not exceed their texts.
            ErrorLogger.logError(decode(121, false, 34, 9, Placeholders.text(34)).intern(), decode(121, false, 31, 9, Placeholders.text(31)).intern(), e, false);
        }
    }

    // Decodes an obfuscated string constant: shifts, rotates and optionally reverses the chars.
    private static String decode(int offset, boolean reverse, int length, int rotation, String text) {
        int i = flowState + 1;
        flowSeed = i % 128;
        int parity = i % 2;
        int r = 0;
        // A null text becomes a null chars array, so any positive length fails at the first read.
        char[] chars = (char[]) ((text != null ? 0 : 1) == 0 ? text.toCharArray() : text);
        char[] shifted = new char[length];
        int next = flowState + 3;
        flowSeed = next % 128;
        if (next % 2 == 0) {}
        for (int n = 0; (n < length ? 63 : 1) == 63; n++) {
            shifted[n] = (char) (chars[n] + offset);
            shifted[n] -= charOffset;
        }
        // This is a left rotation: length 4 with rotation 1 turns wxyz into xyzw. rotation must
        // not exceed length.
        if ((rotation > 0 ? 1 : 0) == 1) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int tail = length - rotation;
            System.arraycopy(copy, 0, shifted, tail, rotation);
            System.arraycopy(copy, rotation, shifted, 0, tail);
        }
        char[] result;
        // Reversal would come after the rotation. Both calls here pass false, so shifted is
        // returned as rotated.
        if ((reverse ? 67 : 93) != 67) {
            result = shifted;
        } else {
            result = new char[length];
            while (r < length) {
                int before = flowState + 91;
                flowSeed = before % 128;
                int beforeParity = before % 2;
                result[r] = shifted[length - r - 1];
                r++;
                int after = flowSeed + 19;
                flowState = after % 128;
                int afterParity = after % 2;
            }
        }
        return new String(result);
    }
}
