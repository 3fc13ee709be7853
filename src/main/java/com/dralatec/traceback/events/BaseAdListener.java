/*
 * Enriches and relays ad lifecycle events: each callback stamps the event JSON with an ad hash and
 * a timestamp when these are absent, writes a debug log line naming the event type, then forwards
 * the same JSON object to a delegate listener. Subclasses supply encodeAdData, which produces the
 * hash value. Until setListener is called, or after it is given null, events go to a listener
 * whose methods do nothing. Log tags and messages are rebuilt on each call from a static character
 * table.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdListener<K, T> implements IAdListener<K, T> {

    /**
     * Character table that decodeString slices; the slices used are contiguous, e.g. 0 to 12, 13
     * to 31, up to 132 to 156, which ends exactly at the table's last index.
     */
    private static char[] encodedChars = Placeholders.chars(157);
    /**
     * Mixed into every decoded character after being multiplied by its position in the slice.
     */
    private static long decodeKey = -7467791271715138930L;

    /**
     * Delegate receiving every relayed event; stays null until setListener is called.
     */
    private IAdListener<K, T> listener;

    /**
     * Final, so subclasses cannot skip the assignment; passing null sends later events to
     * defaultListener again.
     */
    public final void setListener(IAdListener<K, T> listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDisplayed(JSONObject originalEvent, K extraData, T ad) {
        // addAdFields adds to the same object and returns it, so the delegate sees the added
        // fields; a null event makes data.has throw NullPointerException before anything is
        // logged.
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\u1927', 13, 0).intern(), originalEvent);

        // The field is read on each event, so a listener set between events takes effect at once.
        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onAdDisplayed(originalEvent, extraData, ad);
    }

    @Override
    public void onAdDisplayedExtra(JSONObject originalEvent, K extraData, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\u613d', 19, 13).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onAdDisplayedExtra(originalEvent, extraData, ad);
    }

    @Override
    public void onAdClickedFromJs(JSONObject originalEvent, K extraData, Object traceback, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\0', 11, 32).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onAdClickedFromJs(originalEvent, extraData, traceback, ad);
    }

    @Override
    public void onAdClicked(JSONObject originalEvent, K extraData, Object traceback, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\0', 19, 43).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onAdClicked(originalEvent, extraData, traceback, ad);
    }

    @Override
    public void onAdClosed(JSONObject originalEvent, K extraData, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\0', 9, 62).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onAdClosed(originalEvent, extraData, ad);
    }

    @Override
    public void onViewAttached(JSONObject originalEvent, K extraData, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\u5778', 14, 71).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onViewAttached(originalEvent, extraData, ad);
    }

    @Override
    public void onWebChromeClientEvent(JSONObject originalEvent, K extraData, Object eventData, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\u6767', 10, 85).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onWebChromeClientEvent(originalEvent, extraData, eventData, ad);
    }

    @Override
    public void onCustomEvent(JSONObject originalEvent, K extraData, T ad) {
        originalEvent = addAdFields(originalEvent, ad);

        logEvent(decodeString('\u26b1', 13, 95).intern(), originalEvent);

        IAdListener<K, T> target = this.listener != null ? this.listener : defaultListener;
        target.onCustomEvent(originalEvent, extraData, ad);
    }


    /**
     * Called only when the event lacks AD_HASH_KEY; the returned string is stored under that key.
     */
    abstract protected String encodeAdData(T ad);

    private void logEvent(String eventType, JSONObject data) {
        // The tag slice (offset 108, length 21) is the same one used by the error log in
        // addAdFields; the message is the runtime subclass name, a three-character separator, then
        // the event type.
        LogUtils.LogDebug(decodeString('\0', 21, 108).intern(), this.getClass().getName() + decodeString('\0', 3, 129).intern() + eventType, data);
    }

    private JSONObject addAdFields(JSONObject data, T ad) {
        try {
            // Existing values are kept, so fields set earlier in the chain are not overwritten.
            if (!data.has(Constants.AD_HASH_KEY)) {
                data.put(Constants.AD_HASH_KEY, encodeAdData(ad));
            }
            if (!data.has(Constants.TIMESTAMP_KEY)) {
                data.put(Constants.TIMESTAMP_KEY, UrlUtils.getCurrentTimeMillis());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 21, 108).intern(), decodeString('\u16c8', 25, 132).intern(), e);
        }

        return data;
    }

    // Decodes a slice of the encoded character table with the given key character.
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Because of operator precedence, the index is multiplied by the long key first, and
            // the result is then XORed with the table character and the key character; the cast to
            // char keeps only the low 16 bits.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Instance field created with each listener object; with every method empty, an event without
     * a delegate is logged and then dropped.
     */
    private IAdListener<K, T> defaultListener = new IAdListener<K, T>() {
        @Override
        public final void onAdDisplayed(JSONObject originalEvent, K extraData, T ad) {
        }

        @Override
        public final void onAdDisplayedExtra(JSONObject originalEvent, K extraData, T ad) {
        }

        @Override
        public final void onAdClicked(JSONObject originalEvent, K extraData, Object traceback, T ad) {
        }

        @Override
        public final void onAdClosed(JSONObject originalEvent, K extraData, T ad) {
        }

        @Override
        public final void onAdClickedFromJs(JSONObject originalEvent, K extraData, Object traceback, T ad) {
        }

        @Override
        public final void onViewAttached(JSONObject originalEvent, K extraData, T ad) {

        }

        @Override
        public final void onWebChromeClientEvent(JSONObject originalEvent, K extraData, Object eventData, T ad) {

        }

        @Override
        public final void onCustomEvent(JSONObject originalEvent, K extraData, T ad) {

        }
    };
}
