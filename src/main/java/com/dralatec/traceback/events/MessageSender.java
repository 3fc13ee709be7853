/*
 * Wraps an info message in a JSON object and logs it as an event through the given EventEngine,
 * building the field key and event name with decodeString on every call. A JSONException is passed
 * to LogUtils.LogError and not rethrown, so no event is logged if the put fails.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageSender
{

    /**
     * Subtracted after adding shift, so the net change per char is shift minus 110; for example,
     * shift 220 adds 110 and shift 204 adds 94.
     */
    private static int charOffset = 110;

    public static void sendMessage(String infoMessage, EventEngine engine) {
        JSONObject message = new JSONObject();
        try {
            message.put(decodeString(220, false, 4, 1, Placeholders.text(4)).intern(), infoMessage);
            engine.logEvent(decodeString(212, false, 7, 7, Placeholders.text(7)).intern(), message);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(204, true, 27, 14, Placeholders.text(27)).intern(), decodeString(206, false, 29, 5, Placeholders.text(29)).intern(), e);
        }
    }


    // shifts each char, then rotates and optionally reverses the result
    private static String decodeString(int shift, boolean reverse, int length, int rotation, String str) {
        // str must hold at least length chars, and only the first length chars are used.
        char[] source = str != null ? str.toCharArray() : null;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            decoded[index] = (char) (source[index] + shift);
            decoded[index] -= charOffset;
        }

        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            // Rotates left by rotation, so rotation must not exceed length; with length 4 and
            // rotation 1, abcd becomes bcda.
            int split = length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
        }

        char[] result;
        // Reversal is applied after the rotation, so the order of the two steps changes the
        // result.
        if (reverse) {
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = decoded[length - index - 1];
            }
        } else {
            result = decoded;
        }

        return new String(result);
    }
}
