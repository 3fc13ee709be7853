/*
 * Puts sku, price and currency into a JSON object under keys decoded from a static char table,
 * then logs it as an event through the given EventEngine. A JSONException is passed to
 * LogUtils.LogError and not rethrown.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueEventSender
{
    private static char[] encodedChars;
    private static long hashKey;

    public static void sendEvent(String sku, double price, String currency,
                                 EventEngine eventEngine) {
        JSONObject message = new JSONObject();
        try {
            // The slices start at 0, 4, 9, 13, 26 and 48 and run back to back, ending at 71, the
            // size of encodedChars.
            message.put(decodeString(0, '\0', 4).intern(), sku);
            message.put(decodeString(4, '\0', 5).intern(), price);
            message.put(decodeString(9, '\u1199', 4).intern(), currency);

            eventEngine.logEvent(decodeString(13, '\u3fb3', 13).intern(), message);
        } catch (JSONException e) {
            LogUtils.LogError(
                    decodeString(26, '\0', 22).intern(),
                    decodeString(48, '\0', 23).intern(), e);
        }

    }

    // xors a slice of encodedChars with the position-scaled hash key and the given key char
    private static String decodeString(int start, char key, int length) {
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // Only the low 16 bits of index times hashKey survive the char cast, and at index 0
            // that term is zero, so only key applies.
            decoded[index] = (char) ((int) (encodedChars[start + index] ^ (index * hashKey) ^ key));
        }
        return new String(decoded);
    }


    static {
        encodedChars = Placeholders.chars(71);
        hashKey = -6629018018872291196L;
    }
}
