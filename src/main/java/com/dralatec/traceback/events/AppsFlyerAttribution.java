package com.dralatec.traceback.events;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer: asks the SDK for the app's attribution data and hands each set it reports to the listener.
 */
final class AppsFlyerAttribution implements AttributionInitializer {

    // Hands the app's install data to the SDK.
    static void reportInstall(Context context, JSONObject data) {
        AppsFlyerLib.reportInstall(context, JsonUtils.toStringMap(data));
    }

    @Override
    public final void initialize(Context context, final AttributionListener listener) {
        AppsFlyerLib.requestAttribution(new AppsFlyerLib.AttributionHandler() {
            @Override
            public void onAttributionData(Map<String, String> data) {
                listener.onAttribution(AppsFlyerLib.class.getName(), data, null);
            }
        });
    }
}
