/*
 * Holds the names of local events and event-data keys as string constants. Most values simply
 * repeat the constant's own name. The constants set from literals are compile-time constants,
 * which Java copies into each class that uses them, so changing one of those values means
 * rebuilding every connector and listener that reads it, or their strings stop matching.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.events.Constants;

/**
 * The names of the local events and the keys of the event data that connectors and the
 * SDK's ad listeners share. A key that the SDK also reads under another name takes the
 * same value there.
 */
public class LocalEventConsts {

    /**
     * These are the activity lifecycle event names. EVENT_ACT_PAUSED and EVENT_ACT_RESUMED further
     * down are separate strings, so a registration for one of them never matches
     * EVENT_ACTIVITY_PAUSED or EVENT_ACTIVITY_RESUMED.
     */
    public static final String EVENT_ACTIVITY_CREATED = "EVENT_ACTIVITY_CREATED";
    public static final String EVENT_ACTIVITY_DESTROYED = "EVENT_ACTIVITY_DESTROYED";
    public static final String EVENT_ACTIVITY_PAUSED = "EVENT_ACTIVITY_PAUSED";
    public static final String EVENT_ACTIVITY_RESUMED = "EVENT_ACTIVITY_RESUMED";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "EVENT_ACTIVITY_SAVE_INSTANCE_STATE";
    public static final String EVENT_ACTIVITY_STARTED = "EVENT_ACTIVITY_STARTED";
    public static final String EVENT_ACTIVITY_STOPPED = "EVENT_ACTIVITY_STOPPED";
    public static final String EVENT_ACT_PAUSED = "EVENT_ACT_PAUSED";
    public static final String EVENT_ACT_RESUMED = "EVENT_ACT_RESUMED";
    /**
     * EVENT_AD_ names and EVENT_INTG_AD_ names are distinct strings. A listener registered for
     * EVENT_AD_DISPLAYED, for example, is not matched by EVENT_INTG_AD_DISPLAYED, and the reverse
     * holds too.
     */
    public static final String EVENT_AD_CLICKED = "EVENT_AD_CLICKED";
    public static final String EVENT_AD_CLOSED = "EVENT_AD_CLOSED";
    public static final String EVENT_AD_DISPLAYED = "EVENT_AD_DISPLAYED";
    public static final String EVENT_APP_TO_BACKGROUND = "EVENT_APP_TO_BACKGROUND";
    public static final String EVENT_APP_TO_FOREGROUND = "EVENT_APP_TO_FOREGROUND";
    public static final String EVENT_BROWSER_CLICKED = "EVENT_BROWSER_CLICKED";
    public static final String EVENT_BROWSER_CLOSED = "EVENT_BROWSER_CLOSED";
    public static final String EVENT_BROWSER_DISPLAYED = "EVENT_BROWSER_DISPLAYED";
    public static final String EVENT_CLICK_EXTRA = "EVENT_CLICK_EXTRA";
    /**
     * EVENT_CUSTOM shares its name with IAdListener's onCustomEvent, just as
     * EVENT_WEB_CHROME_CLIENT shares its name with onWebChromeClientEvent.
     */
    public static final String EVENT_CUSTOM = "EVENT_CUSTOM";
    public static final String EVENT_IMP_EXTRA = "EVENT_IMP_EXTRA";
    public static final String EVENT_INTG_AD_CLICKED = "EVENT_INTG_AD_CLICKED";
    public static final String EVENT_INTG_AD_CLOSED = "EVENT_INTG_AD_CLOSED";
    public static final String EVENT_INTG_AD_DISPLAYED = "EVENT_INTG_AD_DISPLAYED";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "EVENT_INTG_AD_DISPLAYED_EXTRA";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "EVENT_INTG_WEBVIEW_ATTACHED";
    /**
     * Constants starting with EVENT_KEY_ name fields inside event data, not events, so they belong
     * in the JSON passed along with an event rather than in registerForEvent.
     */
    public static final String EVENT_KEY_ADVERTISER_ID = "EVENT_KEY_ADVERTISER_ID";
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "EVENT_KEY_ADVERTISER_ID_SOURCE";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "EVENT_KEY_ADVERTISER_ID_TYPE";
    /**
     * Copies Constants.AD_HASH_KEY, so it always holds the same string as that constant.
     * EVENT_KEY_TIMESTAMP and the three EVENT_KEY_WCC_ keys below copy their Constants fields in
     * the same way.
     */
    public static final String EVENT_KEY_AD_HASH = Constants.AD_HASH_KEY;
    public static final String EVENT_KEY_AD_PACKAGE = "EVENT_KEY_AD_PACKAGE";
    public static final String EVENT_KEY_AD_TYPE = "EVENT_KEY_AD_TYPE";
    public static final String EVENT_KEY_CLICK_SOURCE = "EVENT_KEY_CLICK_SOURCE";
    public static final String EVENT_KEY_CLICK_URL = "EVENT_KEY_CLICK_URL";
    public static final String EVENT_KEY_DESTINATION_URL = "EVENT_KEY_DESTINATION_URL";
    public static final String EVENT_KEY_EMPTY = "EVENT_KEY_EMPTY";
    public static final String EVENT_KEY_FINAL_URL = "EVENT_KEY_FINAL_URL";
    public static final String EVENT_KEY_FORCE_SEND_EVENT = "EVENT_KEY_FORCE_SEND_EVENT";
    public static final String EVENT_KEY_IMP_EXTRA_SOURCE = "EVENT_KEY_IMP_EXTRA_SOURCE";
    public static final String EVENT_KEY_INTEGRATION = "EVENT_KEY_INTEGRATION";
    public static final String EVENT_KEY_IS_REDIRECT = "EVENT_KEY_IS_REDIRECT";
    public static final String EVENT_KEY_IV = "EVENT_KEY_IV";
    public static final String EVENT_KEY_PLGN = "EVENT_KEY_PLGN";
    public static final String EVENT_KEY_SIV = "EVENT_KEY_SIV";
    public static final String EVENT_KEY_SOURCE_URL = "EVENT_KEY_SOURCE_URL";
    public static final String EVENT_KEY_TIMESTAMP = Constants.TIMESTAMP_KEY;
    public static final String EVENT_KEY_WCC_MESSAGE = Constants.WCC_MESSAGE_KEY;
    public static final String EVENT_KEY_WCC_METHOD_NAME = Constants.WCC_METHOD_NAME_KEY;
    public static final String EVENT_KEY_WCC_PARAMS = Constants.WCC_PARAMS_KEY;
    public static final String EVENT_START_DISPLAY_TIMER = "EVENT_START_DISPLAY_TIMER";
    public static final String EVENT_VIDEO_COMPLETED = "EVENT_VIDEO_COMPLETED";
    public static final String EVENT_VIDEO_SKIPPED = "EVENT_VIDEO_SKIPPED";
    public static final String EVENT_VIDEO_STARTED = "EVENT_VIDEO_STARTED";
    public static final String EVENT_WEB_CHROME_CLIENT = "EVENT_WEB_CHROME_CLIENT";
    /**
     * The three REMOTE_CONF_ names also repeat themselves as values. They are neither event names
     * nor EVENT_KEY_ data keys.
     */
    public static final String REMOTE_CONF_KEY_KEYS = "REMOTE_CONF_KEY_KEYS";
    public static final String REMOTE_CONF_QUERY_PARAMS_KEY = "REMOTE_CONF_QUERY_PARAMS_KEY";
    public static final String REMOTE_CONF_REGEX_KEY = "REMOTE_CONF_REGEX_KEY";
    /**
     * Copies Constants.showContent, so this method name stays equal to that constant whatever it
     * holds.
     */
    public static final String WCC_METHOD_ON_JS_PROMPT = Constants.showContent;
}
