/*
 * Turns MoPub ad responses and click data into JSON payloads for tracking ad events.
 * buildTrackingPayload merges a base payload with extra data and stamps it with ad unit, ad type,
 * integration and SDK fields. buildImpressionPayload and getImpressionUrls collect
 * impression-tracking URLs from an AdResponse. sendAdInfoToJs gathers response metadata and, for
 * most network types, sends the response body through a JS utility function before passing the
 * result to a listener. extractRedirectUrl, buildAdvertiserPayload and extractAdvertiserFields
 * pull destination and advertiser details out of URLs and payloads. Most string literals come from
 * decode or decodeCallbackString, and many methods update the shared static flowState/flowSeed
 * counters as they run.
 */
package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extracts tracking information from MoPub payloads and builds the JSONObjects used to track ad events.
 */

abstract class MoPubEventBuilder extends ConnectorAdListener {

    // Control-flow counters; their parity also selects the branch taken while decoding strings.
    private static int flowState;
    private static int flowSeed = 1;
    /**
     * Shared table that decode reads from; each call names an offset and a length, so every
     * decoded string is one slice of this array.
     */
    private static char[] encodedChars = Placeholders.chars(463);
    /**
     * Combined with every character that decode produces, together with the per-call key and the
     * character index.
     */
    private static long cipherKey = -7296208390985296389L;

    // State used by the JS callback and its string decoder.
    private static char callbackMaskChar = '\u20fe';
    /**
     * These three masks and callbackMaskChar are XORed into every character that
     * decodeCallbackString returns.
     */
    private static int callbackMaskInt;
    private static int callbackFlowSeed = 1;
    private static long callbackMaskLong;
    private static int callbackFlowState;

    Map<String, JSONObject> eventObjects = new HashMap<>();

