package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the data of the session event that follows a start or a change of user id: the connectors'
 * errors, the app store, whether this is the first session, and the previous user id.
 */
final class PayloadBuilder {

    static final String KEY_FIRST_SESSION = "firstSession";
    static final String KEY_PREVIOUS_USER_ID = "previousUserId";
    static final String KEY_STORE = "store";

    private PayloadBuilder() {
    }

    static JSONObject buildPayload(String previousUserId, AttributionTracker attributionTracker,
                                   ConnectorManager connectorManager, InstalledPackages installedPackages,
                                   Context context, boolean firstSession, TraceConfig settings) {
        JSONObject payload = connectorManager.getErrorJson();
        try {
            payload.put(KEY_STORE, AppEnvironment.detectStoreName());
            payload.put(KEY_FIRST_SESSION, firstSession);
            if (previousUserId != null) {
                payload.put(KEY_PREVIOUS_USER_ID, previousUserId);
            }
        } catch (JSONException e) {
            LogUtils.LogError(PayloadBuilder.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        return payload;
    }
}
