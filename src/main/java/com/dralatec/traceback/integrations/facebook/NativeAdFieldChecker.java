/*
 * Accepts a field during a reflective search when its declared type is NativeAdBase or one of its
 * subclasses.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

// Matches a field that holds a NativeAdBase.
final class NativeAdFieldChecker implements ObjectFieldChecker {

    private NativeAdBaseIntegration integration;

    NativeAdFieldChecker(NativeAdBaseIntegration integration) {
        this.integration = integration;
    }

    @Override
    public boolean check(ObjectField field) {
        // Only the declared type is checked, so a field whose value is null still matches.
        return NativeAdBase.class.isAssignableFrom(field.getField().getType());
    }
}
