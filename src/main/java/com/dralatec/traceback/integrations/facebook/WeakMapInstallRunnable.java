/*
 * Finds a static WeakHashMap field through the integration and replaces its value with a
 * WeakMapProxy that wraps the original map and keeps this runnable as its owner. Any failure is
 * reported to the agent with three strings built by decodeString. The static key fields take part
 * in every decoded character.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class WeakMapInstallRunnable extends SafeRunnable {

    private static int xorKeyThree = 2087932401;
    private static long xorKeyFour;
    private static char prederivedKey;

    final NativeAdBaseIntegration integration;

    WeakMapInstallRunnable(NativeAdBaseIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void safeRun() {
        try {
            Field weakMapField = integration.findListenerMapField();
            if (weakMapField != null) {
                // Replace the original static map with a proxy that wraps it
                weakMapField.setAccessible(true);
                // The null receiver works only for a static field, and a value of another type
                // makes the cast throw; the following set also throws if the field's type cannot
                // hold a WeakMapProxy.
                WeakHashMap<?, ?> originalMap = (WeakHashMap<?, ?>) weakMapField.get(null);
                Object newMap = new WeakMapProxy(this, originalMap);
                weakMapField.set(null, newMap);
            }
        } catch (Exception e) {
            // Errors from lookup, access, cast or assignment are reported through the agent
            // instead of being rethrown.
            integration.getAgent().sendErrorForIntegration(decodeString('\u71c7', "", "\0\0\0\0",
                    "",
                    -1261736213).intern(),
                    decodeString('\ua304', "", "\0\0\0\0",
                    "",
                    -1227914095).intern(),
                    decodeString('\0', "", "\0\0\0\0", "",
                    0).intern(), e);
        }
    }

    // Decodes an encoded string with a key stream
    private static String decodeString(char keyMask, String key, String state, String encoded, int stateOffset) {
        char[] chars = encoded == null ? null : encoded.toCharArray();
        char[] stateChars = state == null ? null : state.toCharArray();
        char[] keyChars = key == null ? null : key.toCharArray();

        // Working copies of key and state are changed in place by CharMixer for each index. Each
        // output character is the input XORed with block[(i + 3) % 4] and the three static key
        // values.
        char[] block = keyChars.clone();
        char[] counter = stateChars.clone();
        block[0] = (char) (keyMask ^ block[0]);
        counter[2] += (char) stateOffset;

        int length = chars.length;
        char[] plainTextChar = new char[length];
        for (int i = 0; i < length; i++) {
            CharMixer.mixChars(block, counter, i);
            plainTextChar[i] = (char) (int) (chars[i] ^ block[(i + 3) % 4] ^ xorKeyFour ^ xorKeyThree ^ prederivedKey);
        }
        return new String(plainTextChar);
    }
}
