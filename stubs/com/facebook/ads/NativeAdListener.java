// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdListener: only the callback this
// SDK overrides. The host app supplies the real SDK.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
