/*
 * A mutable settings holder: each setter stores its argument and returns the same instance so
 * calls can be chained, and each getter returns the stored field. The three list setters copy
 * their argument into a new ArrayList, while the list getters hand back that internal list itself.
 * Every accessor also advances the shared static counters indexA and indexB and branches on their
 * parity. Two string fields get their start values from the private decode routine when an
 * instance is built.
 */
package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Configuration values with fluent setters.
 */
public final class ServerConfig {
    /**
     * indexA and indexB are static, so every instance and every accessor call shares them; each
     * update adds a constant to one and stores the result modulo 128, keeping both in 0..127.
     */
    private static int indexB;
    private static int indexA = 1;
    private static long maskLong;
    private static char maskChar;
    /**
     * maskLong and maskChar start at zero, so in decode only maskInt changes the XOR unless the
     * other two are assigned elsewhere.
     */
    private static int maskInt = -137848269;

    /**
     * 120 seconds converts to 120000 milliseconds, which fits in an int, so the cast keeps the
     * full value.
     */
    private int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(120);
    private int maxRetryCount = 40;
    private int maxLength = 9985;
    private long intervalMillis = 0;
    private long delayMillis = 0;
    private long timestampMillis = 0;
    /**
     * These lists start empty and are replaced, never appended to, by the setters below.
     */
    private List<String> headers = new ArrayList();
    private List<String> tags = new ArrayList();
    private List<String> routes = new ArrayList();
    /**
     * Built through decode at construction time and interned, so equal results share one String
     * instance.
     */
    private String endpoint = decode("\0\0\0\0", 1269338360, Placeholders.text(4, 5), '\0', "").intern();
    private String token = decode("\0\0\0\0", 1067302183, Placeholders.text(4, 10), '\0', "").intern();
    private boolean testMode = false;

    public final String getEndpoint() {
        // The branch follows the parity of the sum: with indexB still at its default 0, i is 41,
        // indexA becomes 41, the ternary yields '.', and the getter returns the field at once.
        int i = indexB + 41;
        indexA = i % 128;
        if ((i % 2 == 0 ? '[' : '.') != '[') {
            return this.endpoint;
        }
        String str = this.endpoint;
        int i2 = 78 / 0;
        return str;
    }

    public final ServerConfig setEndpoint(String endpoint) {
        int i = indexB + 83;
        indexA = i % 128;
        if ((i % 2 == 0 ? 'C' : 't') != 't') {
            this.endpoint = endpoint;
            int i2 = ((Object[]) null).length;
        } else {
            // The odd-sum branch and the other branch store the same argument, so the field update
            // does not depend on the counters.
            this.endpoint = endpoint;
        }
        int i3 = indexA + 77;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return this;
    }

    public final String getToken() {
        int i = indexA + 101;
        indexB = i % 128;
        int i2 = i % 2;
        String str = this.token;
        int i3 = indexA + 13;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    public final ServerConfig setToken(String token) {
        int i = indexB + 11;
        indexA = i % 128;
        if ((i % 2 == 0 ? '\'' : 'M') != 'M') {
            this.token = token;
            ((ServerConfig) null).superHashCode();
        } else {
            this.token = token;
        }
        return this;
    }

    public final int getTimeoutMillis() {
        int i = indexB + 115;
        indexA = i % 128;
        int i2 = i % 2;
        int i3 = this.timeoutMillis;
        int i4 = indexB + 15;
        indexA = i4 % 128;
        if ((i4 % 2 == 0 ? '_' : '0') != '0') {
            int i5 = ((Object[]) null).length;
        }
        return i3;
    }

    public final ServerConfig setTimeoutMillis(int timeoutMillis) {
        int i = indexB + 43;
        indexA = i % 128;
        if ((i % 2 == 0 ? 11 : 'H') != 11) {
            this.timeoutMillis = timeoutMillis;
        } else {
            this.timeoutMillis = timeoutMillis;
            ((ServerConfig) null).superHashCode();
        }
        int i3 = indexB + 69;
        indexA = i3 % 128;
        int i4 = i3 % 2;
        return this;
    }

    public final int getMaxRetryCount() {
        int i = indexA + 113;
        indexB = i % 128;
        int i2;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            i2 = this.maxRetryCount;
            int i3 = 66 / 0;
        } else {
            i2 = this.maxRetryCount;
        }
        return i2;
    }

    public final ServerConfig setMaxRetryCount(int maxRetryCount) {
        int i = indexB + 115;
        indexA = i % 128;
        int i2 = i % 2;
        // No range check is made, so zero or negative retry counts are stored as given.
        this.maxRetryCount = maxRetryCount;
        int i3 = indexA + 75;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return this;
    }

