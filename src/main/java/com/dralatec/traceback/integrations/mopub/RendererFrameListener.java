/*
 * Frame-change callback tied weakly to one ad ViewGroup: on each frame it re-finds the ad through
 * the swapper's integration and wraps its listener again.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.FrameListener;

import java.lang.ref.WeakReference;

final class RendererFrameListener implements FrameListener {
    private RendererMapSwapper owner;
    private WeakReference groupRef;

    RendererFrameListener(RendererMapSwapper owner, WeakReference groupRef) {
        this.owner = owner;
        this.groupRef = groupRef;
    }

    @Override
    public final void onFrameChanged() {
        ViewGroup group = (ViewGroup) groupRef.get();
        if (group != null) {
            BaseNativeAd baseNativeAd = owner.integration.findNativeAd(group);
            if (baseNativeAd != null) {
                owner.integration.wrapListener(baseNativeAd);
            }
        } else {
            // The group has been garbage collected, so the listener removes itself and gets no
            // further callbacks.
            owner.integration.removeFrameListener(this);
        }
    }
}
