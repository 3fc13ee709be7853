package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json utils

 */
public final class JsonUtils {
    private static int state;
    private static int counter;
    /**
     * Returns a copy of json
     *
     * @param json - json to copy
     * @return a JSONObject which is copied from json
     */
    public static JSONObject copyJson(final JSONObject json) {
        state = (counter + 87) % 128;
        final JSONObject copy = copyJsonWithoutId(json,
                false);
        counter = (state + 71) % 128;
        return copy;
    }

    /**
     * Returns Copy of json without id
     *
     * @param json - json to copy
     * @param removeId - id should or not be removed
     * @return a JSONObject which is copied from json without id property
     * if exists
     */
    public static JSONObject copyJsonWithoutId(
					        final JSONObject json,
						final boolean removeId) {
        state = (counter + 37) % 128;
        if (json != null) {
            try {
                final JSONObject copy =
                        new JSONObject(new String(json.toString()));
                if (removeId) {
                    state = (counter + 93) % 128;
                    copy.remove(Constants.
							         TIMESTAMP_KEY);
                }

                return copy;
            } catch (final JSONException e) {
                // falls back to an empty object below
            }
        }

        state = (counter + 25) % 128;
        return new JSONObject();
    }

    public static JSONObject mergeJson(final JSONObject json1,
                                       final JSONObject json2) {
        counter = (state + 39) % 128;
        return mergeJsonWithoutId(json1,
								  json2,
								  false);
    }

    /**
     * Merges json1 and json2 together, resolve conflicts from json2
     *
     * @param json1 - base json to merge onto, resolve conflicts from json2
     * @param json2 - triggers Object to merge by, has the
     *              priority in case of conflict
     * @return a JSONObject which is the result of the merge
     */
    public static JSONObject mergeJsonWithoutId(
					        final JSONObject json1,
						final JSONObject json2,
						final boolean removeId) {
        final boolean eligibleForMerge = (json2 != null);
        if (eligibleForMerge) {
            final Iterator<?> keys = json2.keys();

            while (keys.hasNext()) {
                state = (counter + 65) % 128;
                final String key = (String) keys.next();
                try {
                    json1.put(key, json2.get(key));
                } catch (final JSONException e) {
                    LogUtils.LogError(
                            decrypt(Placeholders.text(4, 1)).intern(),
                            decrypt(Placeholders.text(4, 2)).intern(),
                            e);
                }
            }

            if (removeId) {
                counter = (state + 87) % 128;
                json1.remove(Constants.
						              TIMESTAMP_KEY);
            }
        }

        state = (counter + 19) % 128;
        return json1;
    }
    /**
     * Convert a JSON Array to List of objects
     *
     * @param array JSON Array to convert
     * @param <T> T convert JSON Object to this type
     * @return List of converted objects
     */
    public static <T> List<T> toList(final JSONArray array) {
        final List<T> list = new ArrayList<>();
        if (array != null) {
            state = (counter + 55) % 128;
            for (int i = 0; i < array.length(); i++) {
                final Object entry = array.opt(i);
                if (entry != null) {
                    state = (counter + 69) % 128;
                    final T value = (T) entry;
                    list.add(value);
                }
            }
        }
        return list;
    }

    /**
     * Get entry of key in JSON as list of String
     *
     * @param json - JSON to get list from
     * @param key - key of the entry to get
     * @param defaultValue - default value to return if list is null
     * @return list or default value
     */
    public static List<String> getStringListOr(
            final JSONObject json,
            final String key,
            final List<String> defaultValue) {
        counter = (state + 111) % 128;
        final JSONArray array = json.optJSONArray(key);
        final boolean defaultListRequired = (array == null);
        if (defaultListRequired) {
            state = (counter + 49) % 128;
            return defaultValue;
        }
        return toList(array);
    }

    /**
     * Truncates json values that are more than maxLength characters
     * long. This function won't return an error if any of the json's
     * values are null.
     *
     * The function will log an error if there is a JSON
     * error while handling the values in the json.
     *
     * @param json Json that will be truncated.
     * @param maxLength Maximum length of the values.
     */
    public static void truncateStringValues(
            final JSONObject json,
            final int maxLength) {
        counter = (state + 91) % 128;
        try {
            final JSONArray keys = json.names();
            if (keys == null) {
                return;
            }

            for (int i = 0; i < keys.length(); i++) {
                final String key = keys.optString(i);
                final Object value = json.opt(key);
                final String result = truncateValue(value,
                        maxLength);
                final boolean isStringValue = (result != null);
                if (isStringValue) {
                    state = (counter + 31) % 128;
                    json.put(key, result.equals("") ? null : result);
                }
            }
        } catch (final JSONException jsonException) {
            LogUtils.LogError(
                    decrypt(Placeholders.text(4, 3)).intern(),
                    decrypt(Placeholders.text(4, 4)).intern(),
                    jsonException);
        }
    }

    private static void truncateArrayValues(final JSONArray json,
					  			            final int maxLength)
            throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            counter = (state + 91) % 128;
            final String result = truncateValue(json.opt(i), maxLength);
            final boolean isStringValue = (result != null);

