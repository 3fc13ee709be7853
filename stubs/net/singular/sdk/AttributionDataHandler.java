// Stand-in for Singular's net.singular.sdk.AttributionDataHandler: receives the attribution data the SDK
// reports. The host app supplies the real SDK.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attributionData);
}
