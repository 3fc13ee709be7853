// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdListener: only the callbacks this SDK
// overrides. The host app supplies the real SDK.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
