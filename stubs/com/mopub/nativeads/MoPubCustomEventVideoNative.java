// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubCustomEventVideoNative and its native video ad.
// The host app supplies the real SDK.
package com.mopub.nativeads;

public class MoPubCustomEventVideoNative {
    public static class MoPubVideoNativeAd extends BaseNativeAd {
    }
}