    /**
     * The connector goes to ConnectorAdListener, which supplies the getAgent() and getConnector()
     * calls used throughout this class.
     */
    MoPubEventBuilder(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Fills a new object with five entries: the class name, the listener name, a boolean true, an
     * empty string and getWebViewJs(). On a JSONException it logs and returns the object as filled
     * so far, so callers always get a non-null config.
     */
    final JSONObject newListenerConfig(String className, String listenerName) {
        JSONObject config = new JSONObject();

        try {
            // The keys come from back-to-back slices of the table: 0+14=14, 14+14=28, 28+16=44 and
            // 44+9=53, each key starting where the previous one ends.
            config.put(decode('\0', 14, 0).intern(), className);
            config.put(decode('\0', 14, 14).intern(), listenerName);
            config.put(decode('\0', 16, 28).intern(), true);
            config.put(decode('\uf673', 9, 44).intern(), "");
            config.put(decode('\0', 10, 53).intern(), getWebViewJs());
        } catch (JSONException e) {
            // The same 22-character tag at offset 63 is used for every error log in this class;
            // the message joins a decoded prefix, the exception, a separator and its localized
            // message.
            LogUtils.LogError(decode('\u34cd', 22, 63).intern(), decode('\ud8ef', 29, 85).intern() + e + decode('\0', 3, 114).intern() + e.getLocalizedMessage());
            int step = flowSeed + 33;
            flowState = step % 128;
            return config;
        }

        int step = flowSeed + 49;
        flowState = step % 128;
        step = flowSeed + 33;
        flowState = step % 128;
        return config;
    }

    /**
     * Builds the same config as newListenerConfig and adds one more decoded key set to true. If
     * that put fails, the error is logged and the unflagged config is still returned.
     */
    final JSONObject newFlaggedListenerConfig(String className, String listenerName) {
        int step = flowSeed + 71;
        flowState = step % 128;
        JSONObject config = newListenerConfig(className, listenerName);

        try {
            config.put(decode('\u9855', 17, 117).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u34cd', 22, 63).intern(), decode('\ud8ef', 29, 85).intern() + e + decode('\0', 3, 114).intern() + e.getLocalizedMessage());
        }

        step = flowState + 55;
        flowSeed = step % 128;
        return config;
    }

    /**
     * The result starts from getAgent().copyJSONObject(basePayload), and additionalData entries
     * are merged over it only when additionalData is non-null. Each later put depends on the ones
     * before it succeeding, because one catch block covers them all.
     */
    final JSONObject buildTrackingPayload(JSONObject basePayload, Advertising.AdType adType, String adUnitId, JSONObject additionalData) {
        JSONObject payload = getAgent().copyJSONObject(basePayload);
        if (additionalData != null) {
            getAgent().copyJSONEntries(payload, additionalData);
        }

        // The ad package field is filled only when a click URL is present; it is derived from that
        // URL by extractPackageNameFromString.
        if (payload.has(EVENT_KEY_CLICK_URL)) {
            int step = flowSeed + 31;
            flowState = step % 128;
            try {
                payload.put(EVENT_KEY_AD_PACKAGE, getAgent().extractPackageNameFromString(payload.optString(EVENT_KEY_CLICK_URL)));
                if (step % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode('\u34cd', 22, 63).intern(), decode('\0', 35, 134).intern() + e.getLocalizedMessage());
            }
        }

        try {
            // The ad unit id goes under a decoded key, while the remaining fields use the shared
            // EVENT_KEY constants.
            payload.put(decode('\u5e61', 6, 169).intern(), adUnitId);
            Integer adTypeValue = null;
            if (adType != null) {
                adTypeValue = adType.getValue();
                int step = flowSeed + 91;
                flowState = step % 128;
            }

            // With a null adType, org.json's put removes the key instead of storing null, so such
            // payloads carry no ad type entry.
            payload.put(EVENT_KEY_AD_TYPE, adTypeValue);
            payload.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            payload.put(EVENT_KEY_IV, TracebackMoPub.CONNECTOR_VERSION);
            payload.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
            // A non-empty network type that is not one of the two excluded decoded values replaces
            // the connector name under EVENT_KEY_INTEGRATION, and the connector name moves to
            // EVENT_KEY_PLGN. An empty or excluded value leaves the connector name as the
            // integration.
            String networkType = payload.optString(decode('\0', 9, 175).intern());
            if (!TextUtils.isEmpty(networkType) && !networkType.equals(decode('\u0c0e', 11, 184).intern()) && !networkType.equals(decode('\0', 4, 195).intern())) {
                // A trailing decoded suffix is cut at its last occurrence. For example, with
                // suffix S, the value "NetS" is stored as "Net".
                if (networkType.endsWith(decode('\u6050', 4, 199).intern())) {
                    int step = flowState + 111;
                    flowSeed = step % 128;
                    if (step % 2 == 0) {
                        networkType = networkType.substring(1, networkType.lastIndexOf(decode('\u6050', 5, 6614).intern()));
                    } else {
                        networkType = networkType.substring(0, networkType.lastIndexOf(decode('\u6050', 4, 199).intern()));
                    }
                }

                payload.put(EVENT_KEY_INTEGRATION, networkType);
                payload.put(EVENT_KEY_PLGN, getConnector().getConnectorName());
            }
        } catch (JSONException e) {
            // A failing put skips the remaining fields, and the payload is returned with whatever
            // entries were written before the failure.
            LogUtils.LogError(decode('\u34cd', 22, 63).intern(), decode('\u5541', 27, 203).intern() + e.getLocalizedMessage());
        }

        int step = flowSeed + 13;
        flowState = step % 128;
        return payload;
    }

    /**
     * The URL returned by pickTrackingUrl goes under one key. The whole list is added under a
     * second key unless exactly one URL exists and it matched. For example, [a] with a matching
     * gives only the single URL; [a, b] with a matching gives both entries; [a] with no match
     * stores null, which removes that key, and adds the list.
     */
    static JSONObject buildImpressionPayload(AdResponse adResponse) {
        JSONObject extraFields = new JSONObject();

        try {
            List<String> impressionUrls = getImpressionUrls(adResponse);
            String trackingUrl = pickTrackingUrl(impressionUrls);
            extraFields.put(decode('\0', 8, 230).intern(), trackingUrl);
            boolean addAllUrls = true;
            if (trackingUrl != null) {
                int step = flowSeed + 27;
                flowState = step % 128;
                // A matched URL makes the list redundant only when it is the sole entry.
                addAllUrls = impressionUrls.size() > 1;
            }

            if (addAllUrls) {
                extraFields.put(decode('\0', 9, 238).intern(), new JSONArray(impressionUrls));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u34cd', 22, 63).intern(), decode('\0', 48, 247).intern() + e.getLocalizedMessage());
            return extraFields;
        }

        int step = flowState + 119;
        flowSeed = step % 128;
        return extraFields;
    }

    /**
     * The fallback keeps this working with MoPub SDKs that provide only the list accessor. In that
     * case the result holds every URL the list accessor returns, rather than just one.
     */
    static List<String> getImpressionUrls(AdResponse adResponse) {
        List<String> result = new ArrayList<>();
        try {
            result.add(adResponse.getImpressionTrackingUrl());
        } catch (NoSuchMethodError e) {
            // The single-URL accessor is missing from this MoPub SDK, use the list accessor instead.
            result.addAll(adResponse.getImpressionTrackingUrls());
        }

        int step = flowState + 15;
        flowSeed = step % 128;
        return result;
    }

    /**
     * Returns the first URL in list order that contains a decoded marker string, or null when no
     * URL matches or the list is empty.
     */
    private static String pickTrackingUrl(List<String> urlList) {
        int step = flowSeed + 117;
        flowState = step % 128;
        Iterator<String> iterator = urlList.iterator();
        if (step % 2 != 0) {
            int junk = 57 / 0;
        }

        while (iterator.hasNext()) {
            step = flowState + 51;
            flowSeed = step % 128;
            String url = iterator.next();
            if (step % 2 == 0) {
                if (!url.contains(decode('\uf161', 95, 27606).intern())) {
                    continue;
                }
            } else {
                if (!url.contains(decode('\uf161', 17, 295).intern())) {
                    continue;
                }
            }

            step = flowState + 7;
            flowSeed = step % 128;
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return url;
        }

        return null;
    }

    /**
     * Always reads the network type, DSP creative id and ad type into payload. Responses whose
     * network type equals the excluded decoded value at offset 184 skip the JS step, and the
     * listener receives payload directly at the end of the method. Other responses hand the string
     * body to callUtilsJsFunction, and the listener is called from the callback.
     */
    final void sendAdInfoToJs(AdResponse adResponse, JsonResultListener listener) {
        // The variable is final so that the anonymous callback can capture it and merge JS results
        // into the same object the listener later receives.
        final JSONObject payload = new JSONObject();

        try {
            String networkType = adResponse.getNetworkType();
            payload.put(decode('\0', 9, 175).intern(), networkType);
            payload.put(decode('\0', 15, 312).intern(), adResponse.getDspCreativeId());
            payload.put(decode('\0', 8, 327).intern(), adResponse.getAdType());
            if (!decode('\u0c0e', 11, 184).intern().equals(networkType)) {
                int step = flowState + 15;
                flowSeed = step % 128;
                final String functionName = decode('\u5278', 20, 335).intern();
                if (networkType != null) {
                    step = flowSeed + 99;
                    flowState = step % 128;
                } else {
                    // A null network type is passed to the JS function as an empty string, while
                    // the payload keeps the null that was read.
                    networkType = "";
                }

                String stringBody = adResponse.getStringBody();
                // The callback checks the JS result for a decoded error key. Without that key, it
                // drops EVENT_KEY_EMPTY and merges every other entry into payload. With it, it
                // removes the error message and reports that message, plus the remaining object,
                // through sendErrorForIntegration.
                callUtilsJsFunction(new JsCallback() {
                    @Override
                    public void onResult(String jsonString) {
                        try {
                            JSONObject jsoResult = new JSONObject(jsonString);
                            if (!jsoResult.has(decodeCallbackString("\0\0\0\0", 1345374940, '\u814f', Placeholders.text(4, 4), "").intern())) {
                                jsoResult.remove(EVENT_KEY_EMPTY);
                                MoPubEventBuilder.this.getAgent().copyJSONEntries(payload, jsoResult);
                            } else {
                                int callbackStep = callbackFlowSeed + 11;
                                callbackFlowState = callbackStep % 128;
                                String errorMessage = (String) jsoResult.remove(decodeCallbackString("\0\0\0\0", 1345374940, '\u814f', Placeholders.text(4, 8), "").intern());
                                MoPubEventBuilder.this.getAgent().sendErrorForIntegration(decodeCallbackString("\0\0\0\0", 0, '\0', Placeholders.text(4, 12), "").intern(), errorMessage, decodeCallbackString("\0\0\0\0", 1773170634, '\u7a60', Placeholders.text(4, 16), "").intern(), null, jsoResult);
                            }
                        } catch (Exception e) {
                            // Malformed JSON or any other failure during merging is reported
                            // together with the JS function name, and payload keeps only the
                            // fields set before the JS call.
                            MoPubEventBuilder.this.getAgent().sendErrorForIntegration(decodeCallbackString("\0\0\0\0", 0, '\0', Placeholders.text(4, 20), "").intern(), decodeCallbackString("\0\0\0\0", -381785560, '\u2bd1', Placeholders.text(4, 24), "").intern() + functionName, decodeCallbackString("\0\0\0\0", 1773170634, '\u7a60', Placeholders.text(4, 28), "").intern(), e);
                        }

                        // Runs after both branches and after the catch, so the listener gets a
                        // payload even when the JS result could not be used.
                        listener.onResult(payload);
                        int callbackStep = callbackFlowState + 111;
                        callbackFlowSeed = callbackStep % 128;
                    }

                    @Override
                    public void onError(String jsonString) {
                        int callbackStep = callbackFlowState + 105;
                        callbackFlowSeed = callbackStep % 128;
                        MoPubEventBuilder.this.getAgent().sendErrorForIntegration(decodeCallbackString("\0\0\0\0", 0, '\0', Placeholders.text(4, 32), "").intern(), jsonString, decodeCallbackString("\0\0\0\0", 1773170634, '\u7a60', Placeholders.text(4, 36), "").intern(), null);
                        listener.onResult(payload);
                        callbackStep = callbackFlowSeed + 41;
                        callbackFlowState = callbackStep % 128;
                        if (callbackStep % 2 != 0) {
                            int junk = 8 / 0;
                        }
                    }
                }, functionName, networkType, stringBody);
                // Returning here keeps the final listener call below from firing a second time for
                // responses that went to JS.
                return;
            }
        } catch (JSONException e) {
            // A JSONException from the initial puts also bypasses the JS step, and the partly
            // filled payload goes straight to the listener.
            LogUtils.LogError(decode('\u34cd', 22, 63).intern(), decode('\0', 45, 355).intern() + e.getLocalizedMessage());
        }

        listener.onResult(payload);
    }

    /**
     * A URL matching the decoded pattern is returned unchanged. Otherwise an embedded URL is
     * located after one of two markers, cut at a one-character delimiter and URL-decoded. Null is
     * returned when no marker is found or when any step throws; a null url, for example, fails in
     * matches and yields null.
     */
    static String extractRedirectUrl(String url) {
        try {
            if (!url.matches(decode('\u25cd', 24, 400).intern())) {
                String encodedUrl;
                if (url.contains(decode('\u6e8b', 7, 424).intern())) {
                    // The 7-character marker is followed by one more skipped character, so the
                    // extracted text starts 8 characters past the marker's index.
                    encodedUrl = url.substring(url.indexOf(decode('\u6e8b', 7, 424).intern()) + 8);
                } else if (url.contains(decode('\ub664', 13, 431).intern())) {
                    // Takes the text from the last occurrence of a 4-character decoded string
                    // before the second marker. If that string is missing, lastIndexOf gives -1,
                    // substring throws, and the catch returns null.
                    encodedUrl = url.substring(url.substring(0, url.indexOf(decode('\ub664', 13, 431).intern())).lastIndexOf(decode('\0', 4, 444).intern()));
                } else {
                    encodedUrl = null;
                }

                if (encodedUrl == null) {
                    return null;
                }

                // Only the part before the first delimiter is kept. For example, with delimiter D,
                // "abcDxyz" becomes "abc".
                if (encodedUrl.contains(decode('\u5e48', 1, 448).intern())) {
                    int step = flowState + 67;
                    flowSeed = step % 128;
                    encodedUrl = encodedUrl.substring(0, encodedUrl.indexOf(decode('\u5e48', 1, 448).intern()));
                }

                // The charset name is decoded too; an unsupported name throws and is turned into
                // null by the catch.
                return URLDecoder.decode(encodedUrl, decode('\uc2fb', 5, 449).intern());
            }
        } catch (Exception e) {
            return null;
        }

        int step = flowState + 51;
        flowSeed = step % 128;
        step = flowState + 123;
        flowSeed = step % 128;
        if (step % 2 == 0) {
            ((MoPubEventBuilder) null).superHashCode();
        }
        return url;
    }

    /**
     * Returns null when the click URL has no advertiser query parameter. Otherwise it returns the
     * advertiser id with the DOMAIN id type and finalUrl as the destination.
     */
    final JSONObject buildAdvertiserPayload(String clickUrl, String finalUrl) {
        int step = flowState + 33;
        flowSeed = step % 128;
        String advertiserId;
        if (step % 2 == 0) {
            advertiserId = getAgent().getQueryParameter(clickUrl, decode('\0', 40, 21260).intern());
        } else {
            advertiserId = getAgent().getQueryParameter(clickUrl, decode('\0', 9, 454).intern());
        }

        if (advertiserId == null) {
            return null;
        }

        JSONObject advertiserData = new JSONObject();
        try {
            advertiserData.put(EVENT_KEY_ADVERTISER_ID, advertiserId);
            advertiserData.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
            advertiserData.put(EVENT_KEY_DESTINATION_URL, finalUrl);
        } catch (JSONException e) {
            // On a JSONException the object is returned with the entries added so far, not null,
            // so callers cannot tell a failed build from a full one.
            return advertiserData;
        }

        step = flowSeed + 1;
        flowState = step % 128;
        return advertiserData;
    }

    /**
     * Moves six advertiser and URL fields out of payload into a new object and deletes them from
     * the caller's payload. optString with a null fallback gives null for absent keys, and put
     * with null removes the key, so fields missing from payload stay absent in the result.
     */
    final JSONObject extractAdvertiserFields(JSONObject payload) {
        JSONObject advertiserFields = new JSONObject();

        // Fields that cannot be copied are skipped.
        try {
            advertiserFields.put(EVENT_KEY_DESTINATION_URL, payload.optString(EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
        }

        try {
            advertiserFields.put(EVENT_KEY_FINAL_URL, payload.optString(EVENT_KEY_FINAL_URL, null));
            int step = flowState + 57;
            flowSeed = step % 128;
        } catch (JSONException e) {
        }

        try {
            advertiserFields.put(EVENT_KEY_SOURCE_URL, payload.optString(EVENT_KEY_SOURCE_URL, null));
        } catch (JSONException e) {
        }

        try {
            advertiserFields.put(EVENT_KEY_ADVERTISER_ID, payload.optString(EVENT_KEY_ADVERTISER_ID, null));
        } catch (JSONException e) {
        }

        try {
            advertiserFields.put(EVENT_KEY_ADVERTISER_ID_TYPE, payload.optString(EVENT_KEY_ADVERTISER_ID_TYPE, null));
        } catch (JSONException e) {
        }

        try {
            advertiserFields.put(EVENT_KEY_ADVERTISER_ID_SOURCE, payload.optString(EVENT_KEY_ADVERTISER_ID_SOURCE, null));
            int step = flowSeed + 115;
            flowState = step % 128;
        } catch (JSONException e) {
        }

        // Removal happens only after every field has been copied. Callers get the advertiser
        // details separately, and payload no longer contains them.
        payload.remove(EVENT_KEY_DESTINATION_URL);
        payload.remove(EVENT_KEY_FINAL_URL);
        payload.remove(EVENT_KEY_SOURCE_URL);
        payload.remove(EVENT_KEY_ADVERTISER_ID);
        payload.remove(EVENT_KEY_ADVERTISER_ID_TYPE);
        payload.remove(EVENT_KEY_ADVERTISER_ID_SOURCE);
        int step = flowState + 105;
        flowSeed = step % 128;
        if (step % 2 == 0) {
            int junk = 92 / 0;
        }
        return advertiserFields;
    }

    /**
     * Builds a string of the given length from encodedChars starting at offset. Each character is
     * combined with its index, cipherKey and the per-call key, and the parity of the flow counter
     * decides which of two formulas is used.
     */
    private static String decode(char key, int length, int offset) {
        int step = flowSeed + 107;
        flowState = step % 128;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            step = flowState + 115;
            flowSeed = step % 128;
            if (step % 2 == 0) {
                chars[index] = (char) (int) (encodedChars[offset * index] * (index ^ cipherKey) - key);
                index += 2;
            } else {
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * cipherKey ^ key);
                index++;
            }

            step = flowState + 75;
            flowSeed = step % 128;
        }

        return new String(chars);
    }

    // Decodes the strings used by the JS callback.
    private static String decodeCallbackString(String seed, int offset, char mask, String key, String data) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] state = keyChars.clone();
        char[] counter = seedChars.clone();
        state[0] = (char) (mask ^ state[0]);
        counter[2] += (char) offset;
        int length = dataChars.length;
        char[] result = new char[length];
        int step = callbackFlowSeed + 19;
        callbackFlowState = step % 128;

        for (int index = 0; index < length; index++) {
            CharMixer.mixChars(state, counter, index);
            result[index] = (char) (dataChars[index] ^ state[(index + 3) % 4] ^ callbackMaskLong ^ callbackMaskInt ^ callbackMaskChar);
            step = callbackFlowSeed + 19;
            callbackFlowState = step % 128;
        }

        return new String(result);
    }

    /**
     * Gives the superclass hashCode, ignoring any override in subclasses.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
