// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubVideoNativeAdRenderer: renders native ad views and keeps
// them in a weak map. The host app supplies the real SDK.
package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {
    private WeakHashMap<View, BaseNativeAd> viewHolderMap = new WeakHashMap<>();
}
