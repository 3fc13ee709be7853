/*
 * Receives the JSON reply to a script-resolution request on behalf of one ScriptRunnable. It
 * stores two string fields of the reply on the shared ScriptContext, marks the context ready, and
 * then makes the function call the runnable put off. A parse failure or a reported error goes to
 * the runnable's own callback, with a decoded prefix, and no call is made.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ScriptCallback implements JsCallback {
    private ScriptRunnable owner;

    ScriptCallback(ScriptRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            owner.context.scriptName = resultJson.optString(decodeLiteral(Placeholders.text(8, 1)).intern());
            owner.context.resultValue = resultJson.optString(decodeLiteral(Placeholders.text(8, 9)).intern());
            // ready is set only after both fields are stored, so later runnables on this context
            // skip resolution and call directly.
            owner.context.ready = true;
        } catch (JSONException e) {
            owner.callback.onError(decodeLiteral(Placeholders.text(8, 17)).intern() + result);
            // Returning here leaves ready false, so the next ScriptRunnable on this context asks
            // for resolution again.
            return;
        }

        owner.holder.invokeFunction(owner.callback, owner.context.scriptName + decodeLiteral(Placeholders.text(8, 25)).intern() + owner.argument, owner.args);
    }

    private static String decodeLiteral(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharCipher.decrypt(seed, chars);
        // The first four chars act as the key for the remainder.
        for (int i = 4; i < decoded.length; i++) {
            // Besides the key char, picked cyclically by i & 3, each char is XORed with the low 16
            // bits of (i - 4) times seed. For example, i = 5 uses key char 1 and seed & 0xFFFF.
            decoded[i] = (char) (decoded[i] ^ decoded[i & 3] ^ ((((i - 4) * seed)) & 0xFFFF));
        }
        return new String(decoded, 4, decoded.length - 4);
    }


    private final static long seed = 6730892347652357257L;

    @Override
    public void onError(String errorMessage) {
        owner.callback.onError(decodeLiteral(Placeholders.text(8, 33)).intern() + errorMessage);
    }
}
