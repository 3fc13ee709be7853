/*
 * Re-applies listener wrapping to one native ad, using the cached direct AdListener field when
 * resolveListenerField finds one and otherwise falling back to the deeper search in wrapListener.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class AdListenerWrapRunnable extends SafeRunnable {

  private NativeAdIntegration owner;
  private NativeAd ad;

  AdListenerWrapRunnable(NativeAdIntegration owner, NativeAd ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void safeRun() {
    Field listenerField = owner.resolveListenerField(ad);
    if (listenerField != null) {
      owner.wrapListenerField(ad, listenerField);
    } else {
      owner.wrapListener(ad);
    }
  }
}
