/*
 * Wraps a view click so that a guarded listener runs first, and any Exception it throws is caught
 * and reported through ErrorLogger.logError. A second, optional listener runs afterwards. The two
 * report messages are rebuilt by decode from the byte table only when a failure occurs. The static
 * counters change along the way, but never which listeners run.
 */
package com.dralatec.traceback.events;

import android.view.View;

public final class ClickListenerWrapper implements View.OnClickListener {

    private static short[] dataShorts;
    // Opaque control-flow counters
    private static int flowSeed = 1;
    private static int flowState;
    /**
     * Called after guardedListener on every click; skipped when null.
     */
    private View.OnClickListener listener;
    /**
     * A null value throws NullPointerException inside the try, which is caught and logged like any
     * other Exception.
     */
    private View.OnClickListener guardedListener;
    private static byte[] dataBytes = Placeholders.bytes(57);
    private static int charBase = 1167259144;
    private static int lengthOffset = 66;
    private static int indexOffset = 1811787018;

    public ClickListenerWrapper(View.OnClickListener listener, View.OnClickListener guardedListener) {
        this.listener = listener;
        this.guardedListener = guardedListener;
    }

    @Override
    public final void onClick(View v) {
        int i = flowSeed + 25;
        flowState = i % 128;
        int parity = i % 2;
        guarded: {
            try {
                this.guardedListener.onClick(v);
            } catch (Exception e) {
                ErrorLogger.logError(decode(-35, -1167259061, (short) 0, (byte) 70, -1811787018).intern(),
                        decode(-38, -1167259075, (short) 0, (byte) -124, -1811786988).intern(), e, false);
                break guarded;
            }
            int next = flowSeed + 125;
            flowState = next % 128;
            if (next % 2 != 0) {}
        }
        // listener still runs after a logged failure, because the catch only leaves the labeled
        // block. Exceptions thrown by listener itself are not caught.
        if ((this.listener != null ? 3 : 29) != 29) {
            this.listener.onClick(v);
        }
    }

    // Decodes an obfuscated string constant from the data tables.
    private static String decode(int lengthKey, int firstChar, short shift, byte mask, int start) {
        StringBuilder builder = new StringBuilder();
        // This uses the same scheme as the table decoder in AdClassProviders. With lengthOffset
        // 66, a lengthKey of -67 gives -1 and switches to the length stored at start +
        // indexOffset, and the walk then starts one slot higher to skip it.
        int length = lengthKey + lengthOffset;
        int extra = 0;
        int n = 1;
        int lengthStored;
        if (length == -1) {
            lengthStored = 1;
        } else {
            lengthStored = 0;
        }
        if (lengthStored != 0) {
            if ((dataBytes != null ? 0 : 1) != 1) {
                length = (byte) (dataBytes[indexOffset + start] + lengthOffset);
            } else {
                length = (short) (dataShorts[indexOffset + start] + lengthOffset);
            }
        }
        if ((length > 0 ? 1 : 0) == 1) {
            int last = start + length - 2 + indexOffset;
            if ((lengthStored != 0 ? 0 : 1) == 0) {
                int first = flowState + 101;
                flowSeed = first % 128;
                int firstParity = first % 2;
                int second = flowState + 111;
                flowSeed = second % 128;
                int secondParity = second % 2;
                extra = 1;
            }
            int index = last + extra;
            char c = (char) (firstChar + charBase);
            builder.append(c);
            int step = flowSeed + 85;
            flowState = step % 128;
            int stepParity = step % 2;
            for (; n < length; n++) {
                int nextIndex;
                short value;
                if (dataBytes != null) {
                    int loopStep = flowState + 97;
                    flowSeed = loopStep % 128;
                    int loopParity = loopStep % 2;
                    byte[] bytes = dataBytes;
                    nextIndex = index - 1;
                    value = (byte) (bytes[index] + shift);
                } else {
                    short[] shorts = dataShorts;
                    nextIndex = index - 1;
                    value = (short) (shorts[index] + shift);
                }
                // value is narrowed before the XOR, and += narrows the sum back to char, so each
                // step wraps modulo 65536.
                c += value ^ mask;
                index = nextIndex;
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
