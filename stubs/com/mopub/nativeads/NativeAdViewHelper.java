// Stand-in for the MoPub SDK's package-private com.mopub.nativeads.NativeAdViewHelper: the static registry of
// the views that show native ads. The host app supplies the real SDK.
package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

class NativeAdViewHelper {
    private static WeakHashMap<View, NativeAd> nativeAdMap = new WeakHashMap<>();

    static void register(View view, NativeAd nativeAd) {
        nativeAdMap.put(view, nativeAd);
    }
}
