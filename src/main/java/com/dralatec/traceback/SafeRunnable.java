package com.dralatec.traceback;

import com.dralatec.traceback.events.ArrayMixer;
import com.dralatec.traceback.events.ErrorLogger;

public abstract class SafeRunnable implements Runnable {
    private static int sCipherSalt;
    private static long sCipherKey = -4264345078407525894L;
    private static char sCipherChar;
    private static int sMix = 1;
    private static int sSeed;

    // Decodes an obfuscated string from the given state and key material.
    private static String decode(String state, String key, char stateMask, int keyShift, String encoded) {
        Object encodedValue = encoded;
        Object keyValue = key;
        Object stateValue = state;
        char[] encodedChars;
        if (encoded != null) {
            sMix = (sSeed + 115) % 128;
            encodedChars = encoded.toCharArray();
        } else {
            encodedChars = (char[]) encodedValue;
        }

        char[] keyChars;
        if (key != null) {
            keyChars = key.toCharArray();
        } else {
            keyChars = (char[]) keyValue;
        }

        char[] stateChars;
        if (state != null) {
            sMix = (sSeed + 101) % 128;
            stateChars = state.toCharArray();
        } else {
            stateChars = (char[]) stateValue;
        }

        char[] stateCopy = (char[]) stateChars.clone();
        char[] keyCopy = (char[]) keyChars.clone();
        stateCopy[0] = (char) (stateMask ^ stateCopy[0]);
        keyCopy[2] = (char) (keyCopy[2] + keyShift);
        char[] result = new char[encodedChars.length];
        sSeed = (sMix + 23) % 128;
        int i = 0;
        while (i < result.length) {
            ArrayMixer.mix(stateCopy, keyCopy, i);
            result[i] = (char) ((((sCipherKey ^ stateCopy[(i + 3) % 4]) ^ encodedChars[i]) ^ sCipherSalt) ^ sCipherChar);
            i++;
        }

        String decoded = new String(result);
        sMix = (sSeed + 109) % 128;
        if (sMix % 2 == 0) {
            // Throws a NullPointerException when the counter is even.
            int length = ((Object[]) null).length;
        }
        return decoded;
    }

    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        sSeed = (sMix + 5) % 128;

        try {
            safeRun();
        } catch (Throwable e) {
            try {
                onThrowableCaught(e);
            } catch (Throwable ignored) {
            }
            return;
        }
        sMix = (sSeed + 119) % 128;
        if (sMix % 2 == 0) {
            ((SafeRunnable) null).superHashCode();
        }
    }

    public void onThrowableCaught(Throwable th) {
        String tag = decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\0', -1659277861, "").intern();
        String message = decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\u2c3f', -2030312062, "").intern() + getClass().getName();
        String details = decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\u5942', 0, "").intern() + getClass().getName() + decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\u3052', -2011120171, "").intern();
        ErrorLogger.logWithCaller(tag, message, details, th);
        LogUtils.LogError(decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\0', -1659277861, "").intern(), decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\u2c3f', -2030312062, "").intern() + getClass().getName());
        LogUtils.LogError(decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\0', -1659277861, "").intern(), decode("\u0001\u0002\u0003\u0004", "\u0001\u0002\u0003", '\0', 0, "").intern(), th);
        sMix = (sSeed + 23) % 128;
        if (sMix % 2 == 0) {
            ((SafeRunnable) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