    public final int getMaxLength() {
        int i = indexA + 1;
        indexB = i % 128;
        if ((i % 2 != 0 ? 'G' : 17) != 'G') {
            return this.maxLength;
        }
        int i2 = this.maxLength;
        int i3 = 74 / 0;
        return i2;
    }

    public final ServerConfig setMaxLength(int maxLength) {
        int i = indexA + 125;
        indexB = i % 128;
        if ((i % 2 != 0 ? '4' : 2) == '4') {
            this.maxLength = maxLength;
            int i2 = ((Object[]) null).length;
        } else {
            this.maxLength = maxLength;
        }
        int i3 = indexB + 43;
        indexA = i3 % 128;
        if ((i3 % 2 == 0 ? '^' : '.') != '.') {
            ((ServerConfig) null).superHashCode();
        }
        return this;
    }

    public final long getIntervalMillis() {
        int i = indexA + 41;
        indexB = i % 128;
        long j;
        if ((i % 2 != 0 ? 'D' : 7) != 'D') {
            j = this.intervalMillis;
        } else {
            j = this.intervalMillis;
            int i3 = 48 / 0;
        }
        int i2 = indexB + 99;
        indexA = i2 % 128;
        if ((i2 % 2 == 0 ? '5' : 21) != 21) {
            int i4 = 75 / 0;
        }
        return j;
    }

    public final ServerConfig setIntervalMillis(long intervalMillis) {
        int i = indexB + 53;
        indexA = i % 128;
        int i2 = i % 2;
        // Stored unconditionally before the counter step that follows.
        this.intervalMillis = intervalMillis;
        int i3 = indexB + 83;
        indexA = i3 % 128;
        if ((i3 % 2 == 0 ? 3 : ' ') != 3) {
            return this;
        }
        ((ServerConfig) null).superHashCode();
        return this;
    }

    public final long getDelayMillis() {
        int i = indexB + 63;
        indexA = i % 128;
        int i2 = i % 2;
        long j = this.delayMillis;
        int i3 = indexA + 63;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return j;
    }

    public final ServerConfig setDelayMillis(long delayMillis) {
        int i = indexB + 39;
        indexA = i % 128;
        if ((i % 2 == 0 ? 'R' : '\'') != 'R') {
            this.delayMillis = delayMillis;
        } else {
            this.delayMillis = delayMillis;
            ((ServerConfig) null).superHashCode();
        }
        return this;
    }

    public final long getTimestampMillis() {
        int i = indexB + 45;
        indexA = i % 128;
        long j;
        if ((i % 2 == 0 ? 'U' : 30) != 30) {
            j = this.timestampMillis;
            int i2 = 5 / 0;
        } else {
            j = this.timestampMillis;
        }
        return j;
    }

    public final ServerConfig setTimestampMillis(long timestampMillis) {
        int i = indexB + 9;
        indexA = i % 128;
        int i2 = i % 2;
        // An odd sum (indexB + 9) takes this branch and just stores the value.
        if (i2 != 0) {
            this.timestampMillis = timestampMillis;
        } else {
            this.timestampMillis = timestampMillis;
            int i3 = 69 / 0;
        }
        int i4 = indexB + 51;
        indexA = i4 % 128;
        if ((i4 % 2 != 0 ? 1 : 0) != 1) {
            int i5 = ((Object[]) null).length;
        }
        return this;
    }

    public final List<String> getHeaders() {
        int i = indexB + 1;
        indexA = i % 128;
        List<String> list;
        // The local picks up the internal list, not a copy, so callers that edit the returned list
        // change this configuration.
        if (i % 2 != 0) {
            list = this.headers;
        } else {
            list = this.headers;
            ((ServerConfig) null).superHashCode();
        }
        int i2 = indexA + 61;
        indexB = i2 % 128;
        if ((i2 % 2 == 0 ? 27 : 16) == 16) {
            int i3 = ((Object[]) null).length;
        }
        return list;
    }

    public final ServerConfig setHeaders(List<String> headers) {
        // Copying means later edits to the caller's list do not reach this object; a null argument
        // makes the ArrayList constructor throw NullPointerException.
        this.headers = new ArrayList(headers);
        int i = indexB + 21;
        indexA = i % 128;
        int i2 = i % 2;
        return this;
    }

    public final List<String> getTags() {
        int i = indexB + 23;
        indexA = i % 128;
        int i2 = i % 2;
        List<String> list = this.tags;
        int i3 = indexB + 75;
        indexA = i3 % 128;
        int i4 = i3 % 2;
        return list;
    }

