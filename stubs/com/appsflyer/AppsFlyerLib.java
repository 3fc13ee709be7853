// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib: holds the handler that asks for the app's attribution data, so
// that a host can hand the data the SDK would report through it, and takes the install data reported to it without keeping it.
// The host app supplies the real SDK.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    public interface AttributionHandler {
        void onAttributionData(Map<String, String> data);
    }

    private static AttributionHandler attributionHandler;

    public static void requestAttribution(AttributionHandler handler) {
        attributionHandler = handler;
    }

    // The handler the SDK calls back with its attribution data.
    public static AttributionHandler getAttributionHandler() {
        return attributionHandler;
    }

    // Takes the install data that the app reports.
    public static void reportInstall(Context context, Map<String, String> data) {
    }
}
