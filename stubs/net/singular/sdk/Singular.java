// Stand-in for Singular's net.singular.sdk.Singular: a static flag set when the host initializes the SDK, and
// the handler that asks for the attribution data, held so that a host can hand the data the SDK would report
// through it. The host app supplies the real SDK.
package net.singular.sdk;

public class Singular {
    private static boolean initialized;
    private static AttributionDataHandler attributionDataHandler;

    public static void init() {
        initialized = true;
    }

    public static void getAttributionData(AttributionDataHandler handler) {
        attributionDataHandler = handler;
    }

    // The handler the SDK calls back with its attribution data.
    public static AttributionDataHandler getAttributionDataHandler() {
        return attributionDataHandler;
    }
}
