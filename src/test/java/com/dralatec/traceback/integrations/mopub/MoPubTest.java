/*
 * Runs MoPub ads on Robolectric against TracebackMoPub and checks what reaches the engine and the
 * app. Setup first resets the SDK's static native view registry, then creates a ConnectorManager.
 * It registers an AdListener that records "displayed"/"closed" lines with provider and ad type,
 * and an expander that stores each event's data. Only then is the connector started through the
 * harness. Tests drive each listener either with the harness `fire` or through SDK paths such as
 * touches, local broadcasts, impression notices and activity launches. They then count engine
 * events by the ad unit ID or class name the event text contains.
 */
package com.dralatec.traceback.integrations.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dralatec.traceback.integrations.ConnectorHarness.count;
import static com.dralatec.traceback.integrations.ConnectorHarness.fire;
import static com.dralatec.traceback.integrations.ConnectorHarness.listener;
import static com.dralatec.traceback.integrations.ConnectorHarness.listenerKinds;
import static com.dralatec.traceback.integrations.ConnectorHarness.read;
import static com.dralatec.traceback.integrations.ConnectorHarness.settle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.events.ActivityTracker;
import com.dralatec.traceback.events.ConnectorManager;
import com.dralatec.traceback.integrations.ConnectorHarness;
import com.mopub.common.AdReport;
import com.mopub.mobileads.BaseInterstitialActivity;
import com.mopub.mobileads.EventForwardingBroadcastReceiver;
import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.ResponseBodyInterstitial;
import com.mopub.mobileads.RewardedMraidActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ClickInterface;
import com.mopub.nativeads.ImpressionInterface;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.TBNativeAdViewHelper;
import com.mopub.network.AdResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays MoPub ads through the SDK stand-in, with TracebackMoPub loaded and started by the SDK's own connector chain.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubTest {
    /**
     * Event data captured by the expander; `count` matches these by the text they contain, such as
     * an ad unit ID.
     */
    private final List<JSONObject> engineEvents = new ArrayList<>();
    private final List<String> appCallbacks = new ArrayList<>();
    private Activity host;
    private ConnectorManager manager;
    private TracebackMoPub connector;

    @Before
    public void startConnector() throws Exception {
        // The host activity supplies the context for the manager, the connector, views, intents
        // and LocalBroadcastManager.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's native view registry is static: each test starts from an unpatched one
        Field registry = staticMapField();
        registry.set(null, new WeakHashMap<>());
        manager = new ConnectorManager(host.getApplicationContext(), null, null, null, true);
        manager.addAdListener(new AdListener() {
            @Override
            public void adDisplayed(String provider, Advertising.AdType adType) {
                // The provider is part of each line, so the assertions build the expected text
                // from `connector.getConnectorName()`.
                appCallbacks.add("displayed " + provider + " " + adType);
            }

            @Override
            public void adClosed(String provider, Advertising.AdType adType) {
                appCallbacks.add("closed " + provider + " " + adType);
            }
        });
        // The expander serves only to observe the data of each engine event; it returns null for
        // every event.
        manager.getReporter().addExpander(new ConnectorEventExpander() {
            @Override
            public JSONObject getDataToExpand(String type, JSONObject data) {
                synchronized (engineEvents) {
                    engineEvents.add(data);
                }
                return null;
            }
        });
        // Started after both listeners are registered, so nothing the connector reports is missed.
        connector = (TracebackMoPub) ConnectorHarness.startConnector(manager, TracebackMoPub.class, "MoPub", host.getApplicationContext());
    }

    @After
    public void stopAgent() throws Exception {
        ((IAgent) read(manager, "agent")).shutdown();
    }

    // MP9: the SDK class probe decides which listeners initialize() creates (all classes are present here)
    @Test
    public void initializeCreatesAListenerForEachMoPubAdKind() throws Exception {
        // The harness reports the class of each listener the connector holds; the test checks for
        // six kinds.
        List<Class<?>> kinds = listenerKinds(connector);
        assertTrue(kinds.contains(MoPubIntegration.class));
        assertTrue(kinds.contains(MoPubAdIntegration.class));
        assertTrue(kinds.contains(MopubVideoIntegration.class));
        assertTrue(kinds.contains(NativeAdClickIntegration.class));
        assertTrue(kinds.contains(NativeAdHelperIntegration.class));
        assertTrue(kinds.contains(MoPubBrowserListener.class));
    }

    // MP1: a banner is shown, then tapped
    @Test
    public void bannerDisplayAndClickReachTheEngine() throws Exception {
        // The banner's report carries "banner-unit", which is what the counts below look for.
        HtmlBannerWebView banner = new HtmlBannerWebView(host, report("banner-unit"));
        MoPubIntegration integration = listener(connector, MoPubIntegration.class);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), banner, host);
        assertEquals(1, count(engineEvents, "banner-unit"));

        // The tap must come before the click event; the next tests show that an untapped banner
        // sends no click.
        tap(banner);
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject(), banner, null, host);
        assertEquals(2, count(engineEvents, "banner-unit"));
    }

    // MP1: a web view that is no MoPub banner has no response; the display is dropped without an exception
    @Test
    public void bannerWithUnknownResponseSendsNothing() throws Exception {
        ShadowLog.clear();
        MoPubIntegration integration = listener(connector, MoPubIntegration.class);
        // A plain WebView, not a MoPub banner, so the listener finds no response for it.
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(host), host);
        assertEquals(0, engineEvents.size());
        // The log was cleared first, so only a throwable logged during this fire counts.
        assertFalse(exceptionLogged());
    }

    // MP1: a tapped banner whose report holds no response: the click is dropped without an exception
    @Test
    public void bannerClickWithUnknownResponseSendsNothing() throws Exception {
        // The report is built with a null response; the tap still happens, so only the missing
        // response can block the click.
        HtmlBannerWebView banner = new HtmlBannerWebView(host, new AdReport(null));
        tap(banner);
        // Cleared after the tap, so only logs from the click handling are checked.
        ShadowLog.clear();
        MoPubIntegration integration = listener(connector, MoPubIntegration.class);
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject(), banner, null, host);
        assertEquals(0, engineEvents.size());
        assertFalse(exceptionLogged());
    }

    // MP1: an untapped banner reports no click
    @Test
    public void bannerClickWithoutTapIsIgnored() throws Exception {
        HtmlBannerWebView banner = new HtmlBannerWebView(host, report("banner-unit"));
        MoPubIntegration integration = listener(connector, MoPubIntegration.class);
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject(), banner, null, host);
        assertEquals(0, count(engineEvents, "banner-unit"));
    }

    // MP2: an HTML interstitial is shown, tapped and closed; the app hears of the display and the close
    @Test
    public void interstitialDisplayClickAndClose() throws Exception {
        MoPubActivity activity = launch(MoPubActivity.class, "interstitial-unit");
        MoPubAdIntegration integration = listener(connector, MoPubAdIntegration.class);
        // The web view is created with null as its second argument, so the "interstitial-unit"
        // that appears in the events can only come from the activity's launch intent.
        com.mopub.mobileads.BaseHtmlWebView webView = new com.mopub.mobileads.BaseHtmlWebView(activity, null);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), webView, activity);
        // Counts go 1, 2, 3 across display, click and close, one engine event per step for this
        // unit.
        assertEquals(1, count(engineEvents, "interstitial-unit"));

        tap(webView);
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject(), webView, null, activity);
        assertEquals(2, count(engineEvents, "interstitial-unit"));

        fire(manager, integration, integration.EVENT_INTG_AD_CLOSED, new JSONObject(), webView, activity);
        assertEquals(3, count(engineEvents, "interstitial-unit"));
        assertTrue(appCallbacks.contains("displayed " + connector.getConnectorName() + " INTERSTITIAL"));
        assertTrue(appCallbacks.contains("closed " + connector.getConnectorName() + " INTERSTITIAL"));
    }

    // MP3: a rewarded MRAID ad is shown and its completion broadcast reports the completed video
    @Test
    public void rewardedDisplayAndCompletion() throws Exception {
        // Attaching the tracker lets the two activity launches below produce engine events of
        // their own.
        ActivityTracker.getInstance().attachApplication(host.getApplication(), null);
        RewardedMraidActivity activity = launch(RewardedMraidActivity.class, "rewarded-unit");
        launch(MraidActivity.class, "interstitial-unit");
        settle(manager);
        // each activity is taken by the handler of its own class, the rewarded one not again as an MraidActivity
        assertEquals(1, count(engineEvents, RewardedMraidActivity.class.getName()));
        assertEquals(1, count(engineEvents, MraidActivity.class.getName()));
        MopubVideoIntegration integration = listener(connector, MopubVideoIntegration.class);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(activity), activity);
        assertTrue(appCallbacks.contains("displayed " + connector.getConnectorName() + " REWARDED_VIDEO"));
        // Baseline taken after the launch and display events, so the broadcast below must add
        // exactly one event.
        int displayed = count(engineEvents, "rewarded-unit");

        // Sends the action that the integration's own RewardedBroadcastReceiver filters on, then
        // waits for the manager.
        broadcast(integration, RewardedBroadcastReceiver.class);
        assertEquals(displayed + 1, count(engineEvents, "rewarded-unit"));
    }

    // MP4 + MP5: a VAST interstitial finds its report through the local receivers, then the click broadcast
    @Test
    public void vastInterstitialDisplayAndClickBroadcast() throws Exception {
        // The same config goes into the forwarding receiver's interstitial and into the player
        // activity's intent, so the two can be matched.
        VastVideoConfig config = new VastVideoConfig("creative", "https://click.example/vast", "media", false);
        EventForwardingBroadcastReceiver forwarding = new EventForwardingBroadcastReceiver(
                new ResponseBodyInterstitial(report("vast-unit"), config));
        // Registered locally, so the integration can reach the report through the local receivers,
        // as the test description says.
        LocalBroadcastManager.getInstance(host).registerReceiver(forwarding, new IntentFilter("forwarding"));
        Intent intent = new Intent(host, MraidVideoPlayerActivity.class).putExtra("config", config);
        MraidVideoPlayerActivity activity = Robolectric.buildActivity(MraidVideoPlayerActivity.class, intent).setup().get();
        MoPubAdIntegration integration = listener(connector, MoPubAdIntegration.class);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(activity), activity);
        assertTrue(appCallbacks.contains("displayed " + connector.getConnectorName() + " INTERSTITIAL"));
        // Baseline taken after the display, so the click broadcast must add exactly one event.
        int before = engineEvents.size();

        broadcast(integration, ClickEventHandler.class);
        assertEquals(before + 1, engineEvents.size());
    }

    // MP6: a native ad's view passes the filter, its listener is wrapped, impression and click reach the engine
    @Test
    public void nativeImpressionAndClick() throws Exception {
        TestNativeAd ad = new TestNativeAd();
        ad.addImpressionTracker("https://imp.example/native?id=1");
        // Wrapping the ad in a NativeAd ties it to "native-unit", the ID counted below.
        new NativeAd("native-unit", new MoPubStaticNativeAdRenderer(), ad);
        FrameLayout view = new FrameLayout(host);
        // The click handler is set on the view before the display event, so the listener can wrap
        // that view's listener.
        new NativeClickHandler().setOnClickListener(view, ad);
        NativeAdClickIntegration integration = listener(connector, NativeAdClickIntegration.class);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), view, host);

        // The impression is notified directly and not waited for; `settle` lets the engine event
        // arrive before counting.
        ad.notifyAdImpressed();
        settle(manager);
        assertEquals(1, count(engineEvents, "native-unit"));
        // `performClick` goes through the wrapped listener, which must add the second
        // "native-unit" event.
        view.performClick();
        settle(manager);
        assertEquals(2, count(engineEvents, "native-unit"));
    }

    // MP7: the patched view registry wraps the listener of each ad the app prepares
    @Test
    public void nativeRegistryPatchWrapsPreparedAds() throws Exception {
        TestNativeAd ad = new TestNativeAd();
        ad.addImpressionTracker("https://imp.example/native?id=2");
        // `prepare` goes through the view registry that setup reset, and the test expects that
        // path to wrap this ad's listener.
        new NativeAd("registry-unit", new MoPubStaticNativeAdRenderer(), ad).prepare(new View(host));
        settle(manager);
        ad.notifyAdImpressed();
        settle(manager);
        assertEquals(1, count(engineEvents, "registry-unit"));
    }

    // MP8: the in-app browser's display, click and close
    @Test
    public void browserEvents() throws Exception {
        MoPubBrowserListener integration = listener(connector, MoPubBrowserListener.class);
        Activity browser = Robolectric.buildActivity(com.mopub.common.MoPubBrowser.class).setup().get();
        WebView webView = new WebView(browser);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject(), webView, browser);
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject(), webView, null, browser);
        fire(manager, integration, integration.EVENT_INTG_AD_CLOSED, new JSONObject(), webView, browser);
        // Display, click and close must each give exactly one engine event, three in all.
        assertEquals(3, engineEvents.size());
    }

    static class TestNativeAd extends BaseNativeAd implements ClickInterface, ImpressionInterface {
        @Override
        public int getImpressionMinTimeViewed() {
            // A fixed minimum viewing time of 1000 ms; the tests notify impressions directly.
            return 1000;
        }
    }

    private static AdReport report(String adUnitId) {
        // Only the ad unit ID differs between reports, and tests count engine events by that ID.
        return new AdReport(new AdResponse(adUnitId, "html", "", "creative-1",
                "https://click.example/c?r=1", "https://imp.example/i", "<html></html>"));
    }

    private <T extends Activity> T launch(Class<T> type, String adUnitId) {
        // The report goes under the key the interstitial activities read it from.
        Intent intent = new Intent(host, type).putExtra(BaseInterstitialActivity.EXTRA_AD_REPORT, report(adUnitId));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // Whether a handler threw since the log was cleared (the handler's runnable logs what it catches)
    private static boolean exceptionLogged() {
        // Any log item with a throwable counts, whatever its tag or level.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable != null) {
                return true;
            }
        }
        return false;
    }

    // Sends the broadcast that the integration's receiver of this kind listens to
    private void broadcast(MopubAdAdapter integration, Class<? extends BroadcastReceiver> type) throws Exception {
        HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers = integration.getLocalReceiverMap();
        String action = null;
        for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : receivers.entrySet()) {
            if (type.isInstance(entry.getKey())) {
                // Takes the first action of the receiver's first filter; if several receivers
                // match, the last one seen wins.
                action = entry.getValue().get(0).getAction(0);
            }
        }
        assertNotNull(action);
        // The intent carries only the action, and `settle` waits until the manager has handled it.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent(action));
        settle(manager);
    }

    private static Field staticMapField() {
        // Scans the declared fields of the class this call returns for the first field of type
        // WeakHashMap.
        for (Field field : TBNativeAdViewHelper.ॱ().getDeclaredFields()) {
            if (field.getType() == WeakHashMap.class) {
                field.setAccessible(true);
                return field;
            }
        }
        // Fails setup when no WeakHashMap field exists, so no test runs against a registry it
        // could not reset.
        throw new AssertionError();
    }
}
