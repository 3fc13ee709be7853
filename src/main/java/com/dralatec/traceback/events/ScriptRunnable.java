/*
 * Carries one function call for a ScriptContext until it runs on the holder. If the context is not
 * yet ready, it posts a ScriptResultEvent whose ScriptCallback fills in the context and then makes
 * the call itself. Otherwise it invokes the function at once with a name built from the script
 * name, a decoded literal and the argument.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class ScriptRunnable extends SafeRunnable {
    final ScriptContext context;
    final ContextHolder holder;
    final JsCallback callback;
    final String argument;
    final Object[] args;

    ScriptRunnable(ScriptContext context, ContextHolder bridge, JsCallback callback, String argument, Object[] args) {
        this.context = context;
        this.holder = bridge;
        this.callback = callback;
        this.argument = argument;
        this.args = args;
    }

    // Deciphers the input two chars at a time; the first output char holds the result length.
    private static String unscramblePairs(String input) {
        char[] inputChars = input != null ? input.toCharArray() : null;

        char[] output = new char[inputChars.length];
        char[] pair = new char[2];

        for (int i = 0; i < inputChars.length; i += 2) {
            pair[0] = inputChars[i];
            pair[1] = inputChars[i + 1];

            // Each pair is deciphered with the same four key chars, and the results overwrite the
            // same positions in output.
            PairSwapper.decipher(pair, keySecond, keyThird, keyFourth, keyFifth);

            output[i] = pair[0];
            output[i + 1] = pair[1];
        }

        // The first deciphered char gives the length of the text that follows it. For example, a
        // leading value of 3 returns output[1] to output[3].
        int reserved = output[0];  return new String(output, 1, reserved);
    }

    private static char keySecond = 20920;




    private static char keyThird = 29006;

    private static char keyFifth = 52655;

    @Override
    public void safeRun() {
        // Resolve the script name and result once before the first call.
        if (!context.ready) {
            holder.post(new ScriptResultEvent(holder, context.eventName, new ScriptCallback(this)));
            // Returning here keeps the call from running before scriptName is set. ScriptCallback
            // later makes the call with this runnable's fields.
            return;
        }

        holder.invokeFunction(callback, context.scriptName + unscramblePairs(Placeholders.text(2)).intern() + argument, args);
    }

    private static char keyFourth = 6875;
}
