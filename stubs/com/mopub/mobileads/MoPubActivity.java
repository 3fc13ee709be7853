// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubActivity: the activity of an HTML interstitial.
// The host app supplies the real SDK.
package com.mopub.mobileads;

public class MoPubActivity extends BaseInterstitialActivity {
}
