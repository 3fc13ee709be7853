// Stand-in for the MoPub SDK's com.mopub.network.AdResponse: the server's answer for one ad.
// The host app supplies the real SDK.
package com.mopub.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Set by one constructor, unlike the SDK class's builder; getImpressionTrackingUrls always wraps
 * the single impression URL in a new list, even a null one.
 */
public class AdResponse implements Serializable {
    private final String adUnitId;
    private final String adType;
    private final String networkType;
    private final String dspCreativeId;
    private final String clickTrackingUrl;
    private final String impressionTrackingUrl;
    private final String stringBody;

    public AdResponse(String adUnitId, String adType, String networkType, String dspCreativeId,
                      String clickTrackingUrl, String impressionTrackingUrl, String stringBody) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.networkType = networkType;
        this.dspCreativeId = dspCreativeId;
        this.clickTrackingUrl = clickTrackingUrl;
        this.impressionTrackingUrl = impressionTrackingUrl;
        this.stringBody = stringBody;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public List<String> getImpressionTrackingUrls() {
        List<String> urls = new ArrayList<>();
        urls.add(impressionTrackingUrl);
        return urls;
    }

    public String getStringBody() {
        return stringBody;
    }
}
