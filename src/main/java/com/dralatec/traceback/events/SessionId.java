package com.dralatec.traceback.events;

import java.util.UUID;

public class SessionId {
    private static int keyTable2 = 16;
    private String sessionId;

    // Decodes an obfuscated string: shifts each char, rotates and optionally reverses the result
    private static String decodeText(int shift, boolean reverse, int len, int offset, String bytes) {
        char[] bytesArray = bytes != null ? bytes.toCharArray() : null;
        char[] buffer = new char[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (char) (bytesArray[i] + shift);
            buffer[i] -= keyTable2;
        }

        if (offset > 0) {
            char[] temp = new char[len];
            System.arraycopy(buffer, 0, temp, 0, len);
            System.arraycopy(temp, 0, buffer, len - offset, offset);
            System.arraycopy(temp, offset, buffer, 0, len - offset);
        }

        char[] reversed = reverse ? new char[len] : buffer;
        if (reverse) {
            for (int i = 0; i < len; i++) {
                reversed[i] = buffer[len - i - 1];
            }
        }

        return new String(reversed);
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final SessionId setSessionId(String sessionId) {
        this.sessionId = sessionId;

        return this;
    }

    public SessionId() {
        this.sessionId = decodeText(131, false, 1, 1, "\u0001").intern() + UUID.randomUUID().toString().replace(decodeText(61, true, 1, 1, "\u0002").intern(), "");
    }
}
