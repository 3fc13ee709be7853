/*
 * Builds ad event JSON and classifies URLs and objects for the Facebook integration of a
 * ConnectorAdListener subclass. withEventFields copies an event and stamps it with placement, ad
 * type, integration name and SDK version values. isTrackableUrl and isAdUrl filter URLs by prefix.
 * findStringField walks a native ad's declared fields through the agent, and extractString decides
 * which field value counts as a match. Every string literal is produced at run time by
 * decodeString from the shared keyChars table and keySalt.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdEventTracker extends ConnectorAdListener {

    private static char[] keyChars = Placeholders.chars(243);
    private static long keySalt = 2528930749969270088L;

    Map<String, JSONObject> eventCache = new HashMap<>();

    AdEventTracker(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Works on a copy from the agent, so the caller's JSON is never changed. A null adType puts
     * null, which org.json treats as removing that key. If a put fails, the error is logged and
     * the partly filled copy is still returned.
     */
    final JSONObject withEventFields(JSONObject json, Advertising.AdType adType, String placementId) {
        JSONObject newJSON = getAgent().copyJSONObject(json);
        try {
            newJSON.put(decodeString((char) 0, 11, 0).intern(), placementId);
            newJSON.put(EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            newJSON.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            newJSON.put(EVENT_KEY_IV, decodeString((char) 0, 5, 11).intern());
            newJSON.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((char) 0, 25, 16).
            intern(), decodeString((char) 0, 27, 41).intern() + e.getLocalizedMessage());
        }

        return newJSON;
    }

    static boolean isTrackableUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The URL must start with one of two prefixes, and it is then rejected if isAdUrl matches
        // it.
        if (!url.startsWith(decodeString((char) 0, 12, 68).intern()) && !url.startsWith(decodeString('\u673d', 16, 80).intern())) {
            return false;    
        }
        if (isAdUrl(url)) {
            return false;
        }
        return true;
    }

    /**
     * Prefixes are checked on the URL-decoded form. If decoding fails, for example with a null
     * url, the raw value is kept, and a null or empty value gives false.
     */
    static boolean isAdUrl(String url) {
        try {
            url = URLDecoder.decode(url, decodeString('\uc55b', 5, 96).intern());
        } catch (Exception e) {
            // Do nothing
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(decodeString('\u5da7', 58, 101).intern()) || url.startsWith(decodeString((char) 0, 59, 159).intern());
    }

    /**
     * The checker accepts a field only when extractString returns non-null for its value, and
     * extractString is run again on the field the agent returns. Only declared fields of each
     * visited object are offered, and the search is limited to getScopePackages.
     */
    final String findStringField(Object nativeAd) {
        /* Find a declared field whose value yields a matching string */
        final AdEventTracker tracker = this;
        ObjectField adConfigField = getAgent().getObjectField(nativeAd, new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                if (field.getValue() != null) {
                    String fbNativeID = tracker.extractString(field.getValue());
                    if (fbNativeID != null) {
                        return true;
                    }
                }

                return false;
            }
        }, new FieldGetter() {
            @Override
            public Field[] get(Object instance) {
                return instance.getClass().getDeclaredFields();
            }
        }, getScopePackages(), 4);

        if (adConfigField == null) {
            return null;
        }
        return extractString(adConfigField.getValue());
    }

    /**
     * When DisplayAdController is loadable, only its instances can match, so a plain String gives
     * null. The regex fallback on Strings runs only after NoClassDefFoundError.
     */
    private String extractString(Object candidate) {
        String pattern = decodeString('\ud01c', 12, 231).intern();
        try {
            if (!DisplayAdController.class.isInstance(candidate)) {
                return null;
            }
            return getAgent().getFirstString(candidate, pattern);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            // Facebook SDK class is missing: fall back to matching plain strings
        }
        if (String.class.isInstance(candidate)) {
            String stringCandidate = (String) candidate;
            // matches() requires the whole string to fit the pattern, not just a part of it.
            if (Pattern.compile(pattern).matcher(stringCandidate).matches()) {
                return stringCandidate;
            }
        }
        return null;
    }

    protected static List<String> getScopePackages() {
        return Arrays.asList(decodeString('\u1fc8', 13, 218).intern());
    }

    /**
     * Parameter order here is (seed, length, offset). Each output char is keyChars[offset + i] XOR
     * (i * keySalt) XOR seed, cut to its low 16 bits. At i = 0 the salt term is zero, so the first
     * char is just keyChars[offset] ^ seed.
     */
    private static String decodeString(char seed, int length, int offset) {
        char[] ciphertext = keyChars;
        long salt = keySalt;
        char[] result = new char[length];
        for (int i = 0; (i < length ? 1 : 0) != 0; i++) {
            result[i] = (char) ((ciphertext[offset + i] ^ (i * salt)) ^ ((long) seed));
        }
        return new String(result);
    }
}
