/*
 * Holds a JSON configuration that load fills, first from a value the loader returns at once and
 * then from whatever its listener later delivers. The getters read keys out of that object, each
 * falling back to a default list, number or empty object when the key is missing. The key names
 * are built at run time by decode, which XORs a slice of keyChars.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser {
    private JSONObject config = new JSONObject();

    final void load(ValueLoader loader, final Runnable callback) {
        final String storedConfig = loader.fetchValueDirect(decode('\ue3d3', 35, 9).intern(), decode('\u6312', 44, 3).intern(), new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(final String key, final String value) {
                // An empty or unparseable value keeps the previous config, but the callback still
                // runs, so callers are always told the fetch has finished.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        ConfigParser.this.config = new JSONObject(value);
                    } catch (final JSONException ignored) {
                    }
                }
                callback.run();
            }
        });
        // The value returned at once is applied here and never triggers the callback; only the
        // listener signals completion.
        if (!TextUtils.isEmpty(storedConfig)) {
            try {
                this.config = new JSONObject(storedConfig);
            } catch (final JSONException ignored) {
            }
        }
    }

    public final List<String> getItems() {
        // A fresh empty list is made on each call, so callers never share the default.
        return JsonUtils.getStringListOr(this.config, decode('\u5a2a', 64, 3).intern(), new ArrayList());
    }

    public final List<String> getTags() {
        return JsonUtils.getStringListOr(this.config, decode('\0', 61, 3).intern(), new ArrayList());
    }

    final List<String> getKeys() {
        return JsonUtils.getStringListOr(this.config, decode('\u3e1b', 47, 3).intern(), this.defaultNames);
    }

    final int getRetries() {
        return this.config.optInt(decode('\0', 50, 4).intern(), this.limit);
    }

    final List<String> getNames() {
        return JsonUtils.getStringListOr(this.config, decode('\0', 54, 3).intern(), this.extraNames);
    }

    final int getDepth() {
        return this.config.optInt(decode('\0', 57, 4).intern(), this.fallback);
    }

    public final JSONObject getObject() {
        // A missing key or a non-object value both yield a new empty object, never null.
        final JSONObject object = this.config.optJSONObject(decode('\ub9dc', 67, 6).intern());
        if (object != null) {
            return object;
        }
        return new JSONObject();
    }

    /**
     * decode runs once per instance to build the default list, which also holds an empty string as
     * its third entry.
     */
    private final List<String> defaultNames = Arrays.asList(decode('\u400b', 0, 20).intern(), decode('\0', 20, 15).intern(), "");
    private final int fallback = 2;
    private final List<String> extraNames = new ArrayList<String>();
    private final int limit = 7;
    private static char[] keyChars = Placeholders.chars(73);
    private static long keyMask = -7270109555707211885L;

    // Recovers an obfuscated string from a slice of keyChars.
    private static String decode(char key, int magicOffset, int length) {
        char[] data = new char[length];
        for (int index = 0; index < length; index++) {
            // Each character is XORed with key and with index times keyMask, truncated to a char.
            // The slices used end at offset 73 at most, for example offset 67 with length 6.
            data[index] = (char) (key ^ (int) ((index * keyMask) ^ (long) keyChars[magicOffset + index]));
        }
        String string = new String(data);
        return string;
    }

}
