/*
 * Chains two media completion listeners. guardedListener runs first, and any Exception from it is
 * logged with two decoded messages; then nextListener, if set, runs regardless. decode passes the
 * text through CharMixer.mix with the static key and then undoes a per-position XOR on everything
 * after the four-char prefix.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;

public final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {

    // Opaque control-flow counters
    private static int flowSeed = 1;
    private static int flowState;
    private MediaPlayer.OnCompletionListener nextListener;
    private MediaPlayer.OnCompletionListener guardedListener;
    private static long key = 712135613032712890L;

    public CompletionListenerWrapper(MediaPlayer.OnCompletionListener nextListener, MediaPlayer.OnCompletionListener guardedListener) {
        this.nextListener = nextListener;
        this.guardedListener = guardedListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        int zero = 0;
        try {
            // A null guardedListener surfaces as a NullPointerException, which is caught and
            // logged, so nextListener still runs.
            this.guardedListener.onCompletion(mp);
        } catch (Exception e) {
            ErrorLogger.logError(decode(Placeholders.text(8))
                    .intern(),
                    decode(Placeholders.text(8))
                    .intern(), e, false);
        }
        // Both parity branches call nextListener once, and its own exceptions propagate to the
        // caller.
        if ((this.nextListener != null ? 79 : 26) != 26) {
            int next = flowState + 27;
            flowSeed = next % 128;
            if ((next % 2 != 0 ? 1 : zero) != 0) {
                this.nextListener.onCompletion(mp);
            } else {
                this.nextListener.onCompletion(mp);
                try {
                    ((CompletionListenerWrapper) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
        int after = flowSeed + 81;
        flowState = after % 128;
        int parity = after % 2;
    }

    // Decodes an obfuscated string constant; the first four chars are the mixing seed.
    private static String decode(String str) {
        Object source = str;
        if ((str != null ? 4 : 59) != 59) {
            int next = flowSeed + 99;
            flowState = next % 128;
            if ((next % 2 != 0 ? 10 : 56) != 56) {
                source = str.toCharArray();
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                source = str.toCharArray();
            }
        }
        char[] chars = (char[]) source;
        char[] mixed = CharMixer.mix(key, chars);
        // Indices 0-3 are only read, never written, so every char is combined with the unchanged
        // prefix. The long (i - 4) * key keeps only its low 16 bits after the char cast. At i = 4
        // that term is 0, so mixed[4] is just XOR-ed with mixed[0].
        for (int i = 4; (i < mixed.length ? 81 : 48) == 81; i++) {
            int step = flowSeed + 43;
            flowState = step % 128;
            int parity = step % 2;
            mixed[i] = (char) (mixed[i] ^ mixed[i % 4] ^ (i - 4) * key);
        }
        // The prefix is dropped, so the result is four chars shorter than mix's output.
        return new String(mixed, 4, mixed.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
