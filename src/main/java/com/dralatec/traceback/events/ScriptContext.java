/*
 * Holds the state that one event's script calls share. The event name is set at construction, and
 * ScriptCallback fills in the script name, the result value and the ready flag later. callFunction
 * does no work itself. It wraps each call in a ScriptRunnable and posts it to the bridge, which
 * resolves the script first if needed. decodeString turns encoded literals back into text by table
 * lookup in reverse order.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

import java.nio.charset.Charset;

public final class ScriptContext implements JsContext {
    /**
     * When this is null, callFunction drops calls and the callback is never invoked.
     */
    private ContextHolder bridge;
    /**
     * These fields are package-private so that ScriptCallback and ScriptRunnable can read and set
     * them directly.
     */
    String scriptName;
    String eventName;
    String resultValue;
    boolean ready;

    public ScriptContext(ContextHolder bridge, String eventName) {
        this.bridge = bridge;
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return decodeString(127, null, null, "").intern() + scriptName + decodeString(127, null, null, "").intern() + resultValue + decodeString(127, null, null, "").intern();
    }
    @Override
    public void callFunction(JsCallback callback, String argument, Object... args) {
        if (bridge == null) return;
        // Each call gets its own runnable, but all of them share this context. Once one resolution
        // marks it ready, the later runnables call straight through.
        bridge.post(new ScriptRunnable(this, bridge, callback, argument, args));
    }

    private static char[] table = {};

    // Maps each input unit (read from the end) through the table and subtracts the offset.
    private static String decodeString(int shift, String text, int[] indices, String encoded) {
        byte[] bytes = encoded != null ? encoded.getBytes(Charset.forName("ISO-8859-1")) : null;

        char[] chars = text != null ? text.toCharArray() : null;
        char[] tab = table;
        int dynamicOffset = offset;

        // decodeFlag picks the byte path; useForwardOffset then picks between the text and indices
        // paths. Only the chosen source is read.
        if (decodeFlag) {
            int len = bytes.length;
            char[] output = new char[len];
            for (int i = 0; i < len; ++i) {
                int byteVal = bytes[len - 1 - i];
                // Input is read from the last unit to the first, so output[0] comes from the final
                // byte. With shift 127 and offset 150, a byte of 5 reads tab[132], and the char is
                // that entry minus 150.
                output[i] = (char)(tab[byteVal + shift] - dynamicOffset);
            }
            return new String(output);
        } else {
            if (useForwardOffset) {
                int len = chars.length;
                char[] output = new char[len];
                for (int i = 0; i < len; ++i) {
                    output[i] = (char)(tab[chars[len - 1 - i] - shift] - dynamicOffset);
                }
                return new String(output);
            } else {
                int len = indices.length;
                char[] output = new char[len];
                for (int i = 0; i < len; ++i) {
                    output[i] = (char)(tab[indices[len - 1 - i] - shift] - dynamicOffset);
                }
                return new String(output);
            }
        }
    }

    private static boolean decodeFlag = true;

    static int dispatchIndex = 1;

    private static boolean useForwardOffset = true;

    static int dispatchCount = 0;

    private static int offset = 150;
}
