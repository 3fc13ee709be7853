// Stand-in for the MoPub SDK's com.mopub.mobileads.ResponseBodyInterstitial: an interstitial built from the
// ad response, holding its report and its VAST video config. The host app supplies the real SDK.
package com.mopub.mobileads;

import com.mopub.common.AdReport;

public class ResponseBodyInterstitial {
    private final AdReport adReport;
    private final VastVideoConfig vastVideoConfig;

    public ResponseBodyInterstitial(AdReport adReport, VastVideoConfig vastVideoConfig) {
        this.adReport = adReport;
        this.vastVideoConfig = vastVideoConfig;
    }
}
