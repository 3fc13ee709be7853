package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.events.Placeholders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChartboostAdListener extends ConnectorAdListener {


    private int impressionId;
    private AdType adType;
    private String location;
    private SafeRunnable displayTimerTask;
    private boolean isDisplaying;

    JSONObject clickData;
    private JSONObject adData;
    private String storedAdId;
    private Set<Integer> visitedHashes;
    private boolean layoutListenerAttached = false;
    private static int delayMillis = 200;

    ChartboostAdListener(ChartboostConnector connector) {
        super(connector);
        this.visitedHashes = new HashSet<Integer>();

        this.displayTimerTask = new SafeRunnable() {
            private static final long STRING_KEY = -8357770399767727171L;

            @Override
            public void safeRun() {
                boolean delegateInstalled = prepareChartboost(false);

                if(!delegateInstalled) {
                    // Retry with a doubling delay, then wrap the delegate even if none is set
                    if (delayMillis < 5000) {
                        postDeplayedOnMainThread(this, delayMillis);
                        delayMillis = delayMillis << 1;
                    } else {
                        LogUtils.LogDebug(decodeString(Placeholders.text(8, 1)).intern(),
                                decodeString(Placeholders.text(8, 2)).intern());
                        prepareChartboost(true);
                    }
                }
            }

            private String decodeString(String encrypted) {
                char[] charEncrypted = encrypted != null ? encrypted.toCharArray() : null;
                char[] charDecrypted = CharShuffler.shuffle(STRING_KEY, charEncrypted);

                for (int i = 4; i < charDecrypted.length; i++) {
                    charDecrypted[i] = (char)
                            (charDecrypted[i] ^ charDecrypted[i % 4] ^ (i - 4) * STRING_KEY);
                }

                return new String(charDecrypted, 4, charDecrypted.length - 4);
            }
        };

        postOnMainThread(displayTimerTask);
    }

    @Override
    public void setupListeners() {
        setupActivityListener(createActivityListenerConfig());
    }

    @Override
    public void register() {
        final ChartboostAdListener self = this;

        registerForEvent(EVENT_WEB_CHROME_CLIENT +
                decodeString(0, 1, '\u2618').intern() +
                decodeString(1, 30, '\0').intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject eventJSON, Object... args) {
                        JSONObject eventMessage = eventJSON.optJSONObject(EVENT_KEY_WCC_PARAMS);
                        eventJSON.remove(EVENT_KEY_WCC_PARAMS);

                        try {
                            if (eventMessage == null || !eventMessage.optString(EVENT_KEY_WCC_METHOD_NAME).equals(WCC_METHOD_ON_JS_PROMPT)) {
                                return;
                            }

                            String uri = eventMessage.optString(EVENT_KEY_WCC_MESSAGE);
                            JSONObject data = new JSONObject(uri);

                            String action = data.optString(decodeString(31, 9, '\0').intern());

                            if (!decodeString(40, 7, '\0').intern().equals(action)) {
                                return;
                            }

                            eventJSON.put(EVENT_KEY_CLICK_SOURCE, decodeString(47, 3, '\uebcf').intern());

                            if (clickData != null) {
                                getAgent().copyJSONEntries(eventJSON, clickData);
                            }

                            self.sendEvent(EVENT_AD_CLICKED, buildEventParams(eventJSON, impressionId, adType, location));
                        } catch (JSONException e) {
                            getAgent().sendErrorForIntegration(decodeString(50, 27, '\ub133').intern(),
                                    decodeString(77, 34, '\u2b4b').intern(),
                                    decodeString(111, 10, '\u719b').intern(), e);
                        }
                    }
                });

        registerForEventOnMainThread(EVENT_ACTIVITY_STARTED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventJSON, Object... args) {
                // Re-check the Chartboost delegate on every activity start
                prepareChartboost(true);

                final Activity activity = ((Activity) getParam(0, args));

                if (activity != null) {
                    if (!layoutListenerAttached) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            layoutListenerAttached = true;
                            activity.getWindow().getDecorView().addOnLayoutChangeListener(new LayoutChangeListener(self));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        removeActivityListener(createActivityListenerConfig());
    }

    private static JSONObject createActivityListenerConfig() {
        JSONObject config = new JSONObject();

        try {
            config.put(decodeString(121, 14, '\u763c').intern(), CBImpressionActivity.class.getName());
            config.put(decodeString(135, 14, '\u3620').intern(), decodeString(1, 30, '\0').intern());
            config.put(decodeString(149, 18, '\u0f07').intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(167, 29, '\0').intern()+e+decodeString(196, 3, '\0').intern()+e.getLocalizedMessage());
        }

        return config;
    }

    // Walks the object's fields, following weak references and matching classes, looking for the ad's JSON
    private JSONObject findJsonField(Object object, int depth, Set<Object> visitedObjects) {
        if (depth == 7 || object == null || visitedObjects.contains(object)) {
            return null;
        }

        if (depth > 0 && object instanceof Activity) {
            return null;
        }

        visitedObjects.add(object);

        for (Field field : getAgent().getFields(object, true)) {
            try {
                field.setAccessible(true);

                if (field.getType().equals(JSONObject.class)) {
                    JSONObject jsonObject = (JSONObject) field.get(object);
                    if (jsonObject != null && jsonObject.has(decodeString(199, 6, '\u4e16').intern()) && !visitedHashes.contains(jsonObject.optString(decodeString(205, 5, '\u9cb0').intern()).hashCode())) {
                        visitedHashes.add(jsonObject.optString(decodeString(205, 5, '\u9cb0').intern()).hashCode());
                        return jsonObject;
                    }
                } else if (field.get(object) instanceof WeakReference && ((WeakReference) field.get(object)).get() != null) {
                    JSONObject jsonObject = findJsonField(((WeakReference) field.get(object)).get(), depth + 1,
                            visitedObjects);

                    if (jsonObject != null) {
                        return jsonObject;
                    }
                } else if (field.get(object) instanceof Object) {
                    if (field.get(object).getClass().getName()
                            .startsWith(decodeString(210, 15, '\0').intern())) {
                        JSONObject jsonObject = findJsonField(field.get(object), depth + 1,
                                visitedObjects);

                        if (jsonObject != null) {
                            return jsonObject;
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(225, 7, '\u0a01').intern() + e.getLocalizedMessage());
            }
        }
        return null;
    }

    boolean prepareChartboost(boolean wrapMissingDelegate) {
        boolean haveChartboostInHolder = findChartboostInstance() != null  || findChartboostHolder() != null
                || findPrefsHolder() != null;

        if (!haveChartboostInHolder) {
            return false;
        }

        if ((Chartboost.getDelegate() == null && wrapMissingDelegate) || (Chartboost.getDelegate() != null && !(Chartboost.getDelegate() instanceof DelegateForwarder))) {
            LogUtils.LogDebug(decodeString(50, 27, '\ub133').intern(), decodeString(232, 39, '\u74f9').intern());

            ChartboostDelegate wrapped = Chartboost.getDelegate();
            Chartboost.setDelegate(new DelegateForwarder(wrapped));

            sendEvent(EVENT_START_DISPLAY_TIMER, new JSONObject());
        }

        postOnConnectorThread(new SafeRunnable() {
            private static final char GRID_SIZE = '\u0006';
            private final char[] alphabet = Placeholders.chars(36);

            @Override
            public void safeRun() {
                if (storedAdId == null) {
                    SharedPreferences prefs = getContext().getSharedPreferences(decodePairs((byte) 91, 7, Placeholders.text(7, 3)).intern(), 0);
                    storedAdId = prefs.getString(decodePairs((byte) 15, 5, Placeholders.text(5, 4)).intern(), null);

                    if (storedAdId == null) {
                        Class<?> cbmClass = findMediationClass();

                        if (cbmClass != null) {
                            storedAdId = getAgent().getFirstString(cbmClass, decodePairs((byte) 98, 15, Placeholders.text(15, 5)).intern());
                            LogUtils.LogDebug(decodePairs((byte) 19, 27, Placeholders.text(27, 6)).intern(), decodePairs((byte) 73, 17, Placeholders.text(17, 7)).intern()+storedAdId);
                        }
                    }
                }
            }

            // Decodes the string pair by pair over a square character grid
            private String decodePairs(byte offset, int length, String encoded) {
                char[] chars = encoded != null ? encoded.toCharArray() : null;
                char[] table = alphabet;
                char size = GRID_SIZE;
                char[] decoded = new char[length];

                if (length % 2 != 0) {
                    length--;
                    decoded[length] = (char) (chars[length] - offset);
                }

                if (length > 1) {
                    for (int i = 0; i < length; i += 2) {
                        char first = chars[i];
                        char second = chars[i + 1];

                        if (first == second) {
                            decoded[i] = (char) (first - offset);
                            decoded[i + 1] = (char) (second - offset);
                            continue;
                        }

                        int firstRow = CharGrid.rowOf(first, size);
                        int firstColumn = CharGrid.columnOf(first, size);
                        int secondRow = CharGrid.rowOf(second, size);
                        int secondColumn = CharGrid.columnOf(second, size);

                        if (firstColumn == secondColumn) {
                            int shiftedFirstRow = CharGrid.shift(firstRow, size);
                            int shiftedSecondRow = CharGrid.shift(secondRow, size);
                            decoded[i] = table[CharGrid.indexOf(shiftedFirstRow, firstColumn, size)];
                            decoded[i + 1] = table[CharGrid.indexOf(shiftedSecondRow, secondColumn, size)];
                        } else if (firstRow == secondRow) {
                            int shiftedFirstColumn = CharGrid.shift(firstColumn, size);
                            int shiftedSecondColumn = CharGrid.shift(secondColumn, size);
                            decoded[i] = table[CharGrid.indexOf(firstRow, shiftedFirstColumn, size)];
                            decoded[i + 1] = table[CharGrid.indexOf(secondRow, shiftedSecondColumn, size)];
                        } else {
                            decoded[i] = table[CharGrid.indexOf(firstRow, secondColumn, size)];
                            decoded[i + 1] = table[CharGrid.indexOf(secondRow, firstColumn, size)];
                        }
                    }
                }

                return new String(decoded);
            }
            });


        return (Chartboost.getDelegate() != null && (Chartboost.getDelegate() instanceof DelegateForwarder));
    }

    private static Chartboost findChartboostInstance() {
        try {
            Field[] fields = Chartboost.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getType().equals(Chartboost.class)) {
                    continue;
                }

                fields[i].setAccessible(true);
                return (Chartboost) fields[i].get(null);
            }

        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(271, 49, '\u3b6f').intern() + e.getLocalizedMessage());
        }

        return null;
    }

    private Object findChartboostHolder() {
        try {
            Class<?> cb = findObfuscatedClass(Chartboost.class, 0);

            if (cb == null) {
                return null;
            }

            Field[] fields = cb.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getType().equals(Chartboost.class)) {
                    continue;
                }

                fields[i].setAccessible(true);
                return fields[i].get(null);
            }

        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(271, 49, '\u3b6f').intern() + e.getLocalizedMessage());
        }

        return null;
    }

    private Object findPrefsHolder() {
        try {
            Class<?> prefs = findObfuscatedClass(SharedPreferences.class, 1);

            if (prefs == null) {
                return null;
            }

            Field[] fields = prefs.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getType().equals(prefs)) {
                    continue;
                }

                fields[i].setAccessible(true);
                return fields[i].get(null);
            }

        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(271, 49, '\u3b6f').intern() + e.getLocalizedMessage());
        }

        return null;
    }

    // Scans the single-letter classes of the Chartboost package for one holding a field of the given type
    private Class<?> findObfuscatedClass(Class<?> expected, int position) {
        for (char i = 'a'; i <= 'z'; i++) {
            try {
                Class<?> obfuscated = Class
                        .forName(Chartboost.class
                                .getPackage().getName() + decodeString(320, 1, '\u95e6').intern() + i);

                if (getAgent().getFirstFieldOfType(obfuscated, expected, 0, position) != null) {
                    return obfuscated;
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
        }

        return null;
    }

    private Class<?> findMediationClass() {
        char letter;

        for (letter = 'a'; letter <= 'z'; letter++) {
            try {
                Class<?> mediationClass = Class
                        .forName(Chartboost.class
                                .getPackage().getName() + decodeString(320, 1, '\u95e6').intern() + letter);

                if (getAgent().getFirstFieldOfType(mediationClass, Chartboost.CBMediation.class, Modifier.STATIC, 0) == null) {
                    continue;
                }

                return mediationClass;
            } catch (ClassNotFoundException e) {
                continue;
            }
        }

        return null;
    }

    void sendImpExtra() {
        if (isDisplaying) {
            sendEvent(EVENT_IMP_EXTRA, buildEventParams(getAgent().copyJSONObject(clickData), impressionId, adType ,location));
        }
    }

    private static String findArrayValue(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);

            if (entry != null && entry.optString(decodeString(496, 4, '\ua0f6').intern()).equals(key)
                    && entry.optString(decodeString(500, 4, '\0').intern()).equals(value)) {
                return entry.optString(decodeString(504, 5, '\0').intern());
            }
        }

        return null;
    }

    private JSONObject buildEventParams(JSONObject data, int adHash, AdType type, String location) {
        JSONObject params = getAgent().copyJSONObject(data);

        try {
            if (type == AdType.INTERSTITIAL && adData != null) {
                getAgent().copyJSONEntries(params, adData);
            }

            params.put(decodeString(582, 7, '\0').intern(), storedAdId);
            params.put(decodeString(589, 10, '\0').intern(), location);
            params.put(EVENT_KEY_AD_TYPE, type.getValue());
            params.put(EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
            params.put(EVENT_KEY_INTEGRATION, decodeString(599, 10, '\ud0b6').intern());
            params.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            params.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(609, 27, '\u6c7a').intern() + e.getLocalizedMessage());
        }

        return params;
    }

    private void sendAdClosed(AdType type, String location) {
        if (isDisplaying) {
            LogUtils.LogDebug(decodeString(50, 27, '\ub133').intern(), type + decodeString(572, 10, '\0').intern());
            isDisplaying = false;

            JSONObject params = new JSONObject();

            if (clickData != null) {
                getAgent().copyJSONEntries(params, clickData);
            }

            sendEvent(EVENT_AD_CLOSED, buildEventParams(params, impressionId, type, location));
        }
    }

    private void handleClick(AdType type, String location) {
        LogUtils.LogDebug(decodeString(50, 27, '\ub133').intern(), type + decodeString(509, 11, '\0').intern());

        JSONObject params = new JSONObject();

        try {
            params.put(EVENT_KEY_CLICK_SOURCE, decodeString(520, 3, '\ub9f6').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\ub133').intern(), decodeString(523, 27, '\0').intern() + e.getLocalizedMessage());
        }

        if (clickData != null) {
            getAgent().copyJSONEntries(params, clickData);
        }

        sendEvent(EVENT_AD_CLICKED, buildEventParams(params, impressionId, type, location));
    }

    private void handleDisplay(AdType type, String location) {
        LogUtils.LogDebug(decodeString(50, 27, '\ub133').intern(), type + decodeString(321, 13, '\u49cc').intern());

        isDisplaying = true;
        adType = type;
        impressionId = (int) (Math.random() * Integer.MAX_VALUE);
        this.location = location;
        adData = null;

        if (type == AdType.INTERSTITIAL) {
            Field adField = getAgent().getFirstFieldWithPrefix(Chartboost.class, decodeString(636, 24, '\uc9ab').intern());

            if (adField != null) {
                try {
                    adField.setAccessible(true);
                    Object ad = adField.get(findChartboostInstance() != null ? null : findChartboostHolder());

                    if (ad != null) {
                        Field responseField = getAgent().getFirstFieldWithPrefix(ad.getClass(), decodeString(660, 28, '\u3ea8').intern());

                        if (responseField != null) {
                            responseField.setAccessible(true);
                            Object response = responseField.get(ad);
                            JSONObject responseJson = new JSONObject(response.toString());

                            if (responseJson.optInt(decodeString(199, 6, '\u4e16').intern()) == 200) {
                                adData = new JSONObject();
                                adData.put(decodeString(688, 17, '\0').intern(), responseJson.getString(decodeString(705, 2, '\u56f5').intern()));

                                String link = responseJson.getString(decodeString(334, 4, '\u8b66').intern());

                                if (link.contains(decodeString(338, 3, '\0').intern())) {
                                    adData.put(EVENT_KEY_DESTINATION_URL, link);
                                }

                                adData.put(EVENT_KEY_AD_PACKAGE, getAgent().extractPackageNameFromString(responseJson.getString(decodeString(334, 4, '\u8b66').intern())));
                                adData.put(decodeString(707, 12, '\u7971').intern(), new JSONObject(responseJson.getString(decodeString(719, 8, '\u369e').intern())).getString(decodeString(727, 11, '\ub43c').intern()));
                            }
                        }
                    }
                } catch (Exception e) {
                    getAgent().sendErrorForIntegration(decodeString(50, 27, '\ub133').intern(),
                            decodeString(738, 21, '\u69b3').intern() + e.getLocalizedMessage(),
                            decodeString(111, 10, '\u719b').intern(), e);
                }
            }
        }

        sendEvent(EVENT_AD_DISPLAYED, buildEventParams(new JSONObject(), impressionId, type, location));

        if (adData != null && adData.has(EVENT_KEY_DESTINATION_URL)) {
            sendEvent(EVENT_IMP_EXTRA, buildEventParams(new JSONObject(), impressionId, type, location));
        }

        clickData = null;

        WebView adWebView = getAgent().getAdWebViewFromActivity(getAgent().getCurrentActivity(), -1, null);

        if (adWebView == null) {
            return;
        }

        JSONObject adJson = findJsonField(adWebView, 0, new HashSet<Object>());

        if (adJson == null) {
            return;
        }

        clickData = new JSONObject();

        String link = adJson.optString(decodeString(334, 4, '\u8b66').intern());

        if (!TextUtils.isEmpty(link) && link.contains(decodeString(338, 3, '\0').intern())) {
            try {
                clickData.put(EVENT_KEY_DESTINATION_URL, link);
                sendImpExtra();
            } catch (JSONException ignored) {}

            return;
        }

        try {
            clickData.put(decodeString(341, 11, '\0').intern(),
                    adJson.optJSONObject(decodeString(352, 6, '\u8c91').intern()).optJSONArray(decodeString(341, 11, '\0').intern()));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(50, 27, '\ub133').intern(),
                    decodeString(358, 25, '\u142c').intern(),
                    decodeString(111, 10, '\u719b').intern(), e);
        }

        try {
            JSONArray entries = adJson.optJSONObject(decodeString(383, 7, '\0').intern())
                    .optJSONArray(decodeString(390, 8, '\u4cb1').intern());
            String advertiserId = findArrayValue(entries, decodeString(398, 9, '\0').intern(), decodeString(407, 5, '\ub291').intern());

            if (!TextUtils.isEmpty(advertiserId) && !advertiserId.equals(decodeString(412, 14, '\0').intern())) {
                try {
                    clickData.put(EVENT_KEY_ADVERTISER_ID, advertiserId);
                    clickData.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                    clickData.put(EVENT_KEY_ADVERTISER_ID_SOURCE, decodeString(398, 9, '\0').intern());
                } catch (JSONException ignored) {}

                sendImpExtra();
                return;
            }

            String payload = findArrayValue(entries, decodeString(426, 6, '\0').intern(), decodeString(407, 5, '\ub291').intern());

            if (!TextUtils.isEmpty(payload)) {
                String payloadEncoding = findArrayValue(entries, decodeString(446, 8, '\u06ab').intern(), decodeString(407, 5, '\ub291').intern());
                String decodedPayload = decodeString(454, 6, '\0').intern().equals(payloadEncoding) ? new String(Base64.decode(payload, 0)) : payload;
                callUtilsJsFunction(new UtilsJsCallback(this), decodeString(460, 11, '\0').intern(), decodedPayload);
                return;
            }

            getAgent().sendErrorForIntegration(decodeString(50, 27, '\ub133').intern(),
                    decodeString(432, 14, '\u272a').intern(),
                    decodeString(111, 10, '\u719b').intern(), null);

            if (clickData.has(decodeString(341, 11, '\0').intern())) {
                sendImpExtra();
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(50, 27, '\ub133').intern(),
                    decodeString(471, 25, '\0').intern(),
                    decodeString(111, 10, '\u719b').intern(), e);
        }
    }

    private void sendVideoCompleted(AdType type, String location, int reward) {
        LogUtils.LogDebug(decodeString(50, 27, '\ub133').intern(), type + decodeString(550, 16, '\0').intern());

        JSONObject params = buildEventParams(new JSONObject(), impressionId, type, location);

        if (reward > 0) {
            try {
                params.put(decodeString(566, 6, '\uf900').intern(), reward);
            } catch (JSONException ignored) {}
        }

        if (clickData != null) {
            getAgent().copyJSONEntries(params, clickData);
        }

        sendEvent(EVENT_VIDEO_COMPLETED, params);
    }

    final class DelegateForwarder extends ChartboostDelegate {
        private static final long STRING_KEY = 7738822937976344438L;

        private ChartboostDelegate delegate;

        DelegateForwarder(ChartboostDelegate delegate) {
            this.delegate = delegate;
            if (this.delegate == null) {
                this.delegate = new ChartboostDelegate() {};
            }
        }


        @Override
        public boolean shouldRequestInterstitial(String location) {
            return delegate.shouldRequestInterstitial(location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return delegate.shouldDisplayInterstitial(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            delegate.didCacheInterstitial(location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInterstitial(location, error);
        }

        @Override
        public void didDismissInterstitial(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    sendAdClosed(AdType.INTERSTITIAL, loc);
                }
            });

            delegate.didDismissInterstitial(location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            delegate.didCloseInterstitial(location);
        }

        @Override
        public void didClickInterstitial(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    handleClick(AdType.INTERSTITIAL, loc);
                }
            });

            delegate.didClickInterstitial(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    handleDisplay(AdType.INTERSTITIAL, loc);
                }
            });

            delegate.didDisplayInterstitial(location);
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            return delegate.shouldRequestMoreApps(location);
        }

        @Override
        public void didCacheMoreApps(String location) {
            delegate.didCacheMoreApps(location);
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return delegate.shouldDisplayMoreApps(location);
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadMoreApps(location, error);
        }

        @Override
        public void didDismissMoreApps(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    sendAdClosed(AdType.APP_WALL, loc);
                }
            });

            delegate.didDismissMoreApps(location);
        }

        @Override
        public void didCloseMoreApps(String location) {
            delegate.didCloseMoreApps(location);
        }

        @Override
        public void didClickMoreApps(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    handleClick(AdType.APP_WALL, loc);
                }
            });

            delegate.didClickMoreApps(location);
        }

        @Override
        public void didDisplayMoreApps(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    handleDisplay(AdType.APP_WALL, loc);
                }
            });

            delegate.didDisplayMoreApps(location);
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            delegate.didFailToRecordClick(location, error);
        }

        public void didPauseClickForConfirmation() {
            try {
                delegate.getClass().getDeclaredMethod(decodeString(Placeholders.text(8, 9)).intern())
                        .invoke(delegate, new Object[]{});
            } catch (Throwable ignored) {}
        }

        public void didPauseClickForConfirmation(Activity activity) {
            try {
                Method m = delegate.getClass().getDeclaredMethod(decodeString(Placeholders.text(8, 10)).intern(), new Class[]{Activity.class});
                m.invoke(delegate, activity);
            } catch (Throwable ignored) {}
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return delegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            delegate.didCacheRewardedVideo(location);
        }


        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    sendAdClosed(AdType.REWARDED_VIDEO, loc);
                }
            });

            delegate.didDismissRewardedVideo(location);
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            delegate.didCloseRewardedVideo(location);
        }

        @Override
        public void didClickRewardedVideo(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    handleClick(AdType.REWARDED_VIDEO, loc);
                }
            });

            delegate.didClickRewardedVideo(location);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            final String loc = location;
            final int rew = reward;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    sendVideoCompleted(AdType.REWARDED_VIDEO, loc, rew);
                }
            });

            delegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            final String loc = location;

            ChartboostAdListener.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    handleDisplay(AdType.REWARDED_VIDEO, loc);
                }
            });

            delegate.didDisplayRewardedVideo(location);
        }

        @Override
        public void willDisplayVideo(String location) {
            delegate.willDisplayVideo(location);
        }

        @Override
        public void didCacheInPlay(String location) {
            delegate.didCacheInPlay(location);
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInPlay(location, error);
        }

        @Override
        public void didInitialize() {
            delegate.didInitialize();
        }


        private String decodeString(String encrypted) {
            char[] charEncrypted = encrypted != null ? encrypted.toCharArray() : null;
            char[] charDecrypted = CharShuffler.shuffle(STRING_KEY, charEncrypted);

            for (int i = 4; i < charDecrypted.length; i++) {
                charDecrypted[i] = (char)
                        (charDecrypted[i] ^ charDecrypted[i % 4] ^ (i - 4) * STRING_KEY);
            }

            return new String(charDecrypted, 4, charDecrypted.length - 4);
        }
    }

    private static String decodeString(int offs, int len, char seed) {
        char[] chars = new char[len];

        for (int i = 0; i < len; i++) {
            chars[i] = (char)
                    (tbl[offs + i] ^ i * xorKey ^ seed);
        }

        return new String(chars);
    }

    private static char[] tbl;

    private static long xorKey;

    static {
        initCharTable();
    }

    static void initCharTable() {
        char[] buf = new char[759];
        try {
            ByteBuffer.wrap(Placeholders.packedChars(759)
                    .getBytes("ISO-8859-1")).asCharBuffer().get(buf, 0, 759);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        tbl = buf;
        xorKey = 2054103671696903911L;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
