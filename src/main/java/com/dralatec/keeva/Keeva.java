package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A persistent, named key-value store of strings, kept in SharedPreferences. A query is a key prefix
 * followed by one wildcard character: it matches every key that starts with the prefix.
 */
public final class Keeva {
    private final SharedPreferences preferences;

    public Keeva(Context context, String name, String secret) {
        // a store name may hold any character: the file name is made of its code points
        StringBuilder fileName = new StringBuilder("keeva");
        for (int i = 0; i < name.length(); i++) {
            fileName.append('_').append((int) name.charAt(i));
        }
        this.preferences = context.getSharedPreferences(fileName.toString(), Context.MODE_PRIVATE);
    }

    public String getForNonEncryptedKey(String key) {
        return preferences.getString(key, null);
    }

    public void putForNonEncryptedKey(String key, String value) {
        preferences.edit().putString(key, value).commit();
        if (KeevaConfig.logDebug) {
            Log.d("Keeva", "put " + key);
        }
    }

    public void removeForNonEncryptedKey(String key) {
        preferences.edit().remove(key).commit();
    }

    public int countForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query).size();
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, Integer.MAX_VALUE);
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        String prefix = query.isEmpty() ? query : query.substring(0, query.length() - 1);
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (result.size() >= limit) {
                break;
            }
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
