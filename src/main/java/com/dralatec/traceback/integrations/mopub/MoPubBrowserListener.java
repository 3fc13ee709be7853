package com.dralatec.traceback.integrations.mopub;

import com.mopub.common.MoPubBrowser;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;

import org.json.JSONObject;

/**
 * Forwards ad display, click and close events as MoPub browser events.
 */
final class MoPubBrowserListener extends MoPubEventBuilder {
    private static int callCounter = 1;
    private static int stateCounter = 0;
    private static char[] encodedChars = new char[]{0xe5ff, 0x7493, 0xc77e, 0x562d, 0xa0e8, 0x3376, 0x8214, 0x1cff, 0x6fb5, 0xfe7f, 0x48db, 0xdb9a, 0x003a};
    private static long keyMask = -4442205514192875186L;

    /**
     * Class constructor
     */
    MoPubBrowserListener(final DralatecConnector dralatecConnector) {
        super(dralatecConnector);
    }

    /**
     * Add listeners.
     */
    @Override
    public final void setupListeners() {
        int counter = stateCounter + 31;
        callCounter = counter % 128;
        String name;
        int length;
        if (counter % 2 == 0) {
            name = MoPubBrowser.class.getName();
            length = 20;
        } else {
            name = MoPubBrowser.class.getName();
            length = 12;
        }
        setupActivityListener(newListenerConfig(name, decodeString('\ue5b2', 0, length).intern()));
        int next = stateCounter + 117;
        callCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * Registers for ad display, click and close events.
     */
    @Override
    public final void register() {
        final MoPubBrowserListener moPubBrowserListener = this;
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString('\u0000', 12, 1).intern() + decodeString('\ue5b2', 0, 12).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject payload, Object... args) {
                int counter = stateCounter + 15;
                callCounter = counter % 128;
                int parity = counter % 2;
                moPubBrowserListener.sendEvent(moPubBrowserListener.EVENT_BROWSER_DISPLAYED, moPubBrowserListener.buildTrackingPayload(payload, null, null, null));
                int next = stateCounter + 113;
                callCounter = next % 128;
                int nextParity = next % 2;
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString('\u0000', 12, 1).intern() + decodeString('\ue5b2', 0, 12).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject payload, Object... args) {
                int counter = stateCounter + 81;
                callCounter = counter % 128;
                int parity = counter % 2;
                moPubBrowserListener.sendEvent(moPubBrowserListener.EVENT_BROWSER_CLICKED, moPubBrowserListener.buildTrackingPayload(payload, null, null, null));
                int next = callCounter + 43;
                stateCounter = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString('\u0000', 12, 1).intern() + decodeString('\ue5b2', 0, 12).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject payload, Object... args) {
                int counter = callCounter + 41;
                stateCounter = counter % 128;
                int parity = counter % 2;
                moPubBrowserListener.sendEvent(moPubBrowserListener.EVENT_BROWSER_CLOSED, moPubBrowserListener.buildTrackingPayload(payload, null, null, null));
                int next = stateCounter + 33;
                callCounter = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
            }
        });
        int counter = callCounter + 125;
        stateCounter = counter % 128;
        int parity = counter % 2;
    }

    /**
     * Remove activity listeners.
     */
    @Override
    public final void destroy() {
        int counter = callCounter + 7;
        stateCounter = counter % 128;
        int parity = counter % 2;
        removeActivityListener(newListenerConfig(MoPubBrowser.class.getName(), decodeString('\ue5b2', 0, 12).intern()));
        int next = stateCounter + 29;
        callCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Decodes a string from the encoded char table.
     */
    private static String decodeString(char salt, int offset, int length) {
        char[] chars = new char[length];
        int counter = stateCounter + 75;
        callCounter = counter % 128;
        int index = 0;
        while ((index < length ? 0 : 1) == 0) {
            int step = stateCounter + 123;
            callCounter = step % 128;
            if (step % 2 == 0) {
                chars[index] = (char) (int) (encodedChars[offset << index] / (index - keyMask) - salt);
                index += 116;
                continue;
            }
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * keyMask ^ salt);
            index++;
        }
        return new String(chars);
    }
}
