// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAd. The host app supplies the real SDK.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }
}
