/*
 * Handles the value read asynchronously by the resume task. An empty or missing value marks a
 * first session and triggers an asynchronous store write. The callback then picks the previous
 * user id, builds the resume payload from the attribution tracker, connector manager, installed
 * packages, context and settings, and logs it as an event. If requested, it also sends the start
 * event.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

final class TracebackManager$4$5 implements KeevaStore.StringCallback {

    private static int seedA = 1;
    private static int seedB;
    private static long keyValue = 6885455526622252703L;

    TracebackManager$4$5(TracebackManager$4 parent) {
        this.parent = parent;
    }

    @Override
    public final void onValue(String result) {
        // TextUtils.isEmpty is true for null and for "", so a key that was never stored counts as
        // a first session.
        boolean isFirstSession = TextUtils.isEmpty(result);

        if (isFirstSession) {
            // The write is not awaited; this session's payload already uses isFirstSession
            // computed above.
            this.parent.manager.keevaStore().putNonEncryptedKeyAsync(decodeText(Placeholders.text(5)).intern(), decodeText(Placeholders.text(6)).intern());
        }

        EventEngine tracker = this.parent.manager.eventTracker();
        String eventName = decodeText(Placeholders.text(7)).intern();
        String previousUserId;
        // Flag off gives null; flag on with no stored id gives a fixed fallback string; otherwise
        // the given id is used.
        if (this.parent.sendPreviousUserId) {
            boolean noPreviousUserId = this.parent.previousUserId == null;
            if (!noPreviousUserId) {
                previousUserId = this.parent.previousUserId;
            } else {
                previousUserId = decodeText(Placeholders.text(8)).intern();
            }
        } else {
            previousUserId = null;
        }
        AttributionTracker attributionTracker = this.parent.manager.attributionTracker();
        org.json.JSONObject resumePayload = PayloadBuilder.buildPayload(
            previousUserId,
            attributionTracker,
            this.parent.manager.connectorManager(),
            new InstalledPackages(this.parent.manager.context()),
            this.parent.manager.context(),
            isFirstSession,
            this.parent.manager.settings()
        );
        tracker.logEvent(eventName, resumePayload);
        // The start event is sent only after the resume event has been logged, and only when the
        // flag was set.
        if (this.parent.sendStartEvent) {
            this.parent.manager.eventTracker().sendStartEvent();
        }
    }

    private TracebackManager$4 parent;

    /**
     * The first char is a mask and is not output. Each later char at position i is XORed with i
     * times the mask, truncated to a char, and with the low 16 bits of keyValue. A 4-char input
     * gives 3 chars out.
     */
    private static java.lang.String decodeText(final java.lang.String str) {
        seedB = (seedA + 121) % 128;
        char[] encryptedSegment = (str != null) ? str.toCharArray() : null;
        char unmask = encryptedSegment[0];
        char[] revealedSegment = new char[encryptedSegment.length - 1];
        seedB = (seedA + 125) % 128;
        for (int hideIndex = 1; hideIndex < encryptedSegment.length; hideIndex++) {
            int jx = hideIndex - 1;
            revealedSegment[jx] = (char) (encryptedSegment[hideIndex] ^ (char) (hideIndex * unmask) ^ (char) keyValue);
            seedA = (seedB + 113) % 128;
        }
        return new java.lang.String(revealedSegment);
    }
}
