// Stand-in for the MoPub SDK's com.mopub.nativeads.BaseNativeAd: a loaded native ad. It holds the event listener
// that the SDK calls when the ad is seen or clicked; notifyAdImpressed/notifyAdClicked play those events.
// The host app supplies the real SDK.
package com.mopub.nativeads;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseNativeAd {
    private final Set<String> impressionTrackers = new HashSet<>();
    private NativeEventListener nativeEventListener;

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    public void setNativeEventListener(NativeEventListener nativeEventListener) {
        this.nativeEventListener = nativeEventListener;
    }

    public void addImpressionTracker(String url) {
        impressionTrackers.add(url);
    }

    Set<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    public void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }
}
