// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.InterstitialAdListener: only the callbacks
// this SDK overrides. The host app supplies the real SDK.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
