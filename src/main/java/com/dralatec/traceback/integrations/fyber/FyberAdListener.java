/*
 * Turns Fyber ad activity into tracking events for the connector. setupListeners attaches one
 * listener config to each of three Fyber activity classes, destroy removes the same configs, and
 * register routes four local events to the static handlers. When an ad-displayed custom event
 * arrives, onCustomEvent resets the per-ad state and hooks the content view with a
 * LayoutChangeListener, or counts offer-wall impressions instead. It also looks up the ad id and
 * the extracted URLs, and handleImpression stores the first qualifying payload as currentJson.
 * Later click, close, video-completed and browser events reuse that snapshot, and every sent event
 * passes through buildAdEvent first.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.Fyber;
import com.fyber.ads.interstitials.InterstitialActivity;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.mediation.MediationUserActivityListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class FyberAdListener extends ConnectorAdListener {

    static int scrambleIndexA = 0;
    static int scrambleIndexB = 1;

    /**
     * Source table and key for decodeString; each call reads the entries from offset to offset
     * plus length minus one of this table.
     */
    private static char[] decodeTable = Placeholders.chars(355);
    private static long decodeKey = -4127596058561998497L;

    /**
     * Set by an ad-displayed event and cleared by the next handled close, so onAdClosed reports a
     * close only after a display.
     */
    private boolean adDisplayed;

    /**
     * Written only by findAdId and never cleared, so once found it is kept for the life of this
     * listener; buildAdEvent adds it to each event, and while it is null the put removes that key
     * instead.
     */
    private String adId;

    /**
     * Counts offer-wall display events since the last handled close; onCustomEvent adds it to the
     * payload from the second display on.
     */
    private int impressionCount = 0;

    /**
     * Time of the last accepted click, in the units of currentTimeInMilis; it starts at 0 and is
     * updated only when a click passes the 500 ms window.
     */
    long lastClickTime;

    /**
     * Snapshot of the current ad, set by handleImpression or by an offer-wall display and cleared
     * at each new display. Click, close and video-completed events merge it, and the browser
     * events and ClickUrlTouchListener read copies of it.
     */
    JSONObject currentJson;

    FyberAdListener(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Handler for the integration's ad-displayed-extra event; the payload goes to
     * handleImpression, which acts only while no snapshot is stored for the current ad.
     */
    static void onAdDisplayedExtra(FyberAdListener self, JSONObject sdkEvent, Activity activity) {
        int splitCheck = scrambleIndexA + 53;
        scrambleIndexB = splitCheck % 128;
        if ((splitCheck % 2 == 0 ? 0 : 1) != 0) {
            self.handleImpression(sdkEvent, activity);
        } else {
            self.handleImpression(sdkEvent, activity);
            try {
                ((FyberAdListener) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
        int splitCheck2 = scrambleIndexA + 5;
        scrambleIndexB = splitCheck2 % 128;
        if ((splitCheck2 % 2 == 0 ? 19 : 70) != 70) {
            try {
                ((FyberAdListener) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Attaches one config per Fyber activity class, in the order rewarded video, offer wall,
     * interstitial; destroy builds identical configs from the same class names so it can remove
     * these registrations.
     */
    @Override // com.dralatec.traceback.ConnectorAdListener
    public final void setupListeners() {
        int splitCheck = scrambleIndexA + 99;
        scrambleIndexB = splitCheck % 128;
        if ((splitCheck % 2 == 0 ? 0 : 1) != 0) {
            setupActivityListener(buildListenerConfig(RewardedVideoActivity.class.getName()));
            setupActivityListener(buildListenerConfig(OfferWallActivity.class.getName()));
            setupActivityListener(buildListenerConfig(InterstitialActivity.class.getName()));
            return;
        }
        setupActivityListener(buildListenerConfig(RewardedVideoActivity.class.getName()));
        setupActivityListener(buildListenerConfig(OfferWallActivity.class.getName()));
        setupActivityListener(buildListenerConfig(InterstitialActivity.class.getName()));
        try {
            Object obj = null;
            int i = ((Object[]) obj).length;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override // com.dralatec.traceback.ConnectorAdListener
    public final void register() {
        final FyberAdListener self = this;
        // Each key is a base event constant followed by the same two decoded suffixes, so the four
        // registrations differ only by their base constant. The activity is taken from args index
        // 1, except for clicks, which take it from index 2.
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString('\u826b', 1, 0).intern() + decodeString('\uc918', 17, 1).intern(), new LocalEvent() {
            @Override // com.dralatec.traceback.LocalEvent
            public void onEvent(JSONObject sdkEvent, Object... args) {
                FyberAdListener.onAdDisplayedExtra(self, sdkEvent, (Activity) getParam(1, args));
            }
        });
        registerForEvent(EVENT_CUSTOM + decodeString('\u826b', 1, 0).intern() + decodeString('\uc918', 17, 1).intern(), new LocalEvent() {
            @Override // com.dralatec.traceback.LocalEvent
            public void onEvent(JSONObject payload, Object... args) {
                FyberAdListener.onCustomEvent(self, payload, (Activity) getParam(1, args));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString('\u826b', 1, 0).intern() + decodeString('\uc918', 17, 1).intern(), new LocalEvent() {
            @Override // com.dralatec.traceback.LocalEvent
            public void onEvent(JSONObject sdkEvent, Object... args) {
                FyberAdListener.onAdClicked(self, sdkEvent, (Activity) getParam(2, args));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString('\u826b', 1, 0).intern() + decodeString('\uc918', 17, 1).intern(), new LocalEvent() {
            @Override // com.dralatec.traceback.LocalEvent
            public void onEvent(JSONObject sdkEvent, Object... args) {
                FyberAdListener.onAdClosed(self, sdkEvent, (Activity) getParam(1, args));
            }
        });
        int splitCheck = scrambleIndexB + 53;
        scrambleIndexA = splitCheck % 128;
        if ((splitCheck % 2 != 0 ? 0 : 42) != 0) {
            return;
        }
        try {
            int i = 38 / 0;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Mirrors setupListeners, rebuilding the three configs from the same class names so
     * removeActivityListener can match what was set up.
     */
    @Override // com.dralatec.traceback.ConnectorAdListener
    public final void destroy() {
        int splitCheck = scrambleIndexB + 51;
        scrambleIndexA = splitCheck % 128;
        if ((splitCheck % 2 != 0 ? 0 : 1) != 1) {
            removeActivityListener(buildListenerConfig(RewardedVideoActivity.class.getName()));
            removeActivityListener(buildListenerConfig(OfferWallActivity.class.getName()));
            removeActivityListener(buildListenerConfig(InterstitialActivity.class.getName()));
            try {
                Object obj = null;
                int i = ((Object[]) obj).length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            removeActivityListener(buildListenerConfig(RewardedVideoActivity.class.getName()));
            removeActivityListener(buildListenerConfig(OfferWallActivity.class.getName()));
            removeActivityListener(buildListenerConfig(InterstitialActivity.class.getName()));
        }
        int splitCheck2 = scrambleIndexB + 121;
        scrambleIndexA = splitCheck2 % 128;
        if ((splitCheck2 % 2 == 0 ? 1 : 0) != 0) {
            return;
        }
        try {
            ((FyberAdListener) null).superHashCode();
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Builds the config for one activity class under decoded keys: the class name, a decoded
     * value, the JavaScript from getWebViewJs, a true flag and a second decoded value. If a put
     * throws, the error is logged and the partly filled object is still returned.
     */
    private JSONObject buildListenerConfig(String className) {
        JSONObject config = new JSONObject();
        try {
            config.put(decodeString('\0', 14, 18).intern(), className);
            config.put(decodeString('\0', 14, 32).intern(), decodeString('\uc918', 17, 1).intern());
            config.put(decodeString('\0', 10, 46).intern(), getWebViewJs());
            config.put(decodeString('\uaa3a', 16, 56).intern(), true);
            config.put(decodeString('\0', 9, 72).intern(), decodeString('\0', 43, 81).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\ub3d0', 22, 124).intern(), decodeString('\0', 29, 146).intern() + e + decodeString('\0', 3, 175).intern() + e.getLocalizedMessage());
        }
        int splitCheck = scrambleIndexB + 101;
        scrambleIndexA = splitCheck % 128;
        int i = splitCheck % 2;
        return config;
    }

    /**
     * Reads the ad URL held by the activity through reflection: first the activity's first
     * MediationUserActivityListener field, then the first String field of that listener object. It
     * returns null when a field or value is missing or no destination is found. Any exception,
     * including one from a null adUrl, is reported through sendErrorForIntegration and also yields
     * null.
     */
    private JSONObject extractUrls(Activity activity) {
        JSONObject urls = new JSONObject();
        try {
            Field listenerField = getAgent().getFirstFieldOfType(activity, MediationUserActivityListener.class);
            if ((listenerField != null ? 'F' : (char) 28) == 28) {
                return null;
            }
            listenerField.setAccessible(true);
            Object listenerObject = listenerField.get(activity);
            if ((listenerObject == null ? 'R' : (char) 2) == 'R') {
                return null;
            }
            int splitCheck = scrambleIndexB + 81;
            scrambleIndexA = splitCheck % 128;
            Field adUrlField;
            if (splitCheck % 2 == 0) {
                adUrlField = getAgent().getFirstFieldOfType(listenerObject, String.class);
                if (adUrlField == null) {
                    return null;
                }
            } else {
                adUrlField = getAgent().getFirstFieldOfType(listenerObject, String.class);
                Object obj = null;
                int i = ((Object[]) obj).length;
                if (adUrlField == null) {
                    return null;
                }
            }
            adUrlField.setAccessible(true);
            String adUrl = (String) adUrlField.get(listenerObject);
            String finalUrl;
            String destinationUrl;
            // Two markers are tried in order, and only the first one can also yield a final URL.
            // For either marker, the destination starts at the marker and ends before the first
            // match of the separator, which split treats as a regular expression. For example,
            // with the marker at index 10, only piece 0 of the text from index 10 on is kept.
            if (!adUrl.contains(decodeString('\0', 17, 188).intern())) {
                if (!adUrl.contains(decodeString('\ue89c', 20, 213).intern())) {
                    destinationUrl = null;
                    finalUrl = null;
                } else {
                    destinationUrl = adUrl.substring(adUrl.indexOf(decodeString('\ue89c', 20, 213).intern())).split(decodeString('\u3dce', 4, 205).intern())[0];
                    finalUrl = null;
                }
            } else {
                destinationUrl = adUrl.substring(adUrl.indexOf(decodeString('\0', 17, 188).intern())).split(decodeString('\u3dce', 4, 205).intern())[0];
                if (!destinationUrl.contains(decodeString('\0', 4, 209).intern())) {
                    finalUrl = null;
                } else {
                    int splitCheck2 = scrambleIndexB + 107;
                    scrambleIndexA = splitCheck2 % 128;
                    if (splitCheck2 % 2 != 0) {
                        finalUrl = destinationUrl.substring(destinationUrl.indexOf(decodeString('\0', 4, 14251).intern()) - 2);
                    } else {
                        // The inner marker decodes to 4 characters, so adding 4 keeps only the
                        // text after it; with the marker at index 20 of the destination, the final
                        // URL starts at index 24.
                        finalUrl = destinationUrl.substring(destinationUrl.indexOf(decodeString('\0', 4, 209).intern()) + 4);
                    }
                }
            }
            // Neither marker was present, so no URL data is returned.
            if (destinationUrl == null) {
                return null;
            }
            int splitCheck4 = scrambleIndexB + 25;
            scrambleIndexA = splitCheck4 % 128;
            int i5 = splitCheck4 % 2;
            // A null finalUrl makes put remove that key rather than store null, so the result then
            // holds only the destination.
            urls.put(this.EVENT_KEY_DESTINATION_URL, destinationUrl);
            urls.put(this.EVENT_KEY_FINAL_URL, finalUrl);
            int splitCheck5 = scrambleIndexA + 63;
            scrambleIndexB = splitCheck5 % 128;
            int i6 = splitCheck5 % 2;
            return urls;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\ub3d0', 22, 124).intern(), decodeString('\u1b4a', 37, 233).intern(), decodeString('\u74f8', 5, 270).intern(), e);
            return null;
        }
    }

    /**
     * Stores and reports the impression once per displayed ad. It acts only while currentJson is
     * null, and only if the payload has a final URL, a destination URL or an advertiser id,
     * checked in that order. Every qualifying case does the same three steps: drop the timestamp,
     * keep a copy as currentJson, and send EVENT_IMP_EXTRA through buildAdEvent.
     */
    private void handleImpression(JSONObject payload, Activity activity) {
        int splitCheck = scrambleIndexB + 113;
        scrambleIndexA = splitCheck % 128;
        int i = splitCheck % 2;
        if (this.currentJson == null) {
            if (!payload.has(this.EVENT_KEY_FINAL_URL)) {
                int splitCheck2 = scrambleIndexB + 37;
                scrambleIndexA = splitCheck2 % 128;
                boolean hasDestination;
                if (splitCheck2 % 2 == 0) {
                    hasDestination = payload.has(this.EVENT_KEY_DESTINATION_URL);
                } else {
                    hasDestination = payload.has(this.EVENT_KEY_DESTINATION_URL);
                    try {
                        int i2 = 65 / 0;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                if (hasDestination) {
                    payload.remove(this.EVENT_KEY_TIMESTAMP);
                    this.currentJson = getAgent().copyJSONObject(payload);
                    sendEvent(this.EVENT_IMP_EXTRA, buildAdEvent(payload, getAdType(activity)));
                } else {
                    int splitCheck3 = scrambleIndexA + 97;
                    scrambleIndexB = splitCheck3 % 128;
                    int i3 = splitCheck3 % 2;
                    if (payload.has(this.EVENT_KEY_ADVERTISER_ID)) {
                        payload.remove(this.EVENT_KEY_TIMESTAMP);
                        this.currentJson = getAgent().copyJSONObject(payload);
                        sendEvent(this.EVENT_IMP_EXTRA, buildAdEvent(payload, getAdType(activity)));
                    }
                }
            } else {
                // The timestamp goes before the copy is taken, so the stored snapshot has none.
                // Setting currentJson turns any later call for the same ad into a no-op until the
                // next display clears it.
                payload.remove(this.EVENT_KEY_TIMESTAMP);
                this.currentJson = getAgent().copyJSONObject(payload);
                sendEvent(this.EVENT_IMP_EXTRA, buildAdEvent(payload, getAdType(activity)));
            }
        }
        int splitCheck4 = scrambleIndexA + 93;
        scrambleIndexB = splitCheck4 % 128;
        if (splitCheck4 % 2 != 0) {
            return;
        }
        try {
            int i4 = 46 / 0;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Works on a copy of base, so the caller's object is left unchanged. The ad id, ad type value,
     * connector name, a decoded integration version and the SDK version are added. A null adType,
     * as the browser events pass, makes put remove the ad type key. On JSONException the error is
     * logged and the fields added so far are returned.
     */
    final JSONObject buildAdEvent(JSONObject base, Advertising.AdType adType) {
        int splitCheck = scrambleIndexA + 67;
        scrambleIndexB = splitCheck % 128;
        JSONObject adEvent = getAgent().copyJSONObject(base);
        try {
            if (splitCheck % 2 == 0) {
                adEvent.put(decodeString('\ub254', 126, 3775).intern(), adId);
            } else {
                adEvent.put(decodeString('\ub254', 8, 275).intern(), adId);
            }
            Integer adTypeValue;
            if (adType == null) {
                adTypeValue = null;
                int splitCheck2 = scrambleIndexA + 69;
                scrambleIndexB = splitCheck2 % 128;
                int i = splitCheck2 % 2;
            } else {
                adTypeValue = adType.getValue();
            }
            adEvent.put(this.EVENT_KEY_AD_TYPE, adTypeValue);
            adEvent.put(this.EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            adEvent.put(this.EVENT_KEY_IV, decodeString('\0', 5, 283).intern());
            adEvent.put(this.EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\ub3d0', 22, 124).intern(), decodeString('\0', 27, 288).intern() + e.getLocalizedMessage());
        }
        return adEvent;
    }

    /**
     * Classifies by the activity's class, subclasses included: RewardedVideoActivity gives
     * REWARDED_VIDEO, OfferWallActivity gives OFFER_WALL, and any other activity falls back to
     * INTERSTITIAL. A null activity makes getClass throw.
     */
    static Advertising.AdType getAdType(Activity activity) {
        int splitCheck = scrambleIndexA + 3;
        scrambleIndexB = splitCheck % 128;
        boolean isRewardedVideo;
        if (splitCheck % 2 == 0) {
            isRewardedVideo = RewardedVideoActivity.class.isAssignableFrom(activity.getClass());
            try {
                int i = 11 / 0;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            isRewardedVideo = RewardedVideoActivity.class.isAssignableFrom(activity.getClass());
        }
        if (isRewardedVideo) {
            Advertising.AdType adType = Advertising.AdType.REWARDED_VIDEO;
            int splitCheck2 = scrambleIndexA + 31;
            scrambleIndexB = splitCheck2 % 128;
            if (splitCheck2 % 2 == 0) {
                try {
                    Object obj = null;
                    int i = ((Object[]) obj).length;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return adType;
        }
        if (!OfferWallActivity.class.isAssignableFrom(activity.getClass())) {
            return Advertising.AdType.INTERSTITIAL;
        }
        Advertising.AdType adType2 = Advertising.AdType.OFFER_WALL;
        int splitCheck3 = scrambleIndexA + 125;
        scrambleIndexB = splitCheck3 % 128;
        if (splitCheck3 % 2 == 0) {
            try {
                int i2 = 95 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return adType2;
    }

    /**
     * Runs only while adId is null, so after a match the reflection scan is not repeated.
     */
    private void findAdId() {
        if ((this.adId == null ? 47 : 79) != 79) {
            boolean matched = false;
            try {
                Method getterMethod = null;
                // looks for a public static, parameterless method of Fyber that does not return Fyber itself
                for (Method method : Fyber.class.getDeclaredMethods()) {
                    int splitCheck = scrambleIndexA + 45;
                    scrambleIndexB = splitCheck % 128;
                    int i = splitCheck % 2;
                    if ((method.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) != (Modifier.PUBLIC | Modifier.STATIC) || method.getReturnType().equals(Fyber.class)) {
                        continue;
                    }
                    int splitCheck1 = scrambleIndexB + 7;
                    scrambleIndexA = splitCheck1 % 128;
                    int i1 = splitCheck1 % 2;
                    if (method.getParameterTypes().length != 0) {
                        continue;
                    }
                    int splitCheck2 = scrambleIndexB + 95;
                    scrambleIndexA = splitCheck2 % 128;
                    int i2 = splitCheck2 % 2;
                    getterMethod = method;
                    break;
                }
                // If no method met the conditions, getterMethod is still null and invoke throws.
                // The catch reports the error and adId stays null, so the next display tries
                // again.
                Object intervalControllerInstance = getterMethod.invoke(null);
                for (Field adIdField : intervalControllerInstance.getClass().getDeclaredFields()) {
                    adIdField.setAccessible(true);
                    Object creativeId = adIdField.get(intervalControllerInstance);
                    if (creativeId != null) {
                        // Each non-null field value is turned into a string, has one character
                        // replaced, and must match the whole decoded pattern. Group 1 of the first
                        // full match becomes the ad id, and the scan stops there.
                        String value = creativeId.toString().replace(decodeString('\u1637', 1, 315).intern(), decodeString('\ud7ab', 1, 316).intern());
                        Matcher m = Pattern.compile(decodeString('\0', 18, 317).intern()).matcher(value);
                        if (m.matches()) {
                            this.adId = m.group(1);
                            matched = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeString('\ub3d0', 22, 124).intern(), decodeString('\u9c92', 20, 335).intern(), decodeString('\u74f8', 5, 270).intern(), e);
                return;
            }
            if (!matched) {
                return;
            }
            int splitCheck3 = scrambleIndexA + 109;
            scrambleIndexB = splitCheck3 % 128;
            if (splitCheck3 % 2 == 0) {
                try {
                    int i2 = 26 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
    }

    static void onCustomEvent(FyberAdListener self, JSONObject payload, Activity activity) {
        // The event name is carried inside the payload under a decoded key. It is removed before
        // the payload is reused, so it is not sent as a field.
        String eventName = payload.optString(decodeString('\0', 5, 183).intern());
        payload.remove(decodeString('\0', 5, 183).intern());
        if (eventName.equals(self.EVENT_AD_DISPLAYED)) {
            int splitCheck = scrambleIndexA + 11;
            scrambleIndexB = splitCheck % 128;
            int i = splitCheck % 2;
            // A new display clears the snapshot so handleImpression can store one for this ad.
            self.adDisplayed = true;
            self.currentJson = null;
            if (getAdType(activity) != Advertising.AdType.OFFER_WALL) {
                // On screens other than the offer wall, a LayoutChangeListener on the content view
                // watches for the video view and the browser; it holds the activity only through a
                // weak reference.
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                View content = activity.findViewById(android.R.id.content);
                if (content instanceof ViewGroup) {
                    ((ViewGroup) content).addOnLayoutChangeListener(new LayoutChangeListener(self, activityRef));
                }
            } else {
                // The offer wall gets no layout hook and is counted instead. From the second
                // display before a close, the payload carries the count and a force-send flag; for
                // example, the third display sends a count of 3.
                self.impressionCount++;
                if (self.impressionCount > 1) {
                    try {
                        payload.put(decodeString('\0', 5, 178).intern(), self.impressionCount);
                        payload.put(self.EVENT_KEY_FORCE_SEND_EVENT, true);
                    } catch (JSONException e) {
                        // the event is sent without the counter
                    }
                }
                // For the offer wall the snapshot is set here, so the handleImpression call below
                // finds currentJson non-null and sends nothing.
                self.currentJson = self.getAgent().copyJSONObject(payload, true);
            }
            // The id lookup runs before the displayed event is built, so that event can already
            // carry the ad id.
            self.findAdId();
            self.sendEvent(self.EVENT_AD_DISPLAYED, self.buildAdEvent(self.getAgent().copyJSONObject(payload), getAdType(activity)));
            // The extracted URLs are combined with a fresh copy of the payload, and that copy goes
            // to handleImpression as an impression candidate.
            JSONObject extraJson = self.extractUrls(activity);
            if (extraJson != null) {
                JSONObject extra = self.getAgent().copyJSONObject(payload);
                self.getAgent().copyJSONEntries(extra, extraJson);
                self.handleImpression(extra, activity);
                int splitCheck2 = scrambleIndexA + 47;
                scrambleIndexB = splitCheck2 % 128;
                int i2 = splitCheck2 % 2;
            }
            return;
        }
        // Any other non-empty name is sent under its own name, and an empty name sends nothing.
        // Only video-completed events are combined with the stored snapshot, and only when one
        // exists.
        if (!TextUtils.isEmpty(eventName)) {
            if (eventName.equals(self.EVENT_VIDEO_COMPLETED) && self.currentJson != null) {
                int splitCheck3 = scrambleIndexA + 53;
                scrambleIndexB = splitCheck3 % 128;
                int i3 = splitCheck3 % 2;
                self.getAgent().copyJSONEntries(payload, self.currentJson);
            }
            self.sendEvent(eventName, self.buildAdEvent(payload, getAdType(activity)));
        }
    }

    /**
     * Clicks arrive from both the registered event and ClickUrlTouchListener, and one within 500
     * ms of the last accepted click is dropped. For example, with lastClickTime 1000, a click at
     * 1400 is dropped, while one at 1600 is sent and becomes the new lastClickTime. Because
     * lastClickTime starts at 0, the first click passes.
     */
    static void onAdClicked(FyberAdListener self, JSONObject sdkEvent, Activity activity) {
        long currentTime = self.getAgent().currentTimeInMilis();
        if (currentTime - self.lastClickTime > 500L) {
            int splitCheck = scrambleIndexA + 95;
            scrambleIndexB = splitCheck % 128;
            if (splitCheck % 2 == 0) {
                self.lastClickTime = currentTime;
                try {
                    int i = 75 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                self.lastClickTime = currentTime;
            }
            if (self.currentJson != null) {
                int splitCheck2 = scrambleIndexB + 29;
                scrambleIndexA = splitCheck2 % 128;
                if (splitCheck2 % 2 == 0) {
                    self.getAgent().copyJSONEntries(sdkEvent, self.currentJson);
                } else {
                    self.getAgent().copyJSONEntries(sdkEvent, self.currentJson);
                    try {
                        ((FyberAdListener) null).superHashCode();
                    } catch (Throwable th) {
                        throw th;
                    }
                }
            }
            sdkEvent.remove(self.EVENT_KEY_IS_REDIRECT);
            self.sendEvent(self.EVENT_AD_CLICKED, self.buildAdEvent(sdkEvent, getAdType(activity)));
        }
    }

    static void onAdClosed(FyberAdListener self, JSONObject sdkEvent, Activity activity) {
        // Only the first close after a display is handled, because adDisplayed is cleared here.
        // impressionCount restarts so the next offer-wall display counts from 1. currentJson is
        // kept until the next display clears it.
        if (self.adDisplayed) {
            int splitCheck = scrambleIndexA + 23;
            scrambleIndexB = splitCheck % 128;
            if (splitCheck % 2 == 0) {
                self.adDisplayed = false;
                self.impressionCount = 0;
                if ((self.currentJson != null ? 'M' : '.') != '.') {
                    self.getAgent().copyJSONEntries(sdkEvent, self.currentJson);
                }
            } else {
                self.adDisplayed = false;
                self.impressionCount = 0;
                if ((self.currentJson != null ? (char) 16 : (char) 5) == 16) {
                    self.getAgent().copyJSONEntries(sdkEvent, self.currentJson);
                }
            }
            self.sendEvent(self.EVENT_AD_CLOSED, self.buildAdEvent(sdkEvent, getAdType(activity)));
            int splitCheck2 = scrambleIndexA + 37;
            scrambleIndexB = splitCheck2 % 128;
            int i = splitCheck2 % 2;
        }
    }

    /**
     * Called from LayoutChangeListener with a copy of currentJson. The null ad type makes
     * buildAdEvent leave the ad type key out, as it also does for onBrowserClosed.
     */
    static void onBrowserDisplayed(FyberAdListener self, JSONObject currentJson) {
        int splitCheck = scrambleIndexB + 53;
        scrambleIndexA = splitCheck % 128;
        int i = splitCheck % 2;
        self.sendEvent(self.EVENT_BROWSER_DISPLAYED, self.buildAdEvent(currentJson, null));
        int splitCheck2 = scrambleIndexB + 65;
        scrambleIndexA = splitCheck2 % 128;
        int i2 = splitCheck2 % 2;
    }

    static void onBrowserClosed(FyberAdListener self, JSONObject currentJson) {
        int splitCheck = scrambleIndexA + 121;
        scrambleIndexB = splitCheck % 128;
        int i = splitCheck % 2;
        self.sendEvent(self.EVENT_BROWSER_CLOSED, self.buildAdEvent(currentJson, null));
        int splitCheck2 = scrambleIndexA + 65;
        scrambleIndexB = splitCheck2 % 128;
        if ((splitCheck2 % 2 == 0 ? 28 : 48) != 48) {
            try {
                int i5 = 37 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Each result character is the table entry at offset plus its position j, XORed with j times
     * decodeKey and with key, then cut to 16 bits by the char cast. Callers intern the result.
     */
    private static String decodeString(char key, int length, int offset) {
        int splitCheck = scrambleIndexB + 69;
        scrambleIndexA = splitCheck % 128;
        char[] result;
        int j;
        if (splitCheck % 2 == 0) {
            result = new char[length];
            j = 0;
        } else {
            result = new char[length];
            j = 1;
        }
        for (; j < length; j++) {
            int splitCheck2 = scrambleIndexA + 37;
            scrambleIndexB = splitCheck2 % 128;
            int i = splitCheck2 % 2;
            result[j] = (char) (int) (decodeTable[offset + j] ^ j * decodeKey ^ key);
        }
        String decoded = new String(result);
        int splitCheck3 = scrambleIndexA + 27;
        scrambleIndexB = splitCheck3 % 128;
        int i3 = splitCheck3 % 2;
        return decoded;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
