package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookAdIntegration extends AdEventTracker {

    private static char[] encodedChars = Placeholders.chars(186);
    private static long decodeKey = -5656161401194831L;

    private Map<String, JSONObject> viewEventData = new HashMap<String, JSONObject>();
    private Map<String, String> clickUrlsByView = new HashMap<String, String>();
    private Set<String> clickedViewHashes = new HashSet<String>();

    FacebookAdIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        setupViewListeners(buildViewSettings());
    }

    @Override
    public final void register() {
        final FacebookAdIntegration integration = this;
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode('\u181e', 1, 0).intern() + decode('\0', 14, 1).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject eventInfo, Object... params) {
                        final WebView view = (WebView) getParam(0, params);
                        postOnMainThread(new SafeRunnable() {
                            @Override
                            public void safeRun() throws Exception {
                                AdView adView = findAdView(view);
                                if (adView != null) {
                                    AdListener oldListener = findAdListener(adView);
                                    if (!(oldListener instanceof ForwardingAdListener)) {
                                        adView.setAdListener(new ForwardingAdListener(oldListener, view));
                                    }
                                }
                            }
                        });

                        String viewHash = Integer.toHexString(view.hashCode());
                        JSONObject eventData = integration.getAgent().copyJSONObject(eventInfo);
                        eventData.remove(EVENT_KEY_TIMESTAMP);
                        integration.viewEventData.put(viewHash, eventData);
                        integration.clickUrlsByView.remove(viewHash);
                        integration.clickedViewHashes.remove(viewHash);
                        integration.eventCache.remove(eventInfo.optString(EVENT_KEY_AD_HASH));

                        // Cache events that carry URL or advertiser information, keyed by ad hash
                        JSONObject cachedEvent;
                        if (eventInfo.has(EVENT_KEY_FINAL_URL) || eventInfo.has(EVENT_KEY_DESTINATION_URL)
                                || eventInfo.has(EVENT_KEY_ADVERTISER_ID)) {
                            cachedEvent = integration.getAgent().copyJSONObject(eventInfo);
                            cachedEvent.remove(EVENT_KEY_TIMESTAMP);
                            integration.eventCache.put(eventInfo.optString(EVENT_KEY_AD_HASH), cachedEvent);
                        }

                        // If we've seen some of this event info before, enrich this
                        if (integration.eventCache.get(eventInfo.optString(EVENT_KEY_AD_HASH)) != null) {
                            integration.getAgent().copyJSONEntries(eventInfo,
                                    integration.eventCache.get(eventInfo.optString(EVENT_KEY_AD_HASH)));
                        }
                        integration.sendEvent(EVENT_AD_DISPLAYED, integration.withEventFields(eventInfo,
                                Advertising.AdType.BANNER, integration.getPlacementId(view)));
                    }
                });

        registerForEvent(EVENT_INTG_AD_CLICKED + decode('\u181e', 1, 0).intern() + decode('\0', 14, 1).intern(),
                new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventInfo, Object... params) {
                WebView view = (WebView) getParam(0, params);
                String clickUrl = eventInfo.optString(EVENT_KEY_CLICK_URL);

                String viewHash = Integer.toHexString(view.hashCode());

                if (!TextUtils.isEmpty(clickUrl)) {
                    integration.clickUrlsByView.put(viewHash, clickUrl);
                }

                if (isTrackableUrl(clickUrl)) {
                    // If we've seen some of this event info before, enrich this
                    if (integration.eventCache.get(eventInfo.optString(EVENT_KEY_AD_HASH)) != null) {
                        integration.getAgent().copyJSONEntries(eventInfo,
                                integration.eventCache.get(eventInfo.optString(EVENT_KEY_AD_HASH)));
                    }
                    integration.sendEvent(EVENT_AD_CLICKED, integration.withEventFields(eventInfo,
                            Advertising.AdType.BANNER, integration.getPlacementId(view)));
                    integration.clickedViewHashes.add(viewHash);
                }
            }
        });
    }

    @Override
    public final void destroy() {
        removeViewListeners(buildViewSettings());
    }

    private JSONObject buildViewSettings() {
        JSONObject settings = new JSONObject();
        try {
            settings.put(decode('\0', 15, 15).intern(), AdView.class.getName());
            settings.put(decode('\0', 14, 30).intern(), decode('\0', 14, 1).intern());
            settings.put(decode('\ucff9', 10, 44).intern(), getWebViewJs());
            settings.put(decode('\u08e8', 16, 54).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u8eb2', 29, 70).intern(), decode('\ub89e', 29, 99).intern() + e
                    + decode('\0', 3, 128).intern() + e.getLocalizedMessage());
        }
        return settings;
    }

    private AdListener findAdListener(AdView adView) {
        try {
            Field adListenerField = getAgent().getFirstFieldOfType(adView, AdListener.class);
            if (adListenerField != null) {
                return (AdListener) adListenerField.get(adView);
            }
            ObjectField adListenerObjField = getAgent().getObjectField(adView, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                    return objectField.getField().getType().equals(AdListener.class);
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object object) {
                    return getAgent().getFields(object, true);
                }
            }, FacebookAdIntegration.this.getScopePackages(), 2);
            return adListenerObjField != null ? (AdListener) adListenerObjField.getValue() : null;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u8eb2', 29, 70).intern(), decode('\0', 42, 131).intern(),
                    decode('\0', 8, 173).intern(), e);
        }
        return null;
    }

    private String getPlacementId(WebView view) {
        AdView adView = findAdView(view);
        if (adView != null) {
            try {
                return adView.getPlacementId();
            } catch (NoSuchMethodError e) {
                return findStringField(adView);
            }
        }
        return decode('\0', 5, 181).intern();
    }

    private static AdView findAdView(WebView view) {
        if (view == null) {
            return null;
        }
        View targetView = view;
        while ((targetView instanceof AdView ? null : (targetView = (View) targetView.getParent())) != null) ;

        return targetView != null ? (AdView) targetView : null;
    }

    // Decodes an obfuscated string constant
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    final class ForwardingAdListener implements AdListener {

        private AdListener delegate;
        private WeakReference<WebView> webViewRef;

        ForwardingAdListener(AdListener delegate, WebView view) {
            this.delegate = delegate;
            this.webViewRef = new WeakReference<WebView>(view);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            final ForwardingAdListener forwarder = this;
            onCallbackReceived(new CallbackSafeRunnable() {
                private static final int CHAR_SHIFT = 95;

                @Override
                public void safeRun() {
                    WebView view = forwarder.webViewRef.get();
                    if (view == null) {
                        return;
                    }
                    String viewHash = Integer.toHexString(view.hashCode());
                    if (forwarder.outer().clickedViewHashes.contains(viewHash)) {
                        return;
                    }
                    if (isAdUrl(forwarder.outer().clickUrlsByView.get(viewHash))) {
                        forwarder.outer().clickUrlsByView.remove(viewHash);
                        return;
                    }
                    JSONObject eventInfo =
                            forwarder.outer().getAgent().copyJSONObject(forwarder.outer().viewEventData.get(viewHash));
                    try {
                        eventInfo.put(forwarder.outer().EVENT_KEY_CLICK_SOURCE, unscramble(false, 2, 2, 197, "\u0001\u0002").intern());
                        eventInfo.put(forwarder.outer().EVENT_KEY_CLICK_URL,
                                forwarder.outer().clickUrlsByView.get(viewHash));
                    } catch (JSONException ignored) {
                    }
                    if (forwarder.outer().eventCache.get(eventInfo.optString(EVENT_KEY_AD_HASH)) != null) {
                        forwarder.outer().getAgent().copyJSONEntries(eventInfo,
                                forwarder.outer().eventCache.get(eventInfo.optString(EVENT_KEY_AD_HASH)));
                    }
                    forwarder.outer().sendEvent(forwarder.outer().EVENT_AD_CLICKED,
                            forwarder.outer().withEventFields(eventInfo, Advertising.AdType.BANNER,
                                    forwarder.outer().getPlacementId(view)));
                }

                // Decodes an obfuscated string constant: shift, rotate and optionally reverse
                private String unscramble(boolean reverse, int rotation, int length, int offset, String encoded) {
                    char[] encodedArray = encoded != null ? encoded.toCharArray() : null;
                    char[] shifted = new char[length];
                    for (int index = 0; index < length; index++) {
                        shifted[index] = (char) (encodedArray[index] + offset);
                        shifted[index] -= CHAR_SHIFT;
                    }
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(shifted, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, shifted, split, rotation);
                        System.arraycopy(copy, rotation, shifted, 0, split);
                    }
                    char[] result;
                    if (reverse) {
                        result = new char[length];
                        for (int index = 0; index < length; index++) {
                            result[index] = shifted[length - index - 1];
                        }
                    } else {
                        result = shifted;
                    }
                    return new String(result);
                }
            }, true);
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        final FacebookAdIntegration outer() {
            return FacebookAdIntegration.this;
        }
    }
}
