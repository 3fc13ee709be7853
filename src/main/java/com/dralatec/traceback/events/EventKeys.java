package com.dralatec.traceback.events;

import com.dralatec.traceback.LocalEventConsts;

/**
 * The keys of the ad event data that the AdEventTracker reads and adds. Keys that the
 * connectors fill take the value of their LocalEventConsts name.
 */
final class EventKeys {

    private EventKeys() {
    }

    static final String ADID_PROP = LocalEventConsts.EVENT_KEY_AD_HASH;
    static final String TYPE_PROP = LocalEventConsts.EVENT_KEY_AD_TYPE;
    static final String PROV_PROP = LocalEventConsts.EVENT_KEY_INTEGRATION;
    static final String CLICK_URL = LocalEventConsts.EVENT_KEY_CLICK_URL;
    static final String TIME_PROP = LocalEventConsts.EVENT_KEY_TIMESTAMP;
    static final String ADVERTISING_TYPE = LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE;
    static final String ADVERTISING_ID_EXISTED = "ADVERTISING_ID_EXISTED";
    static final String BLINKING_KEY = "BLINKING_KEY";
    static final String DURATION_SEC_PROP = "DURATION_SEC_PROP";
    static final String IS_AD_CM = "IS_AD_CM";
    static final String SIMULATE_SHOW = "SIMULATE_SHOW";
}
