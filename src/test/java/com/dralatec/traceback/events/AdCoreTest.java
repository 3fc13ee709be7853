package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.Advertising.AdvertiserIdType;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.WebViewClientWrapper;
import com.dralatec.traceback.events.ConnectorState.ConnectorPhase;
import com.dralatec.traceback.events.ConnectorState.ConnectorResult;
import com.dralatec.traceback.testnet.TracebackTestnet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {

    private Application app;
    private ConnectorManager manager;
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<String> appCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TracebackTestnet.reset(ConnectorManager.decodeString('\u0000', 223, 5).intern());
        manager = new ConnectorManager(app, null, null, null, true);
        manager.getReporter().addExpander(new ConnectorEventExpander() {
            @Override
            public JSONObject getDataToExpand(String eventName, JSONObject data) {
                events.add(JsonUtils.copyJson(data));
                return null;
            }
        });
        manager.addAdListener(new AdListener() {
            @Override
            public void adDisplayed(String provider, AdType adType) {
                appCalls.add("displayed " + provider + " " + adType);
            }

            @Override
            public void adClosed(String provider, AdType adType) {
                appCalls.add("closed " + provider + " " + adType);
            }
        });
    }

    @After
    public void tearDown() {
        manager.agent.shutdown();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Loads the test connector the way the start does for a registry key, and waits for its checks
    private TracebackTestnet load() throws Exception {
        new ConnectorLoader(manager, TracebackTestnet.class.getName(), app, "Testnet",
                manager.connectorNames).run();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ConnectorState state = manager.getStateMap().get("Testnet");
                return state != null && (state.phase != null || state.result != null);
            }
        });
        final TracebackTestnet connector = TracebackTestnet.last;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connector.initializeLooper != null || manager.getStateMap().get("Testnet").result != null;
            }
        });
        return connector;
    }

    private static JSONObject ad(String hash, AdType type) throws Exception {
        JSONObject ad = new JSONObject();
        ad.put(LocalEventConsts.EVENT_KEY_AD_HASH, hash);
        ad.put(LocalEventConsts.EVENT_KEY_AD_TYPE, type.getValue());
        ad.put(LocalEventConsts.EVENT_KEY_INTEGRATION, "Testnet");
        return ad;
    }

    private void awaitEvents(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        });
    }

    @Test
    public void startRunsEveryRegistryKeyThroughTheLoaderToTheCallback() throws Exception {
        final boolean[] done = new boolean[1];
        manager.start(app, new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        assertTrue(done[0]);
        // no connector class stands under the hidden names: a key gets a state only when its ad SDK is present
        for (String key : manager.getStateMap().keySet()) {
            assertTrue(CheckRegistry.listKeys().contains(key));
            assertEquals(5, manager.getStateMap().get(key).code);
        }
    }

    @Test
    public void compatibleConnectorIsStartedOnTheConnectorThread() throws Exception {
        TracebackTestnet connector = load();
        ConnectorState state = manager.getStateMap().get("Testnet");
        assertEquals(ConnectorPhase.STARTING, state.phase);
        assertNull(state.result);
        assertSame(manager.agent.getConnectorHandler().getLooper(), connector.initializeLooper);
        assertTrue(manager.getConnectors().contains(connector));
        assertTrue(manager.getConfigMap().containsKey("Testnet"));
    }

    @Test
    public void sdkOutsideTheSupportedRangeIsNotStartedAndAlerts() throws Exception {
        TracebackTestnet.sdkVersion = "9";
        TracebackTestnet connector = load();
        assertEquals(ConnectorResult.SDK_MISMATCH, manager.getStateMap().get("Testnet").result);
        assertNull(connector.initializeLooper);
        assertFalse(manager.getConnectors().contains(connector));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failingInitializeIsRecordedAsSetupFailed() throws Exception {
        TracebackTestnet.failOnInitialize = true;
        load();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getStateMap().get("Testnet").result != null;
            }
        });
        assertEquals(ConnectorResult.SETUP_FAILED, manager.getStateMap().get("Testnet").result);
    }

    @Test
    public void displayClickAndCloseReachTheEngineAndTheAppListener() throws Exception {
        TracebackTestnet.AdListener listener = load().adListener;
        listener.sendEvent(LocalEventConsts.EVENT_START_DISPLAY_TIMER, new JSONObject());
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("a1", AdType.INTERSTITIAL));
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLICKED, ad("a1", AdType.INTERSTITIAL));
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLOSED, ad("a1", AdType.INTERSTITIAL));
        awaitEvents(3);

        assertEquals(3, events.size());
        assertEquals("a1", events.get(0).getString(EventKeys.ADID_PROP));
        assertTrue(events.get(1).has(EventKeys.DURATION_SEC_PROP));
        assertTrue(events.get(2).getLong(EventKeys.DURATION_SEC_PROP) >= 0);
        assertEquals("[displayed Testnet INTERSTITIAL, closed Testnet INTERSTITIAL]", appCalls.toString());
    }

    @Test
    public void impressionExtraSentFromAThreadWithoutLooperIsReported() throws Exception {
        final TracebackTestnet.AdListener listener = load().adListener;
        final Throwable[] failure = new Throwable[1];
        Thread sdkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.sendEvent(LocalEventConsts.EVENT_IMP_EXTRA, ad("x1", AdType.INTERSTITIAL));
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        sdkThread.start();
        sdkThread.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        awaitEvents(1);

        assertNull(failure[0]);
        assertEquals(1, events.size());
    }

    @Test
    public void repeatedBannerDisplayCountsOnlyOutsideTheDuplicateWindow() throws Exception {
        TracebackTestnet.AdListener listener = load().adListener;
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("b1", AdType.BANNER));
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("b1", AdType.BANNER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("b1", AdType.BANNER));
        // an interstitial that is still shown is not displayed again
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("i1", AdType.INTERSTITIAL));
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("i1", AdType.INTERSTITIAL));
        awaitEvents(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, events.size());
    }

    @Test
    public void secondClickOfTheSameTouchIsNotCountedAgain() throws Exception {
        TracebackTestnet.AdListener listener = load().adListener;
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("c1", AdType.INTERSTITIAL));
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLICKED, ad("c1", AdType.INTERSTITIAL));
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLICKED, ad("c1", AdType.INTERSTITIAL));
        awaitEvents(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
    }

    @Test
    public void closeOfAnExternalAdFindsItsTrackedShow() throws Exception {
        TracebackTestnet.AdListener listener = load().adListener;
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("e1", AdType.EXTERNAL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JSONObject close = ad("e1", AdType.EXTERNAL);
        close.put(EventKeys.SIMULATE_SHOW, true);
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLOSED, close);
        awaitEvents(2);
        shadowOf(Looper.getMainLooper()).idle();

        // display and close; no second display made up for a show that was tracked
        assertEquals(2, events.size());
        assertEquals("[displayed Testnet EXTERNAL, closed Testnet EXTERNAL]", appCalls.toString());
    }

    @Test
    public void advertiserOfAClickedAdIsRememberedUntilInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);

        TracebackTestnet.AdListener listener = load().adListener;
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("p1", AdType.INTERSTITIAL));
        JSONObject click = ad("p1", AdType.INTERSTITIAL);
        click.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, "com.example.advertised");
        click.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.PACKAGE_NAME.getValue());
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLICKED, click);
        listener.sendEvent(LocalEventConsts.EVENT_AD_DISPLAYED, ad("p2", AdType.INTERSTITIAL));
        click = ad("p2", AdType.INTERSTITIAL);
        click.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, "com.example.installed");
        click.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.PACKAGE_NAME.getValue());
        listener.sendEvent(LocalEventConsts.EVENT_AD_CLICKED, click);
        awaitEvents(4);

        assertTrue(events.get(1).optBoolean(EventKeys.ADVERTISING_ID_EXISTED));
        assertFalse(events.get(3).optBoolean(EventKeys.ADVERTISING_ID_EXISTED));
        TracebackCache cache = new TracebackCache(app);
        assertNotNull(cache.jsonStore.getNonEncryptedValue(TracebackCache.prefixKey("com.example.advertised")));
        assertNull(cache.jsonStore.getNonEncryptedValue(TracebackCache.prefixKey("com.example.installed")));

        // the advertised app is installed; back in the foreground after the next start, it is reported once
        PackageInfo advertised = new PackageInfo();
        advertised.packageName = "com.example.advertised";
        shadowOf(app.getPackageManager()).installPackage(advertised);
        manager.agent.shutdown();
        StartTest.resetSingletons();
        events.clear();
        setUp();
        ActivityTracker.getInstance().attachApplication(app, null);
        Robolectric.buildActivity(Activity.class).setup();
        awaitEvents(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals("com.example.advertised", events.get(0).getString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID));
        assertNull(cache.jsonStore.getNonEncryptedValue(TracebackCache.prefixKey("com.example.advertised")));
    }

    @Test
    public void configReachesConnectorsAndShutdownStopsThemAll() throws Exception {
        final TracebackTestnet connector = load();
        SessionId session = new SessionId();
        manager.setConfig(session);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !connector.configs.isEmpty();
            }
        });
        assertSame(session, connector.configs.get(0));

        manager.shutdown();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connector.shutdowns > 0;
            }
        });
        assertEquals(1, connector.shutdowns);
        manager.setConfig(session);
        manager.releaseStates();
    }

    @Test
    public void readyCallbackHandsTheConfigToTheConnectorsAgain() throws Exception {
        final TracebackTestnet connector = load();
        manager.config = new SyncManager(app, null, null, null, false);
        new ReadyCallback(new StartTask(manager, app, null)).onReady(manager.config);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !connector.configs.isEmpty();
            }
        });
        assertEquals(1, connector.configs.size());
        assertNull(manager.getStateMap().get("Testnet").connector);
    }

    @Test
    public void activityEventsReachTheIntegrationOnTheConnectorThread() throws Exception {
        TracebackTestnet connector = load();
        final Object[] received = new Object[3];
        connector.adListener.registerForEvent(LocalEventConsts.EVENT_ACTIVITY_CREATED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                received[0] = getParam(0, args);
                received[1] = getParam(1, args);
                received[2] = Looper.myLooper();
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bundle bundle = new Bundle();
        connector.adListener.onActivityCreated(activity, bundle);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received[2] != null;
            }
        });
        assertSame(activity, received[0]);
        assertSame(bundle, received[1]);
        assertSame(manager.agent.getConnectorHandler().getLooper(), received[2]);
    }

    public static final class AdActivity extends Activity {
        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            webView = new WebView(this);
            setContentView(webView);
        }
    }

    @Test
    public void adActivityIsDetectedAndItsWebViewFollowed() throws Exception {
        TracebackTestnet connector = load();
        ActivityTracker.getInstance().attachApplication(app, null);
        final List<String> seen = new ArrayList<String>();
        final Object[] clickData = new Object[1];
        JSONObject session = new JSONObject().put("activity", AdActivity.class.getName());
        connector.adListener.setupActivityAdHandler(session, new com.dralatec.traceback.ActivityAdListener() {
            @Override
            public void onAdDisplayed(JSONObject event, Object root, Object activity) {
                seen.add("displayed " + (root instanceof WebView) + " " + (activity instanceof AdActivity));
            }

            @Override
            public void onAdClicked(JSONObject event, Object root, Object data, Object activity) {
                clickData[0] = data;
                seen.add("clicked");
            }

            @Override
            public void onAdClosed(JSONObject event, Object root, Object activity) {
                seen.add("closed");
            }
        });

        final List<String> appLoads = new ArrayList<String>();
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class).create();
        WebView webView = controller.get().webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                appLoads.add(url);
                return false;
            }
        });
        controller.start().resume();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !seen.isEmpty();
            }
        });

        WebViewClient client = webView.getWebViewClient();
        assertTrue(client instanceof ChainedWebViewClient);
        client.shouldOverrideUrlLoading(webView, "https://example.com/landing");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.size() >= 2;
            }
        });
        controller.pause().stop().destroy();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.size() >= 3;
            }
        });

        assertEquals("[displayed true true, clicked, closed]", seen.toString());
        assertTrue(clickData[0] instanceof WebViewClientWrapper);
        assertEquals("[https://example.com/landing]", appLoads.toString());
    }

    @Test
    public void pageIsReportedLoadedWhenItFinishesNotWhenItStarts() {
        WebView webView = new WebView(app);
        final List<String> loads = new ArrayList<String>();
        WebViewTracker.getInstance(webView, "tb-test:", false).addListener(new PageEventListener() {
            @Override
            public void onPageLoaded(WebView view) {
                loads.add(view.getUrl());
            }

            @Override
            public void onSchemeCall(WebView view, String scheme, String call) {
            }

            @Override
            public void onUrlChanged(WebView view, String url, boolean isRedirect) {
            }

            @Override
            public void onJsMessage(WebView view, String message) {
            }
        });
        webView.getWebViewClient().onPageStarted(webView, "https://example.com/page", null);
        assertEquals(0, loads.size());
        webView.getWebViewClient().onPageFinished(webView, "https://example.com/page");
        assertEquals(1, loads.size());
    }

    @Test
    public void releaseStopsFollowingEveryTrackedWebView() {
        final List<String> clicks = new ArrayList<String>();
        AdWebViewTracker<Object> tracker = new AdWebViewTracker<Object>() {
            @Override
            Object createAdData(WebView view) {
                return view;
            }

            @Override
            protected String encodeAdData(Object ad) {
                return "ad";
            }
        };
        tracker.setListener(new com.dralatec.traceback.ActivityAdListener() {
            @Override
            public void onAdClicked(JSONObject event, Object root, Object data, Object ad) {
                clicks.add("clicked");
            }
        });
        tracker.init(null, null, new ArrayList<String>(), false, false, true);
        WebView first = new WebView(app);
        WebView second = new WebView(app);
        tracker.trackAll(Arrays.asList(first, second));
        second.getWebViewClient().shouldOverrideUrlLoading(second, "https://example.com/before");
        assertEquals(1, clicks.size());

        tracker.release();
        first.getWebViewClient().shouldOverrideUrlLoading(first, "https://example.com/after");
        second.getWebViewClient().shouldOverrideUrlLoading(second, "https://example.com/after");
        assertEquals(1, clicks.size());
    }

    static final class Holder {
        private List<Object> values = Arrays.<Object>asList("first", 2, "third");
    }

    @Test
    public void stringsOfAMixedListAreCollectedAndTheOtherValuesLeft() {
        assertEquals(Arrays.asList("first", "third"),
                new ObjectFieldFinder().findStringValues(new Holder(), new ArrayList<String>(), 1));
    }
}
