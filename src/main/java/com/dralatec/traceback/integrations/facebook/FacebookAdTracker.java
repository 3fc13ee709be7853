/*
 * Tracks ads shown through the Audience Network activity by asking the base tracker to watch that
 * activity, then handling its displayed, extra-impression, clicked and closed events. Each event's
 * activity is classified by one intent extra value, which decides whether it is ignored, reported
 * as a browser event, or reported as an ad with a chosen ad type and placement. On display the
 * tracker resets its per-ad state, either wraps an interstitial listener or registers a broadcast
 * receiver for placement-suffixed actions, and tries to pull destination and final URLs from
 * intent extras, activity fields or nested object graphs. The per-ad fields are written on display
 * and read by later click, close and video calls, so those calls expect a display event to have
 * come first. Every literal string is rebuilt from a static character table by decode.
 */
package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookAdTracker extends AdEventTracker {
    /**
     * Chosen on each display from the activity kind and attached to every later event for that ad.
     */
    Advertising.AdType adType;
    String placementId;
    String clickUrl;
    /**
     * Impression extras captured at most once per display by handleImpression; null means none
     * were captured yet. When present, they are merged into click, close and video-completed
     * events.
     */
    JSONObject impressionExtras;
    /**
     * Copy of the last display event's data with its timestamp removed; the video methods copy it
     * as the base for their events.
     */
    JSONObject eventData;
    /**
     * Cleared on display and set only after a click that passes isTrackableUrl.
     */
    boolean clicked;
    private boolean receiverRegistered;
    /**
     * Receiver created at the most recent display; the close handler unregisters this one.
     */
    private ActionReceiver actionReceiver;
    /**
     * Registrar object found by reflection the first time it is needed and cached; it stays null
     * if the lookup fails, and then only LocalBroadcastManager gets the receiver.
     */
    private Object receiverRegistrar;

    FacebookAdTracker(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        // destroy removes a listener built from the same parameters, so the two must stay in step.
        setupActivityListener(buildActivityParams(AudienceNetworkActivity.class.getName()));
    }

    @Override
    public void register() {
        // Each of the four event names is the base key plus the same two decoded suffixes.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode('\0', 0, 1).intern() + decode('\0', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... args) {
                // The handler expects the activity as the second event argument.
                final Activity activity = (Activity) getParam(1, args);

                // An activity whose extra matches none of the three ad kinds and is not the one
                // further accepted value is not an ad; one other value still yields a
                // browser-displayed event before returning.
                if (!isInterstitialActivity(activity) && !isRewardedVideoActivity(activity) && !isAudienceActivity(activity)
                        && !decode('\u6174', 160, 14).intern().equals(getActivityExtra(activity))) {
                    if (decode('\0', 315, 7).intern().equals(getActivityExtra(activity))) {
                        sendEvent(EVENT_BROWSER_DISPLAYED, withEventFields(eventData, adType, placementId));
                    }
                    return;
                }

                // Short-circuit: registerInterstitialListener runs only for rewarded-video
                // activities. Receivers are registered for every other accepted activity, and also
                // for a rewarded-video activity when no InterstitialAd field was found.
                if (!isRewardedVideoActivity(activity) || !registerInterstitialListener(activity)) {
                    String placement = getPlacementFromBundle(activity);
                    IntentFilter filter = new IntentFilter();
                    // Thirteen actions, each ending in the placement; a null placement is appended
                    // by Java string concatenation as the text "null".
                    filter.addAction(decode('\0', 723, 48).intern() + placement);
                    filter.addAction(decode('\0', 771, 40).intern() + placement);
                    filter.addAction(decode('\u900d', 811, 40).intern() + placement);
                    filter.addAction(decode('\ucdda', 851, 38).intern() + placement);
                    filter.addAction(decode('\0', 889, 36).intern() + placement);
                    filter.addAction(decode('\u3481', 925, 46).intern() + placement);
                    filter.addAction(decode('\uf8c9', 971, 41).intern() + placement);
                    filter.addAction(decode('\0', 1012, 39).intern() + placement);
                    filter.addAction(decode('\u3508', 1051, 38).intern() + placement);
                    filter.addAction(decode('\ua057', 1089, 42).intern() + placement);
                    filter.addAction(decode('\0', 1131, 57).intern() + placement);
                    filter.addAction(decode('\0', 1188, 54).intern() + placement);
                    filter.addAction(decode('\0', 1242, 53).intern() + placement);
                    actionReceiver = new ActionReceiver(placement);
                    // The registrar is looked up only while it is still null, so a failed lookup
                    // is retried at the next display.
                    if (receiverRegistrar == null) {
                        receiverRegistrar = createBroadcastRegistrar();
                    }
                    // Both registrations share one try block, so if the reflective call throws,
                    // the LocalBroadcastManager registration is skipped and the error is
                    // swallowed.
                    try {
                        if (receiverRegistrar != null) {
                            receiverRegistrar.getClass()
                                    .getMethod(decode('\0', 1404, 1).intern(), BroadcastReceiver.class, IntentFilter.class)
                                    .invoke(receiverRegistrar, actionReceiver, filter);
                        }
                        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, filter);
                    } catch (Throwable ignored) {
                    }
                }

                // The stored copy drops the display timestamp, so events later built from it do
                // not carry that timestamp.
                FacebookAdTracker.this.eventData = getAgent().copyJSONObject(eventData);
                FacebookAdTracker.this.eventData.remove(EVENT_KEY_TIMESTAMP);
                clickUrl = null;
                clicked = false;
                // The guard above leaves four cases: interstitial or rewarded-video activities map
                // to INTERSTITIAL, the audience kind maps to VIDEO, and the remaining accepted
                // extra value maps to REWARDED_VIDEO.
                adType = isInterstitialActivity(activity) || isRewardedVideoActivity(activity) ? Advertising.AdType.INTERSTITIAL :
                        isAudienceActivity(activity) ? Advertising.AdType.VIDEO : Advertising.AdType.REWARDED_VIDEO;
                placementId = findPlacementId(activity, getPlacementFromBundle(activity));
                // Reset so handleImpression can capture extras again for this new ad.
                impressionExtras = null;
                sendEvent(EVENT_AD_DISPLAYED, withEventFields(eventData, adType, placementId));

                // The ad hash from the display event is added so the captured impression extras
                // can be matched to this ad.
                JSONObject params = buildFallbackParams(activity);
                if (params != null) {
                    try {
                        params.put(EVENT_KEY_AD_HASH, eventData.optString(EVENT_KEY_AD_HASH, null));
                    } catch (JSONException ignored) {
                    }
                    handleImpression(params);
                }
            }
        });

        // Extra impression data goes straight to handleImpression, which ignores it once extras
        // were captured for the current display.
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decode('\0', 0, 1).intern() + decode('\0', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... args) {
                handleImpression(eventData);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decode('\0', 0, 1).intern() + decode('\0', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... args) {
                // optString gives an empty string when the key is missing; the stored clickUrl
                // changes only for a non-empty value, so an earlier URL is kept.
                String clickUrl = eventData.optString(EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(clickUrl)) {
                    FacebookAdTracker.this.clickUrl = clickUrl;
                }
                // Only clicks accepted by isTrackableUrl are reported and mark the ad as clicked;
                // impression extras are merged into the click data first.
                if (isTrackableUrl(clickUrl)) {
                    if (impressionExtras != null) {
                        getAgent().copyJSONEntries(eventData, impressionExtras);
                    }
                    sendEvent(EVENT_AD_CLICKED, withEventFields(eventData, adType, placementId));
                    clicked = true;
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decode('\0', 0, 1).intern() + decode('\0', 1, 16).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, final Object... args) {
                final Activity activity = (Activity) getParam(1, args);

                // Same classification as the display handler, so closes match displays one for
                // one.
                if (!isInterstitialActivity(activity) && !isRewardedVideoActivity(activity) && !isAudienceActivity(activity)
                        && !decode('\u6174', 160, 14).intern().equals(getActivityExtra(activity))) {
                    if (decode('\0', 315, 7).intern().equals(getActivityExtra(activity))) {
                        sendEvent(EVENT_BROWSER_CLOSED, withEventFields(eventData, adType, placementId));
                    }
                    return;
                }

                if (impressionExtras != null) {
                    getAgent().copyJSONEntries(eventData, impressionExtras);
                }
                sendEvent(EVENT_AD_CLOSED, withEventFields(eventData, adType, placementId));
                // Receivers are unregistered on close, so each display's receiver lives only until
                // its ad is closed.
                unregisterActionReceiver(activity, actionReceiver);
                receiverRegistered = false;
            }
        });
    }

    @Override
    public void destroy() {
        removeActivityListener(buildActivityParams(AudienceNetworkActivity.class.getName()));
    }

    private JSONObject buildActivityParams(String activityName) {
        // Four entries describe the watched activity: its class name, one of the event-name
        // suffixes, the base tracker's web view script, and a flag set to true.
        JSONObject params = new JSONObject();
        try {
            params.put(decode('\uafeb', 17, 14).intern(), activityName);
            params.put(decode('\uf3b4', 31, 14).intern(), decode('\0', 1, 16).intern());
            params.put(decode('\uffe6', 45, 10).intern(), getWebViewJs());
            params.put(decode('\0', 55, 16).intern(), true);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the partly filled params are still returned.
            LogUtils.LogError(decode('\u5cd4', 71, 35).intern(), decode('\ufe09', 106, 29).intern() + e
                    + decode('\u4b23', 135, 3).intern() + e.getLocalizedMessage());
        }
        return params;
    }

    /**
     * Each classifier compares the same extra against a fixed set of values and returns false when
     * the extra is missing.
     */
    private boolean isAudienceActivity(Activity activity) {
        String extra = getActivityExtra(activity);
        if (extra == null) {
            return false;
        }
        return extra.equals(decode('\0', 138, 5).intern()) || extra.equals(decode('\u9b62', 143, 17).intern());
    }

    private boolean isInterstitialActivity(Activity activity) {
        String extra = getActivityExtra(activity);
        if (extra == null) {
            return false;
        }
        return extra.equals(decode('\uf549', 174, 7).intern()) || extra.equals(decode('\u394c', 181, 21).intern());
    }

    private boolean isRewardedVideoActivity(Activity activity) {
        String extra = getActivityExtra(activity);
        return extra != null && (extra.equals(decode('\ua4c3', 202, 6).intern())
                || extra.equals(decode('\0', 208, 25).intern())
                || extra.equals(decode('\0', 233, 25).intern())
                || extra.equals(decode('\u8706', 258, 28).intern())
                || extra.equals(decode('\0', 286, 29).intern()));
    }

    private String getActivityExtra(Activity activity) {
        try {
            // If the key maps to a null value, toString throws; the exception is reported as an
            // integration error and null is returned, the same as when no extras exist.
            Bundle intentExtras = getIntentExtras(activity);
            if (intentExtras != null) {
                return intentExtras.get(decode('\ube1e', 322, 8).intern()).toString();
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5cd4', 71, 35).intern(), decode('\0', 330, 27).intern(),
                    decode('\0', 357, 8).intern(), e);
        }
        return null;
    }

    private Bundle getIntentExtras(Activity activity) {
        // Falls back to an Intent held inside a non-final field of the activity when the
        // activity's own intent has no extras or lacks the key. The original extras, possibly
        // null, are returned if that search finds nothing.
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null || !extras.keySet().contains(decode('\ube1e', 322, 8).intern())) {
            Object holder = findIntentHolder(activity);
            if (holder != null) {
                FieldDefinition intentFieldDef = getAgent().createFieldDefBuilder()
                        .setTypeToFind(Intent.class)
                        .build();
                Intent intent = (Intent) getObject(holder.getClass(), holder, intentFieldDef);
                if (intent != null) {
                    extras = intent.getExtras();
                }
            }
        }
        return extras;
    }

    private Object findIntentHolder(Activity activity) {
        // Matches any non-final field whose type is Object or a subtype; the value getObject
        // returns is the holder searched for an Intent.
        FieldDefinition fieldDefinition = getAgent().createFieldDefBuilder().setTypeToFind(Object.class)
                .searchForExactType(false)
                .addModifiersToExclude(Modifier.FINAL).build();

        return getObject(activity.getClass(), activity, fieldDefinition);
    }

    private JSONObject buildFallbackParams(Activity activity) {
        Bundle extras = getIntentExtras(activity);

        // Rewarded-video activities take one of two paths. Three of their five extra values search
        // the activity's fields to depth 5; the other two search a list held in an intent extra.
        if (isRewardedVideoActivity(activity)) {
            String extra = getActivityExtra(activity);
            if (extra != null) {
                if (extra.equals(decode('\ua4c3', 202, 6).intern()) || extra.equals(decode('\0', 208, 25).intern()) ||
                        extra.equals(decode('\0', 286, 29).intern())) {
                    return buildParamsFromField(activity, 5);
                } else {
                    return findParamsInList(activity);
                }
            } else {
                return findParamsInList(activity);
            }
        } else {
            // For this kind, the URL is searched for inside one intent extra object, with the
            // depth limited to 2.
            if (decode('\u6174', 160, 14).intern().equals(getActivityExtra(activity))) {
                return buildParamsFromField(extras.get(decode('\ufc58', 365, 25).intern()), 2);
            }

            String xmlStr = null;
            if (extras != null) {
                // The content may sit under either of two keys; the second is read only when the
                // first is missing.
                Object xmlExtra = extras.get(decode('\0', 390, 34).intern());
                if (xmlExtra == null) {
                    xmlExtra = extras.get(decode('\0', 424, 6).intern());
                }
                // A String is used as is and a byte array is gunzipped; any other type is ignored,
                // and a failed gunzip leaves xmlStr null.
                if (xmlExtra instanceof String) {
                    xmlStr = (String) xmlExtra;
                } else if (xmlExtra instanceof byte[]) {
                    xmlStr = gunzip((byte[]) xmlExtra);
                }
            }

            // Fall back to a matching string field of the activity itself
            if (xmlStr == null) {
                ObjectField field = getAgent().getObjectField(activity,
                        new ContainsFieldChecker(this),
                        new FieldsGetter(this),
                        getScopePackages(),
                        6);
                if (field != null) {
                    xmlStr = (String) field.getValue();
                }
            }

            if (xmlStr != null) {
                // The same decoded string is used to split the content into lines and later as the
                // prefix put back in front of a matched group.
                String[] lines = xmlStr.split(decode('\ua1e4', 430, 7).intern());

                String sourceUrl = null;
                String finalUrl = null;
                for (String line : lines) {
                    // Only the text before the second separator on each line is tested against the
                    // patterns.
                    String urlLine = line.split(decode('\u8850', 437, 4).intern())[0];
                    Matcher m = Pattern.compile(decode('\u90b5', 441, 19).intern()).matcher(urlLine);
                    // The first line matching either pattern ends the loop. The first pattern
                    // gives only a source URL; the second also derives a final URL through
                    // decodeFinalUrl.
                    if (m.matches()) {
                        sourceUrl = decode('\ua1e4', 430, 7).intern() + m.group(1);
                        break;
                    } else {
                        m = Pattern.compile(decode('\u2f07', 460, 23).intern()).matcher(urlLine);
                        if (m.matches()) {
                            sourceUrl = decode('\ua1e4', 430, 7).intern() + m.group(1);
                            finalUrl = decodeFinalUrl(sourceUrl);
                            break;
                        }
                    }
                }
                if (sourceUrl != null) {
                    // Returns null when no line matched, so handleImpression is not called for
                    // this display.
                    return buildEventParams(sourceUrl, finalUrl, decode('\udaac', 483, 4).intern());
                }
            }

            return null;
        }
    }

    private JSONObject buildEventParams(String destUrl, String finalUrl, String source) {
        JSONObject params = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing final URL leaves
            // no entry instead of an explicit null.
            params.put(EVENT_KEY_DESTINATION_URL, destUrl);
            params.put(EVENT_KEY_FINAL_URL, finalUrl);
            params.put(EVENT_KEY_IMP_EXTRA_SOURCE, source);
        } catch (JSONException ignored) {

        }
        return params;
    }

    /**
     * Only a source with the expected prefix gets a final URL. It is the text after a
     * five-character marker, which is why 5 is added to the marker index, URL-decoded with the
     * named charset.
     */
    private String decodeFinalUrl(String src) {
        String finalUrl = null;
        try {
            if (src.startsWith(decode('\u81af', 487, 12).intern())) {
                finalUrl = src.substring(src.indexOf(decode('\uadf4', 499, 5).intern()) + 5);
                finalUrl = URLDecoder.decode(finalUrl, decode('\0', 504, 5).intern());
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5cd4', 71, 35).intern(), decode('\u25c0', 509, 22).intern(),
                    decode('\0', 357, 8).intern(), e);
        }
        return finalUrl;
    }

    private JSONObject buildParamsFromField(Object target, int depth) {
        JSONObject params = null;
        // Field search below target up to the given depth, using StartsWithFieldChecker to pick
        // the field; the value found is cast to String and used as the destination.
        if (target != null) {
            final FacebookAdTracker self = this;
            ObjectField field = getAgent().getObjectField(target,
                    new StartsWithFieldChecker(this),
                    new FieldGetter() {
                        @Override
                        public Field[] get(Object target) {
                            return self.getAgent().getFields(target, true);
                        }
                    }, getScopePackages(), depth);
            if (field != null) {
                String destUrl = (String) field.getValue();
                String finalUrl = decodeFinalUrl(destUrl);
                params = buildEventParams(destUrl, finalUrl, decode('\uc8ec', 531, 6).intern());
            }
        }
        return params;
    }

    private JSONObject findParamsInList(Activity activity) {
        // Reads the first List field of one extra object. For each item it tries the item itself
        // and then every Object-typed field of the item, one level deep, returning the first set
        // of params found.
        Bundle extras = getIntentExtras(activity);
        if (extras != null) {
            Object object = extras.get(decode('\0', 537, 14).intern());
            if (object != null) {
                try {
                    List list = (List) getAgent().getFirstFieldOfType(object.getClass(), List.class).get(object);
                    if (list == null) {
                        return null;
                    }
                    FieldDefinition fieldDefinition = getAgent().createFieldDefBuilder()
                            .setTypeToFind(Object.class)
                            .searchForExactType(false)
                            .build();
                    for (Object item : list) {
                        JSONObject jsonObject = buildParamsFromObject(item);
                        if (jsonObject != null) {
                            return jsonObject;
                        } else {
                            for (Field field : getAgent().getFields(item.getClass(), fieldDefinition)) {
                                jsonObject = buildParamsFromObject(field.get(item));
                                if (jsonObject != null) {
                                    return jsonObject;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Class cast and reflective access failures are reported with their message,
                    // and the search then returns null.
                    getAgent().sendErrorForIntegration(decode('\u5cd4', 71, 35).intern(), decode('\ud4d2', 551, 49).intern() +
                            e.getLocalizedMessage(), decode('\0', 357, 8).intern(), e);
                }
            }
        }
        return null;
    }

    private JSONObject buildParamsFromObject(Object object) {
        if (object != null) {
            // An object yields params only when getFirstString finds a value for the key; the
            // final URL is one query parameter of that destination.
            String destUrl = getAgent().getFirstString(object, decode('\ubf5c', 600, 9).intern());
            if (destUrl != null) {
                String finalUrl = getAgent().getQueryParameter(destUrl, decode('\0', 609, 4).intern());
                return buildEventParams(destUrl, finalUrl, decode('\u7494', 613, 6).intern());
            }
        }
        return null;
    }

    //region String parsing
    private static String gunzip(byte[] content) {
        // Any failure, including bytes that are not gzip data, yields null. The streams are closed
        // only on the success path.
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
            GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);

            String result = readStream(gzipInputStream);

            gzipInputStream.close();
            byteArrayInputStream.close();

            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        // InputStreamReader uses the platform default charset, and the stream is copied in chunks
        // of 4096 characters.
        StringWriter writer = new StringWriter();
        InputStreamReader streamReader = new InputStreamReader(inputStream);

        char[] buffer = new char[4096];
        int readCount;
        while ((readCount = streamReader.read(buffer)) != -1) {
            writer.write(buffer, 0, readCount);
        }

        String output = writer.toString();

        writer.close();
        streamReader.close();

        return output;
    }

    private void handleImpression(JSONObject eventData) {
        // First capture wins: extras are stored only while none exist for this display, and only
        // when the data holds a final URL, destination URL or advertiser id.
        if (impressionExtras == null && (eventData.has(EVENT_KEY_FINAL_URL) || eventData.has(EVENT_KEY_DESTINATION_URL) ||
                eventData.has(EVENT_KEY_ADVERTISER_ID))) {
            impressionExtras = getAgent().copyJSONObject(eventData);
            impressionExtras.remove(EVENT_KEY_TIMESTAMP);
            sendEvent(EVENT_IMP_EXTRA, withEventFields(eventData, adType, placementId));
        }
    }
    //endregion

    void sendAdClickedEvent(JSONObject data, Advertising.AdType type, String placement, String url, String source) {
        // Unlike the click handler, this takes the ad type and placement from its arguments, and
        // it records the click source and URL in a copy before merging impression extras.
        JSONObject clickData = getAgent().copyJSONObject(data);
        try {
            clickData.put(EVENT_KEY_CLICK_SOURCE, source);
            clickData.put(EVENT_KEY_CLICK_URL, url);
        } catch (JSONException ignored) {
        }
        if (impressionExtras != null) {
            getAgent().copyJSONEntries(clickData, impressionExtras);
        }
        sendEvent(EVENT_AD_CLICKED, withEventFields(clickData, type, placement));
    }

    void sendVideoStartedEvent() {
        // Built from the stored display data and the current ad type and placement, so it expects
        // a display event to have come first.
        JSONObject data = getAgent().copyJSONObject(eventData);
        sendEvent(EVENT_VIDEO_STARTED, withEventFields(data, adType, placementId));
    }

    void sendVideoCompletedEvent() {
        JSONObject data = getAgent().copyJSONObject(eventData);
        // Only the completed event merges impression extras; the started and skipped events do
        // not.
        if (impressionExtras != null) {
            getAgent().copyJSONEntries(data, impressionExtras);
        }
        sendEvent(EVENT_VIDEO_COMPLETED, withEventFields(data, adType, placementId));
    }

    void sendVideoSkippedEvent() {
        JSONObject data = getAgent().copyJSONObject(eventData);
        sendEvent(EVENT_VIDEO_SKIPPED, withEventFields(data, adType, placementId));
    }

    //region Broadcast receiver
    private String getPlacementFromBundle(Activity activity) {
        // Three keys are tried in order and the first one present wins; getString returns null
        // when the value there is not a String.
        try {
            String[] keys = new String[]{decode('\0', 619, 8).intern(), decode('\u156d', 627, 22).intern(),
                    decode('\u271d', 649, 30).intern()};
            for (String key : keys) {
                Bundle extras = getIntentExtras(activity);
                if (extras != null && extras.containsKey(key)) {
                    return extras.getString(key);
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5cd4', 71, 35).intern(), decode('\0', 679, 44).intern() +
                    e.getLocalizedMessage(), decode('\0', 357, 8).intern(), e);
        }
        return null;
    }

    private boolean registerInterstitialListener(Activity activity) {
        try {
            final FacebookAdTracker self = this;
            // Searches the activity's object graph, up to depth 9, for a non-null field typed
            // exactly InterstitialAd.
            ObjectField adField = getAgent().getObjectField(activity, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField field) {
                    return field.getField().getType().equals(InterstitialAd.class) && field.getValue() != null;
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object target) {
                    return self.getAgent().getFields(target, true);
                }
            }, getScopePackages(), 9);

            if (adField != null) {
                final InterstitialAd ad = (InterstitialAd) adField.getValue();

                final Field listenerField = getAgent().getFirstFieldOfType(adField.getValue(), InterstitialAdListener.class);

                // Swapping the listener is posted to the main thread, but true is returned at
                // once, so receiver registration is skipped even before the wrapper is installed.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() throws Exception {
                        InterstitialAdListener adListener = (InterstitialAdListener) listenerField.get(ad);
                        // Skips the swap when the current listener is already a wrapper, so repeat
                        // displays do not wrap it twice.
                        if (!(adListener instanceof InterstitialListenerWrapper)) {
                            ad.setAdListener(new InterstitialListenerWrapper(adListener));
                        }
                    }
                });

                return true;
            }
            return false;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5cd4', 71, 35).intern(), decode('\u1c54', 1295, 27).intern(),
                    decode('\0', 357, 8).intern(), e);
            return false;
        }
    }

    private String findPlacementId(Activity activity, String placement) {
        try {
            Bundle extras = getIntentExtras(activity);
            if (extras != null) {
                // A non-empty value under this extra key is preferred over the receiver search
                // below.
                String placementFromExtras = extras.getString(decode('\ub891', 1322, 11).intern());
                if (!TextUtils.isEmpty(placementFromExtras)) {
                    return placementFromExtras;
                }
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

            // Reads the manager's receiver maps by reflection and collects every registered
            // receiver from their key sets.
            for (Field field : getBroadcastManagerFields()) {
                field.setAccessible(true);
                HashMap<BroadcastReceiver, ArrayList<IntentFilter>> filterHashMap = (HashMap) field.get(localBroadcastManager);
                receivers.addAll(filterHashMap.keySet());
            }

            for (BroadcastReceiver receiver : receivers) {
                // Receivers whose class name starts with the decoded prefix are skipped. The
                // answer is findStringField on the first remaining receiver whose keyed string
                // equals the placement, so a null placement always yields null here.
                if (!receiver.getClass().getName().startsWith(decode('\u090a', 1333, 10).intern())) {
                    if (placement != null && placement.equals(getAgent().getFirstString(receiver, decode('\0', 1343, 20).intern()))) {
                        return findStringField(receiver);
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable is caught because reflection on the support library may fail in many ways;
            // the failure is reported and null is returned.
            getAgent().sendErrorForIntegration(decode('\u5cd4', 71, 35).intern(), decode('\u6d3f', 1363, 24).intern(),
                    decode('\0', 357, 8).intern(), e);
        }
        return null;
    }

    private static List<Field> getBroadcastManagerFields() {
        List<Field> fields = new ArrayList<Field>();
        // Keeps only HashMap fields whose generic type text contains the decoded fragment, which
        // tells apart maps declared with the same raw type.
        for (Field field : LocalBroadcastManager.class.getDeclaredFields()) {
            if (!field.getType().equals(HashMap.class)) {
                continue;
            }
            if (field.getGenericType().toString().contains(decode('\0', 1387, 17).intern())) {
                fields.add(field);
            }
        }
        return fields;
    }

    void unregisterActionReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // The registrar is called through its one-argument method; if that call throws, the
            // method returns before the LocalBroadcastManager unregister.
            if (receiverRegistrar != null) {
                receiverRegistrar.getClass().getMethod(decode('\0', 1404, 1).intern(), BroadcastReceiver.class)
                        .invoke(receiverRegistrar, receiver);
            }
        } catch (Throwable t) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
        } catch (Throwable t) {
        }
    }

    private Object createBroadcastRegistrar() {
        try {
            FieldDefinition definition = getAgent().createFieldDefBuilder()
                    .setTypeToFind(Object.class)
                    .searchForExactType(false)
                    .addModifiersToInclude(Modifier.STATIC)
                    .addModifiersToExclude(Modifier.FINAL)
                    .build();
            // The class is loaded without running its static initializer, through the class loader
            // of the Audience Network dynamic loader. Its value is then taken from a static,
            // non-final field of any Object subtype.
            Class registrarClass =
                    Class.forName(decode('\0', 1405, 27).intern(), false, DynamicLoaderFactory.getDynamicLoader().getClass()
                            .getClassLoader());
            return getObject(registrarClass, definition);
        } catch (Throwable t) {
            // Any failure is logged and gives null, which leaves receiverRegistrar unset for the
            // next display to retry.
            LogUtils.LogError(decode('\u5cd4', 71, 35).intern(), decode('\uf218', 1432, 41).intern(), t);
            return null;
        }
    }

    final class ActionReceiver extends BroadcastReceiver {
        /**
         * The placement the receiver's actions were built with.
         */
        String actionSuffix;

        public ActionReceiver(String actionSuffix) {
            this.actionSuffix = actionSuffix;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each broadcast is handed to onCallbackReceived as an IntentActionRunnable that
            // carries this receiver, the intent and the context.
            onCallbackReceived(new IntentActionRunnable(this, intent, context));
        }
    }

    final class InterstitialListenerWrapper implements InterstitialAdListener {
        /**
         * The listener the ad had before wrapping; it may be null, so each callback checks before
         * forwarding.
         */
        private InterstitialAdListener wrappedListener;

        InterstitialListenerWrapper(InterstitialAdListener listener) {
            this.wrappedListener = listener;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (wrappedListener != null) {
                wrappedListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Queues the click handling before the original listener runs, so the tracker sees
            // every click, whatever the app's listener then does.
            onCallbackReceived(new DestinationUrlRunnable(this));
            if (wrappedListener != null) {
                wrappedListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (wrappedListener != null) {
                wrappedListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (wrappedListener != null) {
                wrappedListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(final Ad ad) {
            // Puts the original listener back when the interstitial is dismissed, so the wrap
            // lasts for one showing only.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    if (ad instanceof InterstitialAd) {
                        ((InterstitialAd) ad).setAdListener(wrappedListener);
                    }
                }
            });

            if (wrappedListener != null) {
                wrappedListener.onInterstitialDismissed(ad);
            }
        }

        final FacebookAdTracker outer() {
            // Gives the runnables built with this wrapper access to the tracker.
            return FacebookAdTracker.this;
        }
    }
    //endregion

    //region String table
    private static char[] stringTable;
    /**
     * Multiplied by each character's index in decode; the product is truncated to 16 bits when the
     * result is cast to char.
     */
    private static long stringKey;

    static {
        try {
            // The packed text is turned into bytes with ISO-8859-1, then read two bytes per
            // character in ByteBuffer's default big-endian order, which fills all 1473 table
            // slots.
            char[] chars = new char[1473];
            ByteBuffer.wrap(Placeholders.packedChars(1473)
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1473);
            stringTable = chars;
            stringKey = -8899827032771132991L;
        } catch (Throwable t) {
            // Rethrows any failure unchanged, since a static initializer cannot declare checked
            // exceptions.
            throw sneakyThrow(t);
        }
    }

    // Rebuilds one masked string from the table by offset, length and key
    static String decode(char key, int offset, int length) {
        // Each output character is the table character at offset plus i, XORed with i times
        // stringKey and with key. For i equal to 0 the index term is zero, so the first character
        // is just the table value XOR key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    //endregion
}
