// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd: the app's handle of a native ad. It listens to its
// BaseNativeAd, keeps the ad's impression and click tracker URLs, and prepare(view) registers the ad's view
// (click handling and the SDK's view registry). The host app supplies the real SDK.
package com.mopub.nativeads;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class NativeAd {
    private final Set<String> impressionTrackers = new HashSet<>();
    private final Set<String> clickTrackers = new HashSet<>();
    private final String adUnitId;
    private final MoPubAdRenderer moPubAdRenderer;
    private final BaseNativeAd baseNativeAd;

    public NativeAd(String adUnitId, MoPubAdRenderer moPubAdRenderer, BaseNativeAd baseNativeAd) {
        this.adUnitId = adUnitId;
        this.moPubAdRenderer = moPubAdRenderer;
        this.baseNativeAd = baseNativeAd;
        impressionTrackers.addAll(baseNativeAd.getImpressionTrackers());
        baseNativeAd.setNativeEventListener(new EventListener(this));
    }

    public void prepare(View view) {
        if (baseNativeAd instanceof ClickInterface) {
            new NativeClickHandler().setOnClickListener(view, (ClickInterface) baseNativeAd);
        }
        NativeAdViewHelper.register(view, this);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return moPubAdRenderer;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    static final class EventListener implements BaseNativeAd.NativeEventListener {
        private final NativeAd nativeAd;

        EventListener(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        @Override
        public void onAdImpressed() {
        }

        @Override
        public void onAdClicked() {
        }
    }
}
