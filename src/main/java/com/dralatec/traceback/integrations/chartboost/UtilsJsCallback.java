/*
 * Handles the reply of a JavaScript evaluation for a Chartboost ad listener. A reply without the
 * error key has its entries merged into the listener's click data, and the impression extras go
 * out at once. A reply carrying that key is reported to the agent as an integration error, with
 * the remaining JSON attached. An unparsable reply is also reported, with its exception. onError
 * reports the raw error text. After either error path, the impression extras are still sent when
 * the click data already holds a marker key. decodeShifted rebuilds each key and label from
 * placeholder text.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.events.Placeholders;

import org.json.JSONObject;

final class UtilsJsCallback implements JsCallback {
    /**
     * Subtracted from every character in decodeShifted, after the per-call delta is added.
     */
    private static int charOffset;
    /**
     * flowState and flowSeed are rewritten from each other by every method, and each stored value
     * is kept below 128 by the modulo.
     */
    private static int flowState;
    private static int flowSeed;
    private ChartboostAdListener listener;

    UtilsJsCallback(ChartboostAdListener chartboostAdListener) {
        this.listener = chartboostAdListener;
    }

    static {
        charOffset = 116;
        flowState = 1;
        flowSeed = 0;
    }

    @Override
    public final void onResult(String result) {
        handled:
        {
            try {
                JSONObject json = new JSONObject(result);
                // The ternary yields 1 only when the error key is absent. That is the success
                // case, and the labeled break then skips all error reporting and the marker check
                // below.
                if ((json.has(decodeShifted(false, 226, 1, 5, Placeholders.text(5, 0)).intern()) ? 0 : 1) != 0) {
                    this.listener.getAgent().copyJSONEntries(this.listener.clickData, json);
                    this.listener.sendImpExtra();
                    break handled;
                }
                // Removing the key takes its value as the message and leaves only the other
                // entries in the JSON passed along with the error.
                String message = (String) json.remove(decodeShifted(false, 226, 1, 5, Placeholders.text(5, 0)).intern());
                this.listener.getAgent().sendErrorForIntegration(decodeShifted(true, 210, 26, 27, Placeholders.text(27, 7)).intern(), message, decodeShifted(true, 220, 5, 10, Placeholders.text(10, 14)).intern(), null, json);
            } catch (Exception exception) {
                // A reply that is not valid JSON ends up here, and the exception itself is handed
                // to the agent.
                this.listener.getAgent().sendErrorForIntegration(decodeShifted(true, 210, 26, 27, Placeholders.text(27, 7)).intern(), decodeShifted(true, 213, 14, 40, Placeholders.text(40, 21)).intern(), decodeShifted(true, 220, 5, 10, Placeholders.text(10, 14)).intern(), exception);
            }
            // Reached only after an error was reported. The impression extras still go out, but
            // only when the click data already carries this key.
            if (this.listener.clickData.has(decodeShifted(true, 224, 1, 11, Placeholders.text(11, 28)).intern())) {
                this.listener.sendImpExtra();
                int state = flowState + 11;
                flowSeed = state % 128;
                state = state % 2;
            }
            return;
        }
        int state = flowSeed + 73;
        flowState = state % 128;
        if ((state % 2 == 0 ? 68 : 85) != 85) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }

    @Override
    public final void onError(String error) {
        int state = flowSeed + 73;
        flowState = state % 128;
        state = state % 2;
        this.listener.getAgent().sendErrorForIntegration(decodeShifted(true, 210, 26, 27, Placeholders.text(27, 7)).intern(), error, decodeShifted(true, 220, 5, 10, Placeholders.text(10, 14)).intern(), null);
        // 29 marks that the click data holds the marker key, the same test onResult makes after an
        // error.
        state = this.listener.clickData.has(decodeShifted(true, 224, 1, 11, Placeholders.text(11, 28)).intern()) ? 29 : 66;
        if (state == 29) {
            this.listener.sendImpExtra();
        }
        state = flowSeed + 41;
        flowState = state % 128;
        if ((state % 2 == 0 ? 0 : 1) != 1) {
            try {
                ((UtilsJsCallback) null).hashCode();
                return;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }

    // Decodes a string by shifting, rotating and optionally reversing its characters.
    private static String decodeShifted(boolean reverse, int delta, int rotation, int length, String source) {
        Object chars = source;
        int state = flowState + 59;
        flowSeed = state % 128;
        converted:
        {
            if (state % 2 != 0) {
                try {
                    ((UtilsJsCallback) null).hashCode();
                } catch (Throwable throwable) {
                    throw throwable;
                }
                if (source == null) {
                    break converted;
                }
            } else if (source == null) {
                break converted;
            }
            state = flowSeed + 67;
            flowState = state % 128;
            state = state % 2;
            chars = source.toCharArray();
        }
        char[] input = (char[]) chars;
        // The output has exactly length characters, so length must not exceed the source's length
        // or input[index] goes out of range.
        char[] shifted = new char[length];
        for (int index = 0; index < length; index++) {
            // The char cast keeps the result in 16 bits. For example, an input of 10 with delta
            // 226 becomes 236 here, and 120 after charOffset is subtracted.
            shifted[index] = (char) (input[index] + delta);
            shifted[index] -= charOffset;
        }
        // Rotates left by rotation places. With length 5 and rotation 1, "abcde" becomes "bcdea":
        // copy[0] lands at index 4, and copy[1..4] fills indexes 0..3.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] output;
        if (reverse) {
            output = new char[length];
            int index = 0;
            while (index < length) {
                state = flowState + 33;
                flowSeed = state % 128;
                if (state % 2 != 0) {
                    output[index] = shifted[(length >> index) % 0];
                    index += 87;
                    continue;
                }
                // On this branch the characters are written in reverse order, so index 0 receives
                // the last shifted character.
                output[index] = shifted[length - index - 1];
                index++;
            }
        } else {
            output = shifted;
        }
        return new String(output);
    }

}
