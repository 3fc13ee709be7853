package com.dralatec.traceback.integrations.chartboost;

import android.view.View;

final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private static char[] cipherChars;
    private static int flowState;
    private static int flowSeed;
    private ChartboostAdListener listener;

    LayoutChangeListener(ChartboostAdListener chartboostAdListener) {
        this.listener = chartboostAdListener;
    }

    static {
        cipherChars = new char[]{};
        flowState = 1;
        flowSeed = 0;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int state = flowSeed + 39;
        flowState = state % 128;
        int parity = state % 2 == 0 ? 0 : 1;
        try {
            if (parity != 1) {
                this.listener.prepareChartboost(false);
            } else {
                this.listener.prepareChartboost(true);
            }
        } catch (Exception exception) {
            this.listener.getAgent().sendErrorForIntegration(decodeString("", true, new int[]{}).intern(), decodeString("", false, new int[]{}).intern(), decodeString("", false, new int[]{}).intern(), exception);
            return;
        }
        state = flowSeed + 19;
        flowState = state % 128;
        parity = state % 2;
    }

    // Decodes a string from a slice of the shared character table.
    private static String decodeString(String source, boolean reverse, int[] params) {
        try {
            byte[] flags = (byte[]) ((source != null ? 6 : 2) != 2 ? source.getBytes("") : source);
            int start = 0;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = cipherChars;
            char[] slice = new char[length];
            System.arraycopy(table, offset, slice, 0, length);
            char[] decoded;
            if (flags != null) {
                decoded = new char[length];
                char previous = '\u0000';
                for (int index = 0; index < length; index++) {
                    int step = flowState + 85;
                    flowSeed = step % 128;
                    if (step % 2 != 0 ? flags[index] != 1 : (flags[index] == 1 ? 77 : 25) != 77) {
                        decoded[index] = (char) ((slice[index] << 1) - previous);
                    } else {
                        step = flowState + 103;
                        flowSeed = step % 128;
                        step = step % 2;
                        decoded[index] = (char) ((slice[index] << 1) + 1 - previous);
                    }
                    previous = decoded[index];
                }
            } else {
                decoded = slice;
            }
            if (rotation > 0) {
                int step = flowState + 31;
                flowSeed = step % 128;
                step = step % 2;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, decoded, split, rotation);
                System.arraycopy(copy, rotation, decoded, 0, split);
            }
            char[] output;
            if (reverse) {
                output = new char[length];
                for (int index = 0; index < length; index++) {
                    int step = flowState + 7;
                    flowSeed = step % 128;
                    step = step % 2;
                    output[index] = decoded[length - index - 1];
                }
            } else {
                output = decoded;
            }
            if (shift > 0) {
                int step = flowSeed + 125;
                flowState = step % 128;
                if (step % 2 == 0) {
                    start = 1;
                }
                for (; start < length; start++) {
                    step = flowSeed + 87;
                    flowState = step % 128;
                    step = step % 2;
                    output[start] -= params[2];
                }
            }
            return new String(output);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
