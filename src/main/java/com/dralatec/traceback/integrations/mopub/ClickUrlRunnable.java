/*
 * Copies the owner's display data, adds the click URL under the click key and passes the result to
 * trackClick. If the put fails, an error is logged and the copy is still tracked. A static decrypt
 * helper turns encoded char pairs into text with a four-part key. Two static counters are stepped
 * modulo 128 along the way.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClickEventHandler runnable
 */
final class ClickUrlRunnable extends CallbackSafeRunnable {
    /**
     * Both counters start at 1 and 0, and each update keeps them in 0..127.
     */
    private static int primaryCounter = 1;
    private static int secondaryCounter;

    /**
     * The four key parts are passed unchanged to TeaCipher.decipher for every block.
     */
    private static char key0 = '\u0657';
    private static char key1 = '\uea3c';
    private static char key2 = '\u938b';
    private static char key3 = '\u903c';

    private ClickEventHandler owner;

    ClickUrlRunnable(ClickEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        JSONObject payload = owner.outer.getAgent().copyJSONObject(owner.outer.displayData);

        try {
            payload.put(owner.outer.EVENT_KEY_CLICK_URL, owner.outer.clickUrl);
            int next = secondaryCounter + 97;
            primaryCounter = next % 128;
        } catch (JSONException e) {
            LogUtils.LogError(decrypt("").intern(), decrypt("").intern() + e.getLocalizedMessage());
        }

        // Runs whether or not the put succeeded.
        owner.outer.trackClick(payload);

        int next = primaryCounter + 29;
        // Example: primaryCounter 1 gives next 30, so secondaryCounter becomes 30.
        secondaryCounter = next % 128;
        // Counter-driven branch: dereferences null on odd values
        if (next % 2 != 0) {
            ((ClickUrlRunnable) null).superHashCode();
        }
    }

    private static String decrypt(String encoded) {
        char[] input = null;
        if (encoded != null) {
            int next = primaryCounter + 13;
            secondaryCounter = next % 128;
            input = encoded.toCharArray();
            next = primaryCounter + 81;
            secondaryCounter = next % 128;
        }
        char[] output = new char[input.length];
        char[] block = new char[2];
        // Reads input in pairs, so its length must be even.
        for (int i = 0; i < input.length; i += 2) {
            int next = primaryCounter + 11;
            secondaryCounter = next % 128;
            block[0] = input[i];
            block[1] = input[i + 1];
            TeaCipher.decipher(block, key0, key1, key2, key3);
            output[i] = block[0];
            output[i + 1] = block[1];
            next = secondaryCounter + 9;
            primaryCounter = next % 128;
        }
        // The first decoded char holds the length of the text
        return new String(output, 1, output[0]);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
