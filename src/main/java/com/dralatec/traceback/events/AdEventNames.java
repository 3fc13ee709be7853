/*
 * Sixteen package-private event name constants, each string equal to its own field name, so logs
 * and comparisons show the name unchanged. The private constructor keeps the class from being
 * instantiated.
 */
package com.dralatec.traceback.events;

/**
 * The ad event names that AdEventHandler.sendEvent hands to the AdEventTracker besides the
 * LocalEventConsts events that connectors send.
 */
final class AdEventNames {

    private AdEventNames() {
    }

    static final String EVENT_AD_REQUEST = "EVENT_AD_REQUEST";
    static final String EVENT_AD_FAILED = "EVENT_AD_FAILED";
    static final String EVENT_AD_REWARDED = "EVENT_AD_REWARDED";
    static final String EVENT_AD_UPDATED = "EVENT_AD_UPDATED";
    static final String EVENT_AD_PENDING = "EVENT_AD_PENDING";
    static final String EVENT_AD_INVALIDATED = "EVENT_AD_INVALIDATED";
    static final String EVENT_AD_RETRY = "EVENT_AD_RETRY";
    static final String EVENT_AD_READY = "EVENT_AD_READY";
    static final String EVENT_AD_EXPIRED = "EVENT_AD_EXPIRED";
    static final String EVENT_AD_TIMEOUT = "EVENT_AD_TIMEOUT";
    static final String EVENT_AD_CANCELLED = "EVENT_AD_CANCELLED";
    /**
     * Distinct from EVENT_AD_CANCELLED just above: the two strings never compare equal, so a check
     * for one does not catch the other.
     */
    static final String EVENT_AD_CANCEL = "EVENT_AD_CANCEL";
    static final String EVENT_AD_REPLAY = "EVENT_AD_REPLAY";
    static final String EVENT_AD_PAUSED = "EVENT_AD_PAUSED";
    static final String EVENT_AD_MUTED = "EVENT_AD_MUTED";
    static final String EVENT_AD_UNMUTE = "EVENT_AD_UNMUTE";
}
