// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdBase: holds the app's
// NativeAdListener, and registers the ad's view in the SDK's static registry (a WeakHashMap held by the type of
// the ad's first field), so that a host can play a native ad through the listener. The host app supplies the
// real SDK.
package com.facebook.ads;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class NativeAdBase implements Ad {
    private final ViewRegistration registration = new ViewRegistration(this);
    private final String placementId;
    private NativeAdListener adListener;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    // The listener the SDK calls back; a host plays the ad through it.
    public NativeAdListener getAdListener() {
        return adListener;
    }

    // Puts the ad's view into the SDK's registry.
    public void registerView(View view) {
        ViewRegistration.registry.put(registration, new WeakReference<View>(view));
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    static final class ViewRegistration {
        static WeakHashMap<ViewRegistration, WeakReference<View>> registry = new WeakHashMap<>();

        final NativeAdBase ad;

        ViewRegistration(NativeAdBase ad) {
            this.ad = ad;
        }
    }
}
