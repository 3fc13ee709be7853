/*
 * Chains two MediaPlayer info listeners. guardedListener runs first and its boolean answer is
 * discarded, while any Exception it throws is logged through ErrorLogger with two decoded
 * messages. The value returned to MediaPlayer comes only from listener, or is false when listener
 * is null. decode rebuilds each message from the byte table, walking backward and adding a masked
 * delta per char.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;

public final class InfoListenerWrapper implements MediaPlayer.OnInfoListener {

    private static byte[] dataBytes = Placeholders.bytes(103, 0, 30);
    private static short[] dataShorts;
    private MediaPlayer.OnInfoListener listener;
    private MediaPlayer.OnInfoListener guardedListener;
    // Opaque control-flow counters
    private static int flowSeed = 1;
    private static int flowState;
    private static int indexOffset = -590370099;
    private static int charBase = 1196722699;
    private static int lengthOffset = 73;

    public InfoListenerWrapper(MediaPlayer.OnInfoListener listener, MediaPlayer.OnInfoListener guardedListener) {
        this.listener = listener;
        this.guardedListener = guardedListener;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        guarded: {
            try {
                // The answer is ignored. A null guardedListener throws NullPointerException here,
                // which is caught and logged.
                this.guardedListener.onInfo(mp, what, extra);
            } catch (Exception e) {
                // Both calls pass lengthKey -74, which with lengthOffset 73 gives -1, so each
                // message length is read from the table at index 0 and 30 after adding
                // indexOffset.
                ErrorLogger.logError(decode(-74, -1196722616, (short) 0, (byte) 0, 590370099).intern(),
                        decode(-74, -1196722630, (short) 0, (byte) 0, 590370129).intern(), e, false);
                break guarded;
            }
            int next = flowState + 79;
            flowSeed = next % 128;
            int parity = next % 2;
        }
        MediaPlayer.OnInfoListener current = this.listener;
        int one = 1;
        // listener's answer is passed through as is, and its exceptions are not caught.
        if ((current != null ? 1 : 0) != 0) {
            int next = flowState + 9;
            flowSeed = next % 128;
            if ((next % 2 == 0 ? 0 : one) != 0) {
                return this.listener.onInfo(mp, what, extra);
            }
            boolean handled = this.listener.onInfo(mp, what, extra);
            try {
                int crash = 39 / 0;
                return handled;
            } catch (Throwable th) {
                throw th;
            }
        }
        // With no listener the event is reported as not handled.
        return false;
    }

    // Decodes an obfuscated string constant from the data tables.
    private static String decode(int lengthKey, int firstChar, short shift, byte mask, int start) {
        StringBuilder builder = new StringBuilder();
        int length = lengthKey + lengthOffset;
        int lengthStored;
        if (length == -1) {
            lengthStored = 1;
        } else {
            lengthStored = 0;
        }
        if (lengthStored != 0) {
            if (dataBytes != null) {
                int next = flowState + 57;
                flowSeed = next % 128;
                int parity = next % 2;
                // Narrowed to byte, so stored lengths above 127 wrap negative and produce an empty
                // string.
                length = (byte) (dataBytes[indexOffset + start] + lengthOffset);
            } else {
                length = (short) (dataShorts[indexOffset + start] + lengthOffset);
            }
        }
        if ((length > 0 ? 28 : 78) != 78) {
            // The +1 skips the length slot when the length is stored. With base = start +
            // indexOffset and length L, the chars after the first come from base + L - 1 down to
            // base + 1, or from base + L - 2 down to base otherwise.
            int index = start + length - 2 + indexOffset + (lengthStored != 0 ? 1 : 0);
            char c = (char) (firstChar + charBase);
            builder.append(c);
            for (int n = 1; (n < length ? 0 : 1) != 1; n++) {
                int nextIndex;
                short value;
                if ((dataBytes != null ? 77 : 12) != 77) {
                    short[] shorts = dataShorts;
                    nextIndex = index - 1;
                    value = (short) (shorts[index] + shift);
                } else {
                    int step = flowState + 105;
                    flowSeed = step % 128;
                    int stepParity = step % 2;
                    byte[] bytes = dataBytes;
                    nextIndex = index - 1;
                    value = (byte) (bytes[index] + shift);
                }
                // Narrowing happens before the XOR, and += wraps the result into char range.
                c += value ^ mask;
                index = nextIndex;
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
