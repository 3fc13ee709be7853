/*
 * Handles one weakly referenced object tied to a WeakMapWrapper. It finds the NativeAd that the
 * object is or holds, wraps that ad's listener through the integration, and on success posts
 * AdListenerWrapRunnable to the main thread to run the wrap again. Nothing happens if the
 * reference is null or cleared, or if no ad is found.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

final class ReferenceRunnable extends SafeRunnable {

  /**
   * Raw type, because the referent may be the ad itself or some other object that holds one.
   */
  private WeakReference reference;
  private WeakMapWrapper owner;

  ReferenceRunnable(WeakMapWrapper owner, WeakReference reference) {
    this.owner = owner;
    this.reference = reference;
  }

  @Override
  public void safeRun() {
    if (reference != null) {
      Object referredObject = reference.get();
      if (referredObject != null) {
        // The integration is reached through the wrapper's outer InitHookRunnable.
        NativeAdIntegration integration = owner.outer.integration;
        NativeAd ad = null;
        if (referredObject instanceof NativeAd) {
          ad = (NativeAd) referredObject;
        } else {
          // When the referent is not an ad, its fields are searched within the native scope
          // packages, with a limit of 2, for one declared exactly as NativeAd. A field typed as a
          // NativeAd subclass would not match.
          ObjectField objectField = integration.getAgent().getObjectField(referredObject,
              new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                  Field field = objectField.getField();
                  Class<?> clazz = field.getType();
                  return NativeAd.class == clazz;
                }
              }, new FieldGetter() {
                @Override
                public Field[] get(Object object) {
                  return integration.getAgent().getFields(object, true);
                }
              }, integration.getNativeScopePackages(), 2);

          if (objectField != null) {
            ad = (NativeAd) objectField.getValue();
          }
        }
        if (ad != null) {
          Field listenerField = integration.resolveListenerField(ad);
          boolean shouldChange = false;
          if (listenerField != null) {
            shouldChange = integration.wrapListenerField(ad, listenerField);
          } else {
            shouldChange = integration.wrapListener(ad);
          }
          // On success the wrap is repeated later through AdListenerWrapRunnable. That second pass
          // finds the wrapper already installed and leaves it unchanged.
          if (shouldChange) {
            integration.postOnMainThread(new AdListenerWrapRunnable(integration, ad));
          }
        }
      }
    }
  }
}
