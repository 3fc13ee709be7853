/*
 * Selects, during an object-field search, the fields whose value is a ResponseBodyInterstitial
 * tied to the VAST config given at construction. For each candidate, the owning MopubAdAdapter
 * extracts the body's VastVideoConfig with findVastConfig and decides the match with
 * isSameCreative. Fields with no value, another type or no extractable config are rejected.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.mobileads.ResponseBodyInterstitial;
import com.mopub.mobileads.VastVideoConfig;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * Matches fields holding a {@link com.mopub.mobileads.ResponseBodyInterstitial} whose
 * {@link com.mopub.mobileads.VastVideoConfig} traces back to the given config.
 */
final class VastConfigMatcher implements ObjectFieldChecker {
    private MopubAdAdapter outer;
    private VastVideoConfig config;

    VastConfigMatcher(MopubAdAdapter outer, VastVideoConfig config) {
        this.outer = outer;
        this.config = config;
    }

    @Override
    public final boolean check(ObjectField field) {
        if (field.getValue() == null) return false;
        if (!(field.getValue() instanceof ResponseBodyInterstitial)) return false;

        ResponseBodyInterstitial body = (ResponseBodyInterstitial) field.getValue();
        VastVideoConfig vastVideoConfig = outer.findVastConfig(body);
        if (vastVideoConfig == null) return false;

        return outer.isSameCreative(config, vastVideoConfig);
    }
}
