package com.dralatec.traceback.events;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a request body with what the app and the device tell about themselves, and with the session
 * values that the app set (user id, consent, country).
 */
class DeviceInfoCollector {
    private final Context context;
    private final TraceConfig config;

    DeviceInfoCollector(Context context, TraceConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    final TraceConfig getConfig() {
        return config;
    }

    public JSONObject fillDeviceInfo(JSONObject json, boolean connected, boolean full, boolean details)
            throws JSONException {
        if (json == null) {
            json = new JSONObject();
        }
        json.put("token", config.getUserId());
        json.put("consent", config.hasUserConsent());
        String country = config.getCountryCode();
        json.put("country", TextUtils.isEmpty(country) ? DeviceInfo.getCountryCode(context) : country);
        json.put("connected", connected);
        AppEnvironment.addAppInfo(context, json);
        DeviceInfo.putScreenDefaults(json);
        return json;
    }
}
