package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.AdAlertGestureListener;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.ViewGestureDetector;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class MoPubIntegration extends MoPubEventBuilder {
    // Rolling counters; their parity guards trap branches that are never taken
    static int rollingStateA;
    static int rollingStateB = 1;

    Map<String, Boolean> clickedByAdHash = new HashMap<String, Boolean>();

    MoPubIntegration(DralatecConnector connector) {
        super(connector);
    }


    @Override
    public void setupListeners() {
        int next = rollingStateA + 117;
        rollingStateB = next % 128;
        setupViewListeners(buildViewListenerConfig());
        next = rollingStateB + 115;
        rollingStateA = next % 128;
        if (next % 2 != 0) {
            int trap = 94 / 0;
        }
    }

    @Override
    public void register() {
        final MoPubIntegration integration = this;
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeFromTable('\0', 0, 1).intern() + decodeFromTable('\0', 1, 11).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(final JSONObject object, Object... params) {
                        final WebView webView = (WebView) getParam(0, params);
                        final AdResponse response = integration.findAdResponse(webView);
                        if (response == null) {
                            return;
                        }
                        integration.sendAdInfoToJs(response, new JsonResultListener() {
                            @Override
                            public void onResult(JSONObject result) {
                                integration.getAgent().copyJSONEntries(result, buildImpressionPayload(response));
                                integration.clickedByAdHash.put(object.optString(EVENT_KEY_AD_HASH, Integer.toHexString(webView.hashCode())), Boolean.FALSE);

                                integration.eventObjects.remove(object.optString(EVENT_KEY_AD_HASH));
                                try {
                                    result.put(EVENT_KEY_DESTINATION_URL, object.optString(EVENT_KEY_DESTINATION_URL, null));
                                } catch (JSONException e) {
                                }
                                try {
                                    result.put(EVENT_KEY_FINAL_URL, object.optString(EVENT_KEY_FINAL_URL, null));
                                } catch (JSONException e) {
                                }
                                try {
                                    result.put(EVENT_KEY_SOURCE_URL, object.optString(EVENT_KEY_SOURCE_URL, null));
                                } catch (JSONException e) {
                                }
                                try {
                                    result.put(EVENT_KEY_ADVERTISER_ID, object.optString(EVENT_KEY_ADVERTISER_ID, null));
                                } catch (JSONException e) {
                                }
                                try {
                                    result.put(EVENT_KEY_ADVERTISER_ID_TYPE, object.optString(EVENT_KEY_ADVERTISER_ID_TYPE, null));
                                } catch (JSONException e) {
                                }
                                try {
                                    result.put(EVENT_KEY_ADVERTISER_ID_SOURCE, object.optString(EVENT_KEY_ADVERTISER_ID_SOURCE, null));
                                } catch (JSONException e) {
                                }

                                // Attempt to resolve advertiser data
                                JSONObject resolvedData = integration.resolveClickData(response, result);
                                if (resolvedData != null
                                        && (resolvedData.has(EVENT_KEY_SOURCE_URL)
                                        || resolvedData.has(EVENT_KEY_FINAL_URL)
                                        || resolvedData.has(EVENT_KEY_DESTINATION_URL)
                                        || resolvedData.has(EVENT_KEY_ADVERTISER_ID))) {
                                    integration.eventObjects.put(object.optString(EVENT_KEY_AD_HASH), resolvedData);
                                    integration.getAgent().copyJSONEntries(object, resolvedData);
                                }

                                if (integration.eventObjects.get(object.optString(EVENT_KEY_AD_HASH)) != null) {
                                    integration.getAgent().copyJSONEntries(object,
                                            integration.eventObjects.get(object.optString(EVENT_KEY_AD_HASH)));
                                }

                                integration.sendEvent(EVENT_AD_DISPLAYED,
                                        buildTrackingPayload(object, Advertising.AdType.BANNER, response.getAdUnitId(), result));
                            }
                        });
                        rollingStateA = (rollingStateB + 91) % 128;
                    }
                });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeFromTable('\0', 0, 1).intern() + decodeFromTable('\0', 1, 11).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(final JSONObject object, Object... params) {
                        final WebView webView = (WebView) getParam(0, params);
                        boolean isClicked = false;
                        rollingStateB = (rollingStateA + 33) % 128;
                        if (webView instanceof MraidBridge.MraidWebView) {
                            isClicked = TBMraidBridge.ˏ(integration.findMraidBridge(webView));
                        } else if (!(webView instanceof HtmlBannerWebView)) {
                            integration.getAgent().sendErrorForIntegration(decodeFromTable('\uf6ab', 98, 26).intern(), decodeFromTable('\0', 164, 56).intern() + webView.getClass(), decodeFromTable('\u84e1', 220, 5).intern(), null);
                        } else {
                            HtmlBannerWebView htmlBannerWebView = (HtmlBannerWebView) webView;
                            isClicked = htmlBannerWebView.wasClicked();
                            rollingStateA = (rollingStateB + 81) % 128;
                        }
                        if (isClicked) {
                            final AdResponse response = integration.findAdResponse(webView);
                            if (response == null) {
                                return;
                            }
                            integration.sendAdInfoToJs(response, new JsonResultListener() {
                                @Override
                                public void onResult(JSONObject result) {
                                    final JSONObject payload = buildTrackingPayload(object, Advertising.AdType.BANNER, response.getAdUnitId(), result);
                                    final String url = object.optString(EVENT_KEY_CLICK_URL);
                                    final String adHash = object.optString(EVENT_KEY_AD_HASH, Integer.toHexString(webView.hashCode()));
                                    if (!TextUtils.isEmpty(url)) {
                                        int next = clickRollingStateA + 33;
                                        clickRollingStateB = next % 128;
                                        boolean matches = next % 2 != 0
                                                ? url.startsWith(decodeString(Placeholders.text(4, 8), 1, '\ud462', Placeholders.text(4, 12), "").intern())
                                                : url.startsWith(decodeString(Placeholders.text(4, 16), 0, '\ud462', Placeholders.text(4, 20), "").intern());
                                        if (matches) {
                                            next = clickRollingStateB + 5;
                                            clickRollingStateA = next % 128;
                                            integration.clickedByAdHash.put(adHash, Boolean.TRUE);
                                            if (next % 2 == 0) {
                                                int trap = ((Object[]) null).length;
                                            }
                                            if (integration.eventObjects.get(adHash) != null)
                                                integration.getAgent().copyJSONEntries(payload, integration.eventObjects.get(adHash));
                                            integration.sendEvent(EVENT_AD_CLICKED, payload);
                                            return;
                                        }
                                    }
                                    if (integration.clickedByAdHash.get(adHash) != null && integration.clickedByAdHash.get(adHash)) {
                                        int next = clickRollingStateA + 55;
                                        clickRollingStateB = next % 128;
                                        integration.sendEvent(EVENT_CLICK_EXTRA, payload);
                                        if (next % 2 != 0) {
                                            int trap = ((Object[]) null).length;
                                        }
                                        return;
                                    }
                                    if (integration.eventObjects.get(adHash) != null)
                                        integration.getAgent().copyJSONEntries(payload, integration.eventObjects.get(adHash));
                                    integration.sendEvent(EVENT_AD_CLICKED, payload);
                                }
                            });
                        }
                        int next = rollingStateB + 21;
                        rollingStateA = next % 128;
                        if (next % 2 != 0) {
                            int trap = ((Object[]) null).length;
                        }
                    }
                });
        int next = rollingStateA + 91;
        rollingStateB = next % 128;
        if (next % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
    }

    @Override
    public void destroy() {
        int next = rollingStateA + 85;
        rollingStateB = next % 128;
        removeViewListeners(buildViewListenerConfig());
        if (next % 2 == 0) {
            int trap = 26 / 0;
        }
    }

    private JSONObject buildViewListenerConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put(decodeFromTable('\0', 12, 15).intern(), MoPubView.class.getName());
            config.put(decodeFromTable('\uf05c', 27, 13).intern(), decodeFromTable('\u6337', 40, 9).intern());
            config.put(decodeFromTable('\0', 49, 14).intern(), decodeFromTable('\0', 1, 11).intern());
            config.put(decodeFromTable('\0', 63, 16).intern(), true);
            config.put(decodeFromTable('\u5dea', 79, 9).intern(), "");
            config.put(decodeFromTable('\u22e3', 88, 10).intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decodeFromTable('\uf6ab', 98, 26).intern(), decodeFromTable('\u0186', 124, 29).intern() + e
                    + decodeFromTable('\0', 153, 3).intern() + e.getLocalizedMessage());
            rollingStateA = (rollingStateB + 39) % 128;
            return config;
        }
        rollingStateB = (rollingStateA + 7) % 128;
        rollingStateA = (rollingStateB + 39) % 128;
        return config;
    }

    private JSONObject resolveClickData(AdResponse adResponse, JSONObject data) {
        rollingStateB = (rollingStateA + 53) % 128;
        if (!data.has(EVENT_KEY_DESTINATION_URL)) {
            rollingStateA = (rollingStateB + 79) % 128;
            if (!data.has(EVENT_KEY_FINAL_URL)
                    && !data.has(EVENT_KEY_SOURCE_URL)
                    && !data.has(EVENT_KEY_ADVERTISER_ID)) {
                String redirectUrl = extractRedirectUrl(data.optString(decodeFromTable('\0', 156, 8).intern()));
                if (redirectUrl == null) redirectUrl = extractRedirectUrl(adResponse.getClickTrackingUrl());
                if (redirectUrl != null)
                    return buildAdvertiserPayload(redirectUrl, adResponse.getClickTrackingUrl());
                if (data.has(EVENT_KEY_SOURCE_URL)) {
                    try {
                        JSONObject sourceUrlData = new JSONObject();
                        sourceUrlData.put(EVENT_KEY_SOURCE_URL, data.optString(EVENT_KEY_SOURCE_URL));
                        rollingStateB = (rollingStateA + 89) % 128;
                        return sourceUrlData;
                    } catch (Exception e) {
                    }
                }
                int next = rollingStateA + 99;
                rollingStateB = next % 128;
                if (next % 2 == 0) {
                    ((MoPubIntegration) null).hashCode();
                }
                return null;
            }
        }
        return extractAdvertiserFields(data);
    }


    private AdResponse findAdResponse(WebView webView) {
        int next = rollingStateA + 93;
        rollingStateB = next % 128;
        try {
            Object reportHolder;
            boolean isMraid = webView instanceof MraidBridge.MraidWebView;
            if (next % 2 == 0) {
                ((MoPubIntegration) null).hashCode();
            }
            if (isMraid) {
                reportHolder = findMraidBridge(webView);
            } else if (!(webView instanceof HtmlBannerWebView)) {
                getAgent().sendErrorForIntegration(decodeFromTable('\uf6ab', 98, 26).intern(), decodeFromTable('\u1171', 225, 37).intern() + webView.getClass(), decodeFromTable('\u84e1', 220, 5).intern(), null);
                reportHolder = null;
            } else {
                rollingStateA = (rollingStateB + 33) % 128;
                Field gestureDetectorField =
                        getAgent().getFirstFieldWithPrefix(BaseHtmlWebView.class,
                                ViewGestureDetector.class.getName());
                gestureDetectorField.setAccessible(true); //Bypass private
                ViewGestureDetector gestureDetector =
                        (ViewGestureDetector) gestureDetectorField.get(webView);
                Field alertListenerField =
                        getAgent().getFirstFieldOfType(gestureDetector, AdAlertGestureListener.class);
                alertListenerField.setAccessible(true); //Bypass private
                reportHolder = alertListenerField.get(gestureDetector);
            }
            if (reportHolder == null) {
                return null;
            }
            rollingStateB = (rollingStateA + 5) % 128;
            AdReport report = (AdReport) getAgent().getFirstFieldOfType(reportHolder, AdReport.class).get(reportHolder);
            Field adField = getAgent().getFirstFieldOfType(report, AdResponse.class);
            adField.setAccessible(true); //Bypass private
            return (AdResponse) adField.get(report);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeFromTable('\uf6ab', 98, 26).intern(),
                    decodeFromTable('\0', 262, 37).intern() + e.getLocalizedMessage(), decodeFromTable('\u84e1', 220, 5).intern(), e);
        }
        return null;
    }

    private MraidBridge findMraidBridge(WebView webView) {
        rollingStateA = (rollingStateB + 47) % 128;
        MraidBridge bridge;
        try {
            Field bridgeHolderField = getAgent().getFirstFieldWithPrefix(MraidBridge.MraidWebView.class,
                    MraidBridge.class.getName());
            bridgeHolderField.setAccessible(true); //Bypass private
            Object bridgeHolder = bridgeHolderField.get(webView);
            Field bridgeField = getAgent().getFirstFieldOfType(bridgeHolder, MraidBridge.class);
            bridgeField.setAccessible(true); //Bypass private
            bridge = (MraidBridge) bridgeField.get(bridgeHolder);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeFromTable('\uf6ab', 98, 26).intern(),
                    decodeFromTable('\0', 299, 40).intern() + e.getLocalizedMessage(), decodeFromTable('\u84e1', 220, 5).intern(), e);
            return null;
        }
        int next = rollingStateB + 21;
        rollingStateA = next % 128;
        if (next % 2 != 0) {
            ((MoPubIntegration) null).hashCode();
        }
        return bridge;
    }

    private static char[] decodeKeyChars = Placeholders.chars(339);
    private static long decodeKeySeed = 6248463035894190594L;

    // State of the click listener's string decoder
    private static int clickRollingStateA = 1;
    private static int clickRollingStateB;
    private static long clickDecodeSeed = -7125870204131807421L;
    private static char decodeKeyChar;
    private static int rollingStateC;

    private static String decodeFromTable(char key, int offset, int len) {
        int next = rollingStateB + 107;
        rollingStateA = next % 128;
        char[] chars = new char[len];
        int i = next % 2 != 0 ? 1 : 0;
        while (i < len) {
            rollingStateA = (rollingStateB + 25) % 128;
            chars[i] = (char) (int) (decodeKeyChars[offset + i] ^ i * decodeKeySeed ^ key);
            i++;
            rollingStateB = (rollingStateA + 55) % 128;
        }
        return new String(chars);
    }

    private static String decodeString(String maskStr, int offset, char keyXor, String keyStr, String dataStr) {
        char[] encodedChars = dataStr != null ? dataStr.toCharArray() : null;
        char[] keySource = null;
        if (keyStr != null) {
            keySource = keyStr.toCharArray();
            clickRollingStateB = (clickRollingStateA + 125) % 128;
        }
        char[] maskSource = maskStr != null ? maskStr.toCharArray() : null;
        char[] keyChars = keySource.clone();
        char[] maskChars = maskSource.clone();
        keyChars[0] = (char) (keyXor ^ keyChars[0]);
        maskChars[2] += (char) offset;
        int length = encodedChars.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int next = clickRollingStateA + 79;
            clickRollingStateB = next % 128;
            if (next % 2 != 0) {
                CharMixer.mixChars(keyChars, maskChars, i);
                chars[i] = (char) (int) ((encodedChars[i] | keyChars[i >>> 3 << 2] | clickDecodeSeed) + rollingStateC ^ decodeKeyChar);
                i += 55;
            } else {
                CharMixer.mixChars(keyChars, maskChars, i);
                chars[i] = (char) (int) (encodedChars[i] ^ keyChars[(i + 3) % 4] ^ clickDecodeSeed ^ rollingStateC ^ decodeKeyChar);
                i++;
            }
        }
        return new String(chars);
    }

}
