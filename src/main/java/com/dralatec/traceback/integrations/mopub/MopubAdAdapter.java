package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.common.AdReport;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.EventForwardingBroadcastReceiver;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.ResponseBodyInterstitial;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.MraidController;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;
import com.dralatec.traceback.events.Placeholders;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MopubAdAdapter extends MoPubEventBuilder {

    private BroadcastReceiver broadcastReceiver;
    private boolean impressionSent;
    private boolean readyForImpression;
    private Context context;

    String clickUrl;
    String adUnitId;

    JSONObject clickData;
    JSONObject completionData;

    JSONObject lastEventData;
    JSONObject displayData;
    JSONObject trackingData;

    MopubAdAdapter(DralatecConnector connector) {
        super(connector);
    }

    abstract Advertising.AdType getAdType();

    abstract void loadAd(Activity activity, Runnable callback);

    abstract boolean canShowAd(Activity activity);

    final void trackDisplay(final JSONObject displayEvent, Activity activity) {
        trackingData =  null;
        impressionSent = false;
        readyForImpression = false;
        completionData = null;
        clickData = null;

        final MopubAdAdapter adapter = this;
        adapter.loadAd(activity, new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (adapter.trackingData != null) {
                    adapter.getAgent().copyJSONEntries(adapter.trackingData, displayEvent, true);
                }

                adapter.lastEventData = adapter.getAgent().copyJSONObject(displayEvent, true);

                adapter.getAgent().copyJSONEntries(displayEvent, adapter.displayData);
                adapter.sendEvent(adapter.EVENT_AD_DISPLAYED, adapter.buildTrackingPayload(displayEvent,
                        adapter.getAdType(), adapter.adUnitId, adapter.clickData));

                adapter.readyForImpression = true;

                if (adapter.trackingData != null && !adapter.impressionSent) {
                    adapter.impressionSent = true;

                    adapter.sendEvent(adapter.EVENT_IMP_EXTRA, adapter.buildTrackingPayload(
                            adapter.getAgent().copyJSONObject(adapter.trackingData), adapter.getAdType(), adapter.adUnitId, adapter.clickData));
                }

                return;
            }
        });

        return;
    }

    final void loadClickUrl(JSONObject extraEvent, WebView webView) {
        if (trackImpression(extraEvent) || completionData == null) {
            return;
        }

        final String url = completionData.optString(decodeString('\u0000', 9, 0).intern());
        if (!TextUtils.isEmpty(url)) {
            final WebView view = webView;

            postOnMainThread(new SafeRunnable() {
                private static short[] shortData;
                private static byte[] byteData = {};
                private static int charBias = 809130237;
                private static int lengthBias = 25;
                private static int indexBias = -60052338;

                @Override
                public final void safeRun() {
                    view.loadUrl(decode(60052338, (byte) -119, (short) 0, -809130131, -26).intern() + url
                            + decode(60052376, (byte) -120, (short) 0, -809130198, -26).intern());
                }

                // Decodes a string from the data tables, reading the characters backwards as deltas
                private static String decode(int index, byte mask, short delta, int firstChar, int length) {
                    StringBuilder builder = new StringBuilder();
                    int count = length + lengthBias;
                    boolean countStored = count == -1;
                    if (countStored) {
                        byte[] bytes = byteData;
                        if (bytes != null) {
                            count = (byte) (bytes[indexBias + index] + lengthBias);
                        } else {
                            count = (short) (shortData[indexBias + index] + lengthBias);
                        }
                    }
                    if (count > 0) {
                        int position = index + count - 2 + indexBias + (countStored ? 1 : 0);
                        char current = (char) (firstChar + charBias);
                        builder.append(current);
                        for (int i = 1; i < count; i++) {
                            short step;
                            if (byteData == null) {
                                step = (short) (shortData[position] + delta);
                            } else {
                                step = (byte) (byteData[position] + delta);
                            }
                            position--;
                            current += step ^ mask;
                            builder.append(current);
                        }
                    }
                    return builder.toString();
                }
            });
        }

        return;
    }

    final boolean trackImpression(JSONObject data) {
        if (data.has(EVENT_KEY_SOURCE_URL) || data.has(EVENT_KEY_FINAL_URL)
                || data.has(EVENT_KEY_DESTINATION_URL) || data.has(EVENT_KEY_ADVERTISER_ID)
                || data.has(EVENT_KEY_EMPTY)) {

            trackingData = this.getAgent().copyJSONObject(data, true);
            if (!impressionSent) {
                if (readyForImpression) {
                    impressionSent = true;
                    sendEvent(EVENT_IMP_EXTRA, buildTrackingPayload(data, getAdType(), adUnitId, clickData));
                }
            }

            return true;
        }

        return false;
    }

    final void registerClickReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(decodeString('\u0000', 35, 9).intern());
        this.broadcastReceiver = new ClickEventHandler(this);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.broadcastReceiver, filter);
    }

    final void handleClick(JSONObject data, WebView view, WebViewClientWrapper webViewClient) {
        if (wasWebViewClicked(view, webViewClient)) {
            String url = data.optString(EVENT_KEY_CLICK_URL);
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith(decodeString('\u0000', 13, 44).intern()) ||
                        url.startsWith(decodeString('\u0000', 22, 57).intern()) ||
                        url.startsWith(decodeString('\u2c41', 32, 79).intern()) ||
                        url.startsWith(decodeString('\u0000', 18, 111).intern()) ||
                        url.startsWith(decodeString('\u50c9', 16, 129).intern())) {
                    return;
                }
            }

            trackClick(data);
        }

        return;
    }

    void trackClick(JSONObject eventData) {
        if (trackingData != null) {
            getAgent().copyJSONEntries(eventData, trackingData);
        }
        sendEvent(EVENT_AD_CLICKED, buildTrackingPayload(eventData, getAdType(), adUnitId, clickData));
    }

    private boolean wasWebViewClicked(WebView view, WebViewClientWrapper webViewClient) {
        try {
            if (view.getClass().getName().contains(decodeString('\u7017', 5, 145).intern())) {
                WebViewClient client = webViewClient.getWrappedWebViewClient();

                MraidBridge bridge = (MraidBridge) getAgent()
                        .getFirstFieldOfType(client, MraidBridge.class)
                        .get(client);

                return TBMraidBridge.ˏ(bridge);
            } else if (view instanceof BaseHtmlWebView) {
                BaseHtmlWebView htmlWebView = (BaseHtmlWebView) view;
                return htmlWebView.wasClicked();
            } else {
                return false;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\ueb87', 36, 150).intern(),
                    decodeString('\u0000', 40, 186).intern() + e.getLocalizedMessage(), decodeString('\ufea7', 5, 226).intern(), e);
            return false;
        }
    }

    final void trackVideoCompleted() {
        try {
            JSONObject eventData = getAgent().copyJSONObject(lastEventData);
            if (trackingData != null) {
                getAgent().copyJSONEntries(eventData, trackingData);
            }

            sendEvent(EVENT_VIDEO_COMPLETED, buildTrackingPayload(eventData, getAdType(), adUnitId, clickData));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\ueb87', 36, 150).intern(),
                    decodeString('\u0000', 35, 231).intern(), decodeString('\ufea7', 5, 226).intern(), e);
        }

        return;
    }

    void trackClose(JSONObject closeEvent, Activity activity) {
        if (canShowAd(activity)) {
            return;
        }
        if (trackingData != null) {
            getAgent().copyJSONEntries(closeEvent, trackingData);
        }
        sendEvent(EVENT_AD_CLOSED, buildTrackingPayload(closeEvent, getAdType(), adUnitId, clickData));

        this.adUnitId = null;
        this.clickUrl = null;
        this.lastEventData = null;

        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.broadcastReceiver);
            this.context = null;
            this.broadcastReceiver = null;
        }
    }

    final void hookMraidController(MraidActivity mraidActivity, final Runnable callback) {
        try {
            Field controllerField = getAgent()
                    .getFirstFieldOfType(mraidActivity.getClass(), MraidController.class, false);
            controllerField.setAccessible(true);
            MraidController controller = (MraidController) controllerField.get(mraidActivity);

            Field adReportField = getAgent().getFirstFieldOfType(MraidController.class, AdReport.class);
            adReportField.setAccessible(true);
            AdReport adReport = (AdReport) adReportField.get(controller);

            Field adResponseField = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
            adResponseField.setAccessible(true);
            AdResponse adResponse = (AdResponse) adResponseField.get(adReport);
            sendAdInfoToJs(adResponse, new ResponseCallback(this, adResponse, callback));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\ueb87', 36, 150).intern(),
                    decodeString('\u4d7a', 43, 266).intern() + e.getLocalizedMessage(), decodeString('\ufea7', 5, 226).intern(), e);

            callback.run();
        }

        return;
    }

    private List<String> collectTrackers(VastVideoConfig config) {
        List<VastTracker> trackers = new ArrayList<>();

        if (config.getImpressionTrackers() != null) {
            trackers.addAll(config.getImpressionTrackers());
        }

        if (config.getAbsoluteTrackers() != null) {
            trackers.addAll(config.getAbsoluteTrackers());
        }

        if (config.getCompleteTrackers() != null) {
            trackers.addAll(config.getCompleteTrackers());
        }

        List<String> trackingUrls = new ArrayList<>();
        if (config.getClickThroughUrl() != null) {
            trackingUrls.add(config.getClickThroughUrl());
        }

        for (VastTracker tracker : trackers) {
            try {
                trackingUrls.add((String) getAgent()
                        .getFirstFieldOfType(VastTracker.class, String.class)
                        .get(tracker));
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeString('\ueb87', 36, 150).intern(),
                        decodeString('\u0adc', 29, 318).intern(), getConnector().getConnectorDisplayName(), e);
            }
        }

        return trackingUrls;
    }

    final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> getLocalReceiverMap() {
        HashMap<BroadcastReceiver, ArrayList<IntentFilter>> localReceiverMap = null;

        try {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            FieldDefinition fieldDefinition = getAgent().createFieldDefBuilder()
                    .setTypeToFind(HashMap.class).build();
            Iterator<Field> i = getAgent().getFields(LocalBroadcastManager.class, fieldDefinition).iterator();

            while (i.hasNext()) {
                Field field = i.next();

                if (field.getGenericType() instanceof ParameterizedType) {
                    Type[] types = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
                    if (types.length > 0) {
                        if (types[ 0].equals(BroadcastReceiver.class)) {
                            localReceiverMap = (HashMap) field.get(manager);
                            return localReceiverMap;
                        }
                    }
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\ueb87', 36, 150).intern(),
                    decodeString('\ue64f', 21, 347).intern(), getConnector().getConnectorDisplayName(), e);
        }

        return localReceiverMap;
    }

    static VastVideoConfig getVastConfig(Activity activity) {
        Serializable serializable = activity.getIntent().getExtras()
                .getSerializable(decodeString('\u608f', 17, 388).intern());
        if (serializable == null) {
            serializable = activity.getIntent().getExtras()
                    .getSerializable(decodeString('\u14a1', 24, 405).intern());
        }

        VastVideoConfig vastVideoConfig = null;
        if (serializable != null) {
            if (serializable instanceof VastVideoConfig) {
                vastVideoConfig = (VastVideoConfig) serializable;
            }
        }

        return vastVideoConfig;
    }

    void ensureTrackingData(String advertiserUrl, String destinationUrl) {
        if (trackingData == null) {
            trackingData = buildAdvertiserPayload(advertiserUrl, destinationUrl);
        }
    }

    String extractDestinationUrl(JSONObject data) {
        return data.optString(EVENT_KEY_DESTINATION_URL, null);
    }

    void setDestinationUrl(String destinationUrl) {
        if (!TextUtils.isEmpty(destinationUrl)) {
            JSONObject data = new JSONObject();
            try {
                data.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
            } catch (JSONException e) {}
            trackingData = data;
        }
    }

    void sendUtilsRequest(JSONArray args, Runnable callback) {
        callUtilsJsFunction(new UtilsJsCallback(this, callback), decodeString('\ucff4', 20, 368).intern(), args.toString());
    }

    AdReport findAdReport(EventForwardingBroadcastReceiver receiver, VastVideoConfig config) {
        IAgent agent = getAgent();
        ObjectField objectField = agent.getObjectField(receiver, new VastConfigMatcher(this, config),
                new FieldSearchFilter(this), Arrays.asList(decodeString('\ue696', 9, 309).intern()), 5);
        if (objectField != null) {
            ResponseBodyInterstitial interstitial = (ResponseBodyInterstitial) objectField.getValue();
            if (interstitial == null) {
                return null;
            }
            FieldDefinition definition = getAgent().createFieldDefBuilder().setTypeToFind(AdReport.class).build();
            return (AdReport) getObject(ResponseBodyInterstitial.class, interstitial, definition);
        }
        return null;
    }

    void dispatchReport(AdReport report, ReportCallback callback) {
        runOnConnectorThread(new ReportDispatcher(this, callback, report));
    }

    VastVideoConfig findVastConfig(ResponseBodyInterstitial interstitial) {
        if (interstitial == null) {
            return null;
        }
        FieldDefinition definition = getAgent().createFieldDefBuilder().setTypeToFind(VastVideoConfig.class)
                .searchInSuperclass(true).build();
        return (VastVideoConfig) getObject(interstitial.getClass(), interstitial, definition);
    }

    boolean isSameCreative(VastVideoConfig first, VastVideoConfig second) {
        if (!first.getDspCreativeId().equals(second.getDspCreativeId())) {
            return false;
        }
        return collectTrackers(first).equals(collectTrackers(second));
    }

    // Matches the pattern against a window of the content starting shortly before the marker
    static String extractValue(String content) {
        String marker = decodeString('\u0000', 13, 429).intern();
        if (content.contains(marker)) {
            int start = content.indexOf(marker);
            int end = start + 1000;
            if (content.length() < end) {
                end = content.length();
            }
            start = Math.max(0, start - 10);
            String section = content.substring(start, end);
            Matcher matcher = Pattern.compile(decodeString('\u033d', 36, 442).intern()).matcher(section);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    static String decodeString(char mask, int length, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (keyChars[offset + index] ^ index * xorKey ^ mask);
        }
        return new String(chars);
    }
    static private char[] keyChars = Placeholders.chars(478);
    static private long xorKey = 44085759454771583L;

    interface ReportCallback {
        void onReport(AdReport report);
    }
}
