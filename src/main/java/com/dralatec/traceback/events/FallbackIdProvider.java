package com.dralatec.traceback.events;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id that stands for the advertising id when there is none: made once per install and kept in
 * the app's preferences.
 */
final class FallbackIdProvider {

    private static FallbackIdProvider instance;

    private final SharedPreferences preferences;

    private FallbackIdProvider(Context context) {
        this.preferences = context.getSharedPreferences(FallbackIdProvider.class.getName(), Context.MODE_PRIVATE);
    }

    static synchronized FallbackIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FallbackIdProvider(context.getApplicationContext());
        }
        return instance;
    }

    synchronized String getId() {
        String id = this.preferences.getString(FallbackIdProvider.class.getName(), null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            this.preferences.edit().putString(FallbackIdProvider.class.getName(), id).commit();
        }
        return id;
    }
}
