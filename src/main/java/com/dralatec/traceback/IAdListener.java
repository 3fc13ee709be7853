/*
 * Declares one callback per ad event. Each one gets the original event JSON, the root view as K
 * and the ad as T.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Receives the ads detected in a root view (K) shown by a target (T).
 */
public interface IAdListener<K, T> {

    void onAdDisplayed(JSONObject originalEvent, K extraData, T ad);

    void onAdDisplayedExtra(JSONObject originalEvent, K extraData, T ad);

    /**
     * The two click callbacks also take a traceback object, and the web chrome client callback
     * takes event data.
     */
    void onAdClicked(JSONObject originalEvent, K extraData, Object traceback, T ad);

    void onAdClickedFromJs(JSONObject originalEvent, K extraData, Object traceback, T ad);

    void onAdClosed(JSONObject originalEvent, K extraData, T ad);

    void onViewAttached(JSONObject originalEvent, K extraData, T ad);

    void onCustomEvent(JSONObject originalEvent, K extraData, T ad);

    void onWebChromeClientEvent(JSONObject originalEvent, K extraData, Object eventData, T ad);
}
