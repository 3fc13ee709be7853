/*
 * Handles the outcome of a JavaScript call made for a MopubAdAdapter. A JSON result either carries
 * an error entry, which is reported to the agent along with the rest of the result, or is merged
 * into the adapter's displayData, from which adUnitId is filled in if it is still unset. Parse
 * failures and script-side errors are also reported, and finishCallback runs after each path so
 * the waiting caller can go on.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.events.Placeholders;

import org.json.JSONObject;

final class UtilsJsCallback implements JsCallback {
    private MopubAdAdapter owner;
    private Runnable finishCallback;
    private static long xorKeyB = 0;
    private static int xorKeyA = 0;
    private static char xorKeyC = '\u2f14';

    UtilsJsCallback(MopubAdAdapter owner, Runnable finishCallback) {
        this.owner = owner;
        this.finishCallback = finishCallback;
    }

    @Override
    public final void onResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            if (result.has(decode('\u9811', Placeholders.text(4, 4), "\0\0\0\0", "", 154561449).intern())) {
                // The error entry is removed before reporting, so the result object sent with it
                // holds only the remaining entries.
                String errorMessage = (String) result.remove(decode('\u9811', Placeholders.text(4, 8), "\0\0\0\0", "", 154561449).intern());
                owner.getAgent().sendErrorForIntegration(decode('\0', Placeholders.text(4, 12), "\0\0\0\0", "", 0).intern(), errorMessage, decode('\uba94', Placeholders.text(4, 16), "\0\0\0\0", "", 1577583540).intern(), null, result);
            } else {
                owner.getAgent().copyJSONEntries(owner.displayData, result);
                // adUnitId is set only when none is known yet, so an id already on the adapter is
                // never replaced. It stays null when displayData lacks the key.
                if (owner.adUnitId == null) {
                    if (owner.displayData.has(decode('\u81cf', Placeholders.text(4, 20), "\0\0\0\0", "", 0).intern())) {
                        owner.adUnitId = owner.displayData.optString(decode('\u81cf', Placeholders.text(4, 24), "\0\0\0\0", "", 0).intern(), null);
                    }
                }
            }
        } catch (Exception ex) {
            // Malformed JSON, or any exception while copying or reading, lands here and is
            // reported with the exception attached instead of a script message.
            owner.getAgent().sendErrorForIntegration(decode('\0', Placeholders.text(4, 28), "\0\0\0\0", "", 0).intern(), decode('\0', Placeholders.text(4, 32), "\0\0\0\0", "", -280247960).intern(), decode('\uba94', Placeholders.text(4, 36), "\0\0\0\0", "", 1577583540).intern(), ex);
        }

        // Placed after the try/catch so the caller is released on the success, error-entry and
        // exception paths alike.
        finishCallback.run();
    }

    @Override
    public final void onError(String error) {
        // A script error brings no JSON. The raw text is reported and the caller is released just
        // as onResult does.
        owner.getAgent().sendErrorForIntegration(decode('\0', Placeholders.text(4, 40), "\0\0\0\0", "", 0).intern(), error, decode('\uba94', Placeholders.text(4, 44), "\0\0\0\0", "", 1577583540).intern(), null);
        finishCallback.run();
    }

    private int hashCodeOfSuper() {
        return super.hashCode();
    }

    // Decodes an obfuscated string constant using a rolling four-char key
    private static String decode(char keyChar, String keyText, String stateText, String encodedString, int stateShift) {
        char[] encoded = encodedString.toCharArray();
        char[] key = keyText.toCharArray().clone();
        char[] state = stateText.toCharArray().clone();
        key[0] = (char) (keyChar ^ key[0]);
        state[2] += (char) stateShift;
        int length = encoded.length;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            CharMixer.mixChars(key, state, index);
            decoded[index] = (char) (int) (encoded[index] ^ key[(index + 3) % 4] ^ xorKeyB ^ xorKeyA ^ xorKeyC);
        }

        return new String(decoded);
    }
}
