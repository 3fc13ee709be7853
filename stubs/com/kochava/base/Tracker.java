// Stand-in for Kochava's com.kochava.base.Tracker: holds the handler that asks for the app's attribution data, so
// that a host can hand the data the SDK would report through it. The host app supplies the real SDK.
package com.kochava.base;

import java.util.Map;

public class Tracker {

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
}
