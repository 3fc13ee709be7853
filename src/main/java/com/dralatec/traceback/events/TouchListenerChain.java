/*
 * Runs a guarded touch listener first and passes any Exception it throws to ErrorLogger. It then
 * lets the earlier listener decide whether the event is consumed. The guarded listener's own
 * return value is ignored.
 */
package com.dralatec.traceback.events;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerChain implements View.OnTouchListener {
    private View.OnTouchListener listener;
    private View.OnTouchListener guardedListener;

    public TouchListenerChain(View.OnTouchListener old, View.OnTouchListener guarded) {
        this.listener = old;
        this.guardedListener = guarded;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try
        {
            this.guardedListener.onTouch(v,event);
        }
        catch(Exception e)
        {
            ErrorLogger.logError(decrypt(Placeholders.text(4)).intern(), decrypt(Placeholders.text(4)).intern(), e, false);
        }
        if(this.listener != null)
        {
            return this.listener.onTouch(v, event);
        }
        // With no earlier listener, the event is reported as not consumed.
        return false;
    }
    private static long cipherKey;

    // The first four chars are a header that is mixed into every following char.
    private static String decrypt(String input) {
        char[] data = input != null ? input.toCharArray() : null;
        char[] chars = CharCipher.applyCipher(cipherKey, data);

        // Each char from index 4 on is also XORed with (i - 4) times cipherKey, keeping only the
        // low 16 bits after the casts.
        for(int i = 4; i < chars.length; ++i) {
            chars[i] = (char)((int)(chars[i] ^ chars[i % 4] ^ 1L * (long)(i - 4) * cipherKey));
        }

        byte start = 4;
        return new String(chars, start, chars.length - start);
    }

    static {
        cipherKey = -6312693134531109032L;
    }
}
