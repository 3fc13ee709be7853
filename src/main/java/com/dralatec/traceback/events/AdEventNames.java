package com.dralatec.traceback.events;

import com.dralatec.traceback.LocalEventConsts;

/**
 * The ad event names that AdEventHandler.sendEvent hands to the AdEventTracker. The events
 * that connectors send under the LocalEventConsts names are the same events.
 */
final class AdEventNames {

    private AdEventNames() {
    }

    static final String EVENT_AD_CREATED = LocalEventConsts.EVENT_START_DISPLAY_TIMER;
    static final String EVENT_AD_SHOW = LocalEventConsts.EVENT_AD_DISPLAYED;
    static final String EVENT_AD_REQUEST = "EVENT_AD_REQUEST";
    static final String EVENT_AD_FAILED = "EVENT_AD_FAILED";
    static final String EVENT_AD_LOADING = LocalEventConsts.EVENT_IMP_EXTRA;
    static final String EVENT_AD_COMPLETED = LocalEventConsts.EVENT_VIDEO_COMPLETED;
    static final String EVENT_AD_REWARDED = "EVENT_AD_REWARDED";
    static final String EVENT_AD_PRESENTED = LocalEventConsts.EVENT_AD_CLICKED;
    static final String EVENT_AD_UPDATED = "EVENT_AD_UPDATED";
    static final String EVENT_AD_PENDING = "EVENT_AD_PENDING";
    static final String EVENT_AD_INVALIDATED = "EVENT_AD_INVALIDATED";
    static final String EVENT_AD_PLAYED = LocalEventConsts.EVENT_VIDEO_STARTED;
    static final String EVENT_AD_IMPRESSION = LocalEventConsts.EVENT_CLICK_EXTRA;
    static final String EVENT_AD_CLOSED = LocalEventConsts.EVENT_AD_CLOSED;
    static final String EVENT_AD_RETRY = "EVENT_AD_RETRY";
    static final String EVENT_AD_READY = "EVENT_AD_READY";
    static final String EVENT_AD_EXPIRED = "EVENT_AD_EXPIRED";
    static final String EVENT_AD_TIMEOUT = "EVENT_AD_TIMEOUT";
    static final String EVENT_AD_LEFT_APPLICATION = LocalEventConsts.EVENT_BROWSER_CLICKED;
    static final String EVENT_AD_VISIBLE = LocalEventConsts.EVENT_BROWSER_DISPLAYED;
    static final String EVENT_AD_HIDDEN = LocalEventConsts.EVENT_BROWSER_CLOSED;
    static final String EVENT_AD_CANCELLED = "EVENT_AD_CANCELLED";
    static final String EVENT_AD_CANCEL = "EVENT_AD_CANCEL";
    static final String EVENT_AD_SKIP = LocalEventConsts.EVENT_VIDEO_SKIPPED;
    static final String EVENT_AD_REPLAY = "EVENT_AD_REPLAY";
    static final String EVENT_AD_PAUSED = "EVENT_AD_PAUSED";
    static final String EVENT_AD_PAUSE = LocalEventConsts.EVENT_ACT_PAUSED;
    static final String EVENT_AD_MUTED = "EVENT_AD_MUTED";
    static final String EVENT_AD_RESUME = LocalEventConsts.EVENT_ACT_RESUMED;
    static final String EVENT_AD_UNMUTE = "EVENT_AD_UNMUTE";
}
