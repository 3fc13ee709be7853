package com.dralatec.traceback.events;

import android.content.Context;

import com.tenjin.android.TenjinSDK;

import java.util.Map;

/**
 * Tenjin: asks the SDK for the app's attribution data and hands each set it reports to the listener.
 */
final class TenjinAttribution implements AttributionInitializer {

    @Override
    public final void initialize(Context context, final AttributionListener listener) {
        TenjinSDK.requestAttribution(new TenjinSDK.AttributionHandler() {
            @Override
            public void onAttributionData(Map<String, String> data) {
                listener.onAttribution(TenjinSDK.class.getName(), data, null);
            }
        });
    }
}
