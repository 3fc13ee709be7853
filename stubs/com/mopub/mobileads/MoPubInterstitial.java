// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial (only its presence is probed).
// The host app supplies the real SDK.
package com.mopub.mobileads;

public class MoPubInterstitial {
}