            if (isStringValue) {
                json.put(i, result);
                counter = (state + 103) % 128;
            }
        }
    }

    private static String truncateValue(final Object value,
                                        final int maxLength)
            throws JSONException {
        final String result;

        if (value instanceof JSONObject) {
            truncateStringValues((JSONObject) value, maxLength);
            return null;
        }

        if (value instanceof JSONArray) {
            counter = (state + 117) % 128;
            truncateArrayValues((JSONArray) value, maxLength);
            state = (counter + 119) % 128;
            return null;
        }

        final boolean isStringValue = value instanceof String;
        if (!isStringValue) {
            return null;
        }

        final String stringValue = (String) value;
        final boolean isLong = (stringValue.length() > maxLength);
        if (isLong) {
            result = stringValue.substring(0, maxLength)
                    + decrypt(Placeholders.text(4, 5)).intern();
        } else {
            result = stringValue;
        }

        return result;
    }

    /**
     * Creates a Map from given JSONObject
     *
     * @param jsonObject to convert to Map
     *
     * @return the created Map, or null if a value can't be read
     */
    public static Map<String, String> toStringMap(
            final JSONObject jsonObject) {
        final Map<String, String> map = new HashMap<>();

        try {
            Iterator<String> iter = jsonObject.keys();
            state = (counter + 89) % 128;
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObject.getString(key);

                map.put(key, value);
            }
        } catch (JSONException e) {
            return null;
        }

        state = (counter + 121) % 128;
        return map;
    }

    /**
     * Creates a JSONObject holding the four values of a touch, or -1 for each
     * of them when its time is negative (no touch yet)
     *
     * @param x  where the touch was, across the screen
     * @param y where the touch was, down the screen
     * @param time  when the touch ended
     * @param duration  how long the touch lasted
     * @return the new json object
     */
    public static JSONObject createTouchJson(final int x,
                                             final int y,
                                             final long time,
                                             final long duration) {
        final JSONObject info = new JSONObject();
        try {
            final boolean noTouch =
                    (time <= -1L);
            if (noTouch) {
                info.put(decrypt(Placeholders.text(4, 6))
                        .intern(), -1);
                info.put(decrypt(Placeholders.text(4, 7))
                        .intern(), -1);
                info.put(decrypt(Placeholders.text(4, 8))
                        .intern(), -1);
                info.put(decrypt(Placeholders.text(4, 9))
                        .intern(), -1);
            } else {
                counter = (state + 37) % 128;
                info.put(decrypt(Placeholders.text(4, 10))
                        .intern(), x);
                info.put(decrypt(Placeholders.text(4, 11))
                        .intern(), y);
                info.put(decrypt(Placeholders.text(4, 12))
                        .intern(), time);
                info.put(decrypt(Placeholders.text(4, 13))
                        .intern(), duration);
            }
        } catch (JSONException ex) {
            LogUtils.LogError(
                    decrypt(Placeholders.text(4, 14)).intern(),
                    decrypt(Placeholders.text(4, 15)).intern(),
                    ex);
        }
        state = (counter + 19) % 128;
        return info;
    }

    /**
     * Returns true if any of the regex patterns in given JSONArray matches
     * the value
     *
     * @param value to match against
     * @param patterns a JSONArray of regex patterns, or null
     * @return true value matches any of the patterns, false otherwise
     */
    public static boolean matchesAnyPattern(final String value,
                                             final JSONArray patterns) {
        boolean matches = false;
        final boolean notNullValue = (value != null);
        if (notNullValue) {
            counter = (state + 87) % 128;
        }
        final boolean notNullPatterns = (patterns != null);
        if (notNullValue && notNullPatterns) {
            for (int i = 0; i < patterns.length(); i++) {
                if (value.matches(patterns.optString(i))) {
                    matches = true;
                    state = (counter + 111) % 128;
                    break;
                }
            }
        }

        return matches;
    }

    /**
     * Finds the first key in the given keys array which exists in the given
     * map object.
     *
     * @param map to check for keys
     * @param keysToCheck array which contains the keys to check.
     * @return the first existing key, or null
     */
    public static String findFirstExistingKey(final JSONObject map,
                                              final JSONArray keysToCheck) {
        state = (counter + 31) % 128;
        if (map == null) {
            counter = (state + 107) % 128;
            return null;
        }

        if (keysToCheck == null) {
            counter = (state + 107) % 128;
            return null;
        }

        int i = 0;
        state = (counter + 107) % 128;
        counter = (state + 47) % 128;
        while (i < keysToCheck.length()) {
            counter = (state + 67) % 128;
            final String tagToCheck = keysToCheck.optString(i);
            if (map.has(tagToCheck)) {
                state = (counter + 39) % 128;
                return tagToCheck;
            }

            i += 1;
            counter = (state + 65) % 128;
        }

        counter = (state + 107) % 128;
        return null;
    }

    static {
        state = 0;
        counter = 1;
    }

    private static long key = 5097624656281810869L;

    private static String decrypt(String encoded) {
        char[] data = null;
        if (encoded != null) {
            state = (counter + 9) % 128;
            data = encoded.toCharArray();
            counter = (state + 83) % 128;
        }

        // the first char seeds the xor mask of the remaining chars
        final char num = data[0];
        final char[] decoded = new char[data.length - 1];
        for (int i = 1; i < data.length; i++) {
            decoded[i - 1] =
                    (char) (data[i] ^ i * num ^ JsonUtils.key);
        }

        return new String(decoded);
    }

}