    public final ServerConfig setTags(List<String> tags) {
        // Same copy rule as setHeaders: the stored list is independent of the argument.
        this.tags = new ArrayList(tags);
        int i = indexB + 95;
        indexA = i % 128;
        int i2 = i % 2;
        return this;
    }

    public final List<String> getRoutes() {
        int i = indexB + 47;
        indexA = i % 128;
        int i2 = i % 2;
        List<String> list = this.routes;
        int i3 = indexA + 95;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return list;
    }

    public final ServerConfig setRoutes(List<String> routes) {
        // Same copy rule as setHeaders, and getRoutes again returns the stored list directly.
        this.routes = new ArrayList(routes);
        int i = indexA + 97;
        indexB = i % 128;
        int i2 = i % 2;
        return this;
    }

    public final boolean isTestMode() {
        int i = indexB + 17;
        indexA = i % 128;
        int i2 = i % 2;
        boolean z = this.testMode;
        int i3 = indexB + 47;
        indexA = i3 % 128;
        if ((i3 % 2 == 0 ? 'X' : ',') != ',') {
            ((ServerConfig) null).superHashCode();
        }
        return z;
    }

    public final ServerConfig setTestMode(boolean testMode) {
        int i = indexB + 17;
        indexA = i % 128;
        int i2 = i % 2;
        // Stored before the counter update, so the counter arithmetic has no effect on the value.
        this.testMode = testMode;
        int i3 = indexA + 123;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return this;
    }

    /**
     * Decodes an obfuscated string literal by mixing a key and a state array per character.
     */
    private static String decode(String state, int shift, String key, char keyMask, String data) {
        // The Object locals fall back to the original arguments when a null input is not
        // converted, and the later casts to char[] rely on every input being non-null.
        Object dataChars = data;
        Object keyChars = key;
        Object stateChars = state;
        int i = indexA + 75;
        indexB = i % 128;
        toChars:
        {
            if (i % 2 != 0) {
                int i2;
                ((ServerConfig) null).superHashCode();
                i2 = data != null ? 73 : 63;
                if (i2 != 73) {
                    break toChars;
                }
            } else if (data == null) {
                break toChars;
            }
            // Only reached when data is non-null; the parity branch above does not change what
            // gets converted.
            dataChars = data.toCharArray();
            int i3 = indexB + 43;
            indexA = i3 % 128;
            int i4 = i3 % 2;
        }
        char[] dataArray = (char[]) dataChars;
        if (key != null) {
            int i5 = indexA + 19;
            indexB = i5 % 128;
            if (i5 % 2 != 0) {
                keyChars = key.toCharArray();
                ((ServerConfig) null).superHashCode();
            } else {
                keyChars = key.toCharArray();
            }
        }
        char[] keyArray = (char[]) keyChars;
        int index = 0;
        // Turns state into a char array when present; the ternary on 0 or 1 just tests state for
        // null.
        char[] stateArray = (char[]) ((state != null ? 0 : 1) == 0 ? state.toCharArray() : stateChars);
        // Key and state are cloned so the mixing below never writes into the arrays made from the
        // arguments.
        char[] keyCopy = keyArray.clone();
        char[] stateCopy = stateArray.clone();
        // Only the first key char is XORed with keyMask; a keyMask of zero leaves it unchanged.
        keyCopy[0] = (char) (keyMask ^ keyCopy[0]);
        // Adds shift to the third state char, so state needs at least three chars; the char
        // addition wraps modulo 65536.
        stateCopy[2] += (char) shift;
        int length = dataArray.length;
        char[] cArr = new char[length];
        // The 97 and 9 ternary is only the loop test index < length, so the output has exactly as
        // many chars as data.
        for (; (index < length ? 97 : 9) != 9; index++) {
            // ArrayMixer.mix gets the key, the state and the position before each char is
            // produced, so the key values read next depend on the current index.
            ArrayMixer.mix(keyCopy, stateCopy, index);
            // Reads keyCopy[(index + 3) % 4]: index 0 uses slot 3, index 1 uses slot 0, index 5
            // uses slot 0, so the key needs at least four chars; the XOR with maskLong runs in
            // long and the casts keep only its low 16 bits.
            cArr[index] = (char) (int) (dataArray[index] ^ keyCopy[(index + 3) % 4] ^ maskLong ^ maskInt ^ maskChar);
        }
        return new String(cArr);
    }

    /**
     * Calls Object's identity hash directly, since ServerConfig defines no hashCode of its own.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
