package com.dralatec.traceback.events;

import android.content.Context;

import com.yandex.metrica.YandexMetrica;

import java.util.Map;

/**
 * Yandex: asks the SDK for the app's attribution data and hands each set it reports to the listener.
 */
final class YandexAttribution implements AttributionInitializer {

    @Override
    public final void initialize(Context context, final AttributionListener listener) {
        YandexMetrica.requestAttribution(new YandexMetrica.AttributionHandler() {
            @Override
            public void onAttributionData(Map<String, String> data) {
                listener.onAttribution(YandexMetrica.class.getName(), data, null);
            }
        });
    }
}
