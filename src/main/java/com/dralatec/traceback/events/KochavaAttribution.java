package com.dralatec.traceback.events;

import android.content.Context;

import com.kochava.base.Tracker;

import java.util.Map;

/**
 * Kochava: asks the SDK for the app's attribution data and hands each set it reports to the listener.
 */
final class KochavaAttribution implements AttributionInitializer {

    static AttributionInitializer createInstance() {
        return new KochavaAttribution();
    }

    @Override
    public final void initialize(Context context, final AttributionListener listener) {
        Tracker.requestAttribution(new Tracker.AttributionHandler() {
            @Override
            public void onAttributionData(Map<String, String> data) {
                listener.onAttribution(Tracker.class.getName(), data, null);
            }
        });
    }
}
