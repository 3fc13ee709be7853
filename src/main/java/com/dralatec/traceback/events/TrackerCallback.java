package com.dralatec.traceback.events;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class TrackerCallback implements KeevaStore.StringCallback {

    TrackerCallback(AttributionTracker owner, String hashCode, String event, Map<String, String> tags, String value) {
        this.owner = owner;
        this.hashCode = hashCode;
        this.event = event;
        this.tags = tags;
        this.value = value;
    }

    @Override
    public final void onValue(String value) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(value)) {
            if (value.equals(hashCode)) {
                return;
            }
        }


        this.owner.store.putNonEncryptedKeyAsync(AttributionTracker.decode('\u0000', 119, 14).intern() + event, hashCode);
        this.owner.callback.logEvent(decode(127, null, null, Placeholders.text(9)).intern(), AttributionTracker.buildEventJson(event, tags, this.value));
    }

    private AttributionTracker owner;
    private String hashCode;
    private String event;
    private Map tags;
    private String value;

    private static boolean doReverse = true;
    private static int numberOfChars = 26;
    private static boolean doCompute = true;
    private static char[] sampleBank = Placeholders.chars(137);

    private static String decode(int key, String chars, int[] codes, String bytes) throws UnsupportedEncodingException {

        byte[] pool = bytes != null ? bytes.getBytes("ISO-8859-1") : null;

        char[] characters = chars != null ? chars.toCharArray() : null;

        char[] bank = sampleBank;
        int shift = numberOfChars;

        // Without doCompute the source is read from the chars or the codes instead of the bytes
        if (!doCompute) {
            if (doReverse) {
                int len = characters.length;
                char[] state = new char[len];
                for (int i = 0; i < len; i++) {
                    state[i] = (char) (bank[characters[(len - 1) - i] - key] - shift);
                }
                return new String(state);
            }
            int len = codes.length;
            char[] state = new char[len];
            for (int i = 0; i < len; i++) {
                state[i] = (char) (bank[codes[(len - 1) - i] - key] - shift);
            }
            return new String(state);
        }

        char[] state = new char[pool.length];

        for (int i = 0; i < state.length; i++) {
            state[i] = (char) (bank[pool[(state.length - 1) - i] + key] - shift);
        }
        return new String(state);
    }
}
