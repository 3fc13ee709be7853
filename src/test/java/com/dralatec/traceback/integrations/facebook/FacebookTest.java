/*
 * Runs a full SDK start through ExampleActivity, then has the harness load and start
 * TracebackFacebook under the "Facebook" key on the started manager's connector manager. The tests
 * drive Facebook ad objects and the integration's registered local events, covering interstitials,
 * the full-screen impression extra, the in-ad browser, banners and native ads. Three records are
 * checked: the raw data objects from an expander on the connector's own ad event sender, app
 * callbacks that carry both provider and ad type, and the calls that reach the app's Facebook
 * listeners. Engine events are counted by placement id, and the counts are read only after settle,
 * because sending runs on the connector thread.
 */
package com.dralatec.traceback.integrations.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.dralatec.traceback.integrations.ConnectorHarness.call;
import static com.dralatec.traceback.integrations.ConnectorHarness.count;
import static com.dralatec.traceback.integrations.ConnectorHarness.fire;
import static com.dralatec.traceback.integrations.ConnectorHarness.listener;
import static com.dralatec.traceback.integrations.ConnectorHarness.listenerKinds;
import static com.dralatec.traceback.integrations.ConnectorHarness.read;
import static com.dralatec.traceback.integrations.ConnectorHarness.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.example.ExampleActivity;
import com.dralatec.traceback.events.TracebackManager;
import com.dralatec.traceback.events.StartTest;
import com.dralatec.traceback.integrations.ConnectorHarness;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Plays Facebook ads through the SDK stand-in, with TracebackFacebook loaded and started by the SDK's own connector
 * chain. The core's ad hooks name the integration's local events by hidden strings, so the tests call the local
 * event that the integration registered; intent extras and URLs that the code matches against hidden strings are
 * built from the same decoder calls.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The data objects as sent; count matches a placement id against their text, so each ad's
     * events are told apart by their placement id.
     */
    private final List<JSONObject> engineEvents = new ArrayList<>();
    private final List<String> appCallbacks = new ArrayList<>();
    /**
     * The app listener's calls in order, compared as a whole through toString.
     */
    private final List<String> sdkCallbacks = new ArrayList<>();
    private Activity host;
    /**
     * Typed as Object because it is read by reflection and only handed back to the harness.
     */
    private Object manager;
    private TracebackFacebook connector;

    @Before
    public void startConnector() throws Exception {
        // This class has no shared setUp that clears the singletons, so it clears them here before
        // a new start.
        StartTest.resetSingletons();
        // frames would follow each other at once under Robolectric: the SDK follows every frame
        ShadowChoreographer.setPaused(true);
        // ExampleActivity's onCreate calls initialize with its app key, so building it runs the
        // SDK's real start.
        host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The connector manager field is read only after the start has finished, when the manager
        // holds it.
        StartTest.awaitStart(TracebackManager.getInstance());
        // Set through the public API, so the app callbacks pass through the SDK's own dispatch and
        // carry the provider name "Facebook".
        DralatecTraceback.getInstance().setAdListener(new AdListener() {
            @Override
            public void adDisplayed(String provider, Advertising.AdType adType) {
                appCallbacks.add("displayed " + provider + " " + adType);
            }

            @Override
            public void adClosed(String provider, Advertising.AdType adType) {
                appCallbacks.add("closed " + provider + " " + adType);
            }
        });
        manager = read(TracebackManager.getInstance(), "connectorManager");
        connector = (TracebackFacebook) ConnectorHarness.startConnector(manager, TracebackFacebook.class, "Facebook",
                host.getApplicationContext());
        // Added on the connector's agent sender, so it sees exactly what this connector sends.
        connector.getAgent().getAdEventSender().addExpander(new ConnectorEventExpander() {
            @Override
            public JSONObject getDataToExpand(String type, JSONObject data) {
                synchronized (engineEvents) {
                    engineEvents.add(data);
                }
                return null;
            }
        });
    }

    // FB8: with NativeAdListener present, initialize() starts the NativeAdBase variant, which replaces the registry
    @Test
    public void initializeStartsEachListenerAndTheNativeVariantThatTheSdkHas() throws Exception {
        // The classes of the objects in the connector's adListeners list, as its initialize()
        // added them.
        List<Class<?>> kinds = listenerKinds(connector);
        assertTrue(kinds.contains(FacebookAdTracker.class));
        assertTrue(kinds.contains(FacebookAdIntegration.class));
        assertTrue(kinds.contains(NativeAdBaseIntegration.class));
        // The plain native variant is left out because the NativeAdBase variant was started in its
        // place.
        assertTrue(!kinds.contains(NativeAdIntegration.class));
        // The static registry field of NativeAdBase's nested ViewRegistration class.
        Field registry = Class.forName("com.facebook.ads.NativeAdBase$ViewRegistration").getDeclaredField("registry");
        registry.setAccessible(true);
        // The connector has swapped in its own WeakMapProxy, so ads registered later pass through
        // it.
        assertTrue(registry.get(null) instanceof WeakMapProxy);
    }

    // FB1, FB3, FB4: an interstitial is shown, clicked through the SDK listener, dismissed and closed
    @Test
    public void interstitialShownClickedAndClosedReachTheEngineAndTheApp() throws Exception {
        // The placement id "fb-inter" appears in every event this ad sends, and count matches on
        // it.
        InterstitialAd ad = new InterstitialAd(host, "fb-inter");
        InterstitialAdListener appListener = interstitialListener();
        ad.setAdListener(appListener);
        // Opens the SDK's full-screen activity with the kind extra built from the tracker's own
        // decoder.
        Activity activity = launch(ad, FacebookAdTracker.decode('\ua4c3', 202, 6));
        FacebookAdTracker tracker = listener(connector, FacebookAdTracker.class);

        // The ad hash "h1" is given again in the closing event below.
        fire(manager, tracker, tracker.EVENT_INTG_AD_DISPLAYED, new JSONObject().put(tracker.EVENT_KEY_AD_HASH, "h1"),
                new WebView(host), activity);
        // The display gives one event and also wraps the app's listener in the tracker's wrapper.
        assertEquals(1, count(engineEvents, "fb-inter"));
        assertTrue(appCallbacks.contains("displayed Facebook INTERSTITIAL"));
        assertTrue(ad.getAdListener() instanceof FacebookAdTracker.InterstitialListenerWrapper);

        // The first SDK click is reported, bringing the count to 2.
        ad.getAdListener().onAdClicked(ad);
        settle(manager);
        assertEquals(2, count(engineEvents, "fb-inter"));
        // A second click adds no event, so the count stays at 2, yet the app listener still
        // records both clicks.
        ad.getAdListener().onAdClicked(ad);
        settle(manager);
        assertEquals(2, count(engineEvents, "fb-inter"));

        // After the dismissal and the closed event, there are 3 events and the app's own listener
        // is put back in place of the wrapper.
        ad.getAdListener().onInterstitialDismissed(ad);
        fire(manager, tracker, tracker.EVENT_INTG_AD_CLOSED, new JSONObject().put(tracker.EVENT_KEY_AD_HASH, "h1"),
                new WebView(host), activity);
        assertEquals(3, count(engineEvents, "fb-inter"));
        assertTrue(appCallbacks.contains("closed Facebook INTERSTITIAL"));
        assertSame(appListener, ad.getAdListener());
        // Every SDK callback reached the app listener, in the order the ad produced them.
        assertEquals("[clicked, clicked, dismissed]", sdkCallbacks.toString());
    }

    // FB2: the impression extra of a full-screen ad is sent once, and only with a URL in it
    @Test
    public void impressionExtraIsSentOnceWithADestination() throws Exception {
        // Launched with a different kind extra, so the activity counts as a full-screen ad that
        // can carry an impression extra.
        Activity activity = launch(new InterstitialAd(host, "fb-inter"), FacebookAdTracker.decode('\uf549', 174, 7));
        FacebookAdTracker tracker = listener(connector, FacebookAdTracker.class);
        fire(manager, tracker, tracker.EVENT_INTG_AD_DISPLAYED, new JSONObject().put(tracker.EVENT_KEY_AD_HASH, "h2"),
                new WebView(host), activity);
        assertEquals(1, count(engineEvents, "fb-inter"));

        // An extra with no destination URL sends nothing, and the count stays at 1.
        fire(manager, tracker, tracker.EVENT_INTG_AD_DISPLAYED_EXTRA, new JSONObject(), new WebView(host), activity);
        assertEquals(1, count(engineEvents, "fb-inter"));
        // Two extras with a URL, but only the first is sent, so the total is 2.
        for (int i = 0; i < 2; i++) {
            fire(manager, tracker, tracker.EVENT_INTG_AD_DISPLAYED_EXTRA,
                    new JSONObject().put(tracker.EVENT_KEY_DESTINATION_URL, "https://advertiser.example/app"),
                    new WebView(host), activity);
        }
        assertEquals(2, count(engineEvents, "fb-inter"));
    }

    // FB4: the SDK's in-ad browser is reported as displayed and closed; an activity of another kind is not
    @Test
    public void inAdBrowserIsReportedAndOtherActivitiesAreNot() throws Exception {
        FacebookAdTracker tracker = listener(connector, FacebookAdTracker.class);
        // An activity of kind "other" gives no event, even when the displayed event is fired for
        // it.
        Activity other = launch(new InterstitialAd(host, "fb-inter"), "other");
        fire(manager, tracker, tracker.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(host), other);
        assertEquals(0, count(engineEvents, "fb-inter"));

        // The browser kind, again from the tracker's decoder.
        Activity browser = launch(new InterstitialAd(host, "fb-inter"), FacebookAdTracker.decode('\0', 315, 7));
        fire(manager, tracker, tracker.EVENT_INTG_AD_DISPLAYED, new JSONObject(), new WebView(host), browser);
        fire(manager, tracker, tracker.EVENT_INTG_AD_CLOSED, new JSONObject(), new WebView(host), browser);
        // The two events are the browser's displayed and closed; the other activity sent none.
        assertEquals(2, engineEvents.size());
    }

    // FB6: a banner is shown, then clicked in the SDK; the app's listener still gets its callbacks
    @Test
    public void bannerShownAndClickedReachTheEngineAndTheApp() throws Exception {
        // Only the WebView is passed with the events, and it sits inside the AdView, so the
        // integration has to reach the AdView and its placement from the child view.
        AdView adView = new AdView(host, "fb-banner");
        WebView webView = new WebView(host);
        adView.addView(webView);
        // The interstitial listener is reused as the banner's app listener and records into the
        // same sdkCallbacks.
        adView.setAdListener(interstitialListener());
        FacebookAdIntegration integration = listener(connector, FacebookAdIntegration.class);

        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject().put(integration.EVENT_KEY_AD_HASH, "b1"),
                webView);
        assertEquals(1, count(engineEvents, "fb-banner"));
        assertTrue(appCallbacks.contains("displayed Facebook BANNER"));
        // After the display, the AdView's listener is the integration's forwarder.
        assertTrue(adView.getAdListener() instanceof FacebookAdIntegration.ForwardingAdListener);

        // The SDK click is reported, bringing the count to 2, and it still reaches the app
        // listener.
        adView.getAdListener().onAdClicked(adView);
        settle(manager);
        assertEquals(2, count(engineEvents, "fb-banner"));
        assertEquals("[clicked]", sdkCallbacks.toString());
    }

    // FB6: the SDK click is not reported when the JS click was, nor when it went to the ad network's own URL
    @Test
    public void bannerSdkClickIsSkippedAfterAJsClickOrOnTheNetworksUrl() throws Exception {
        FacebookAdIntegration integration = listener(connector, FacebookAdIntegration.class);
        AdView tracked = new AdView(host, "fb-banner");
        WebView trackedView = new WebView(host);
        tracked.addView(trackedView);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject().put(integration.EVENT_KEY_AD_HASH, "b2"),
                trackedView);
        // A JS click on a URL that starts with the integration's decoded prefix plus "advertiser"
        // is reported, bringing the count to 2; the arguments are the view, null and the host.
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject().put(integration.EVENT_KEY_CLICK_URL,
                prefix((char) 0, 12, 68) + "advertiser"), trackedView, null, host);
        assertEquals(2, count(engineEvents, "fb-banner"));
        // The SDK click that follows the JS click adds no event.
        tracked.getAdListener().onAdClicked(tracked);
        settle(manager);
        assertEquals(2, count(engineEvents, "fb-banner"));

        AdView network = new AdView(host, "fb-network");
        WebView networkView = new WebView(host);
        network.addView(networkView);
        fire(manager, integration, integration.EVENT_INTG_AD_DISPLAYED, new JSONObject().put(integration.EVENT_KEY_AD_HASH, "b3"),
                networkView);
        // A JS click on the ad network's own URL is not reported, and neither is the SDK click
        // after it, so only the display counts and the total is 1.
        fire(manager, integration, integration.EVENT_INTG_AD_CLICKED, new JSONObject().put(integration.EVENT_KEY_CLICK_URL,
                prefix('\u5da7', 58, 101) + "page"), networkView, null, host);
        network.getAdListener().onAdClicked(network);
        settle(manager);
        assertEquals(1, count(engineEvents, "fb-network"));
    }

    // FB7: an ad put into the SDK's registry gets its listener wrapped; impression and click reach the engine
    @Test
    public void nativeImpressionAndClickReachTheEngineAndTheApp() throws Exception {
        // registerView puts the ad into the registry, which the connector has replaced, and that
        // is where the app listener gets wrapped.
        NativeAd ad = new NativeAd(host, "fb-native");
        ad.setAdListener(nativeListener());
        ad.registerView(new View(host));
        settle(manager);
        assertTrue(ad.getAdListener() instanceof NativeAdBaseIntegration.NativeAdListenerWrapper);

        // The impression gives the first event and the app callback "displayed Facebook NATIVE".
        ad.getAdListener().onLoggingImpression(ad);
        settle(manager);
        assertEquals(1, count(engineEvents, "fb-native"));
        assertTrue(appCallbacks.contains("displayed Facebook NATIVE"));
        // The click brings the count to 2; onMediaDownloaded is passed on to the app listener
        // without adding an event.
        ad.getAdListener().onAdClicked(ad);
        ad.getAdListener().onMediaDownloaded(ad);
        settle(manager);
        assertEquals(2, count(engineEvents, "fb-native"));
        assertEquals("[impression, clicked, media]", sdkCallbacks.toString());
    }

    /**
     * show() starts an activity; the test takes that started intent, adds the kind and placement
     * id under keys from the tracker's decoder, and only creates the activity.
     */
    private Activity launch(InterstitialAd ad, String kind) {
        ad.show();
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity()
                .putExtra(FacebookAdTracker.decode('\ube1e', 322, 8), kind)
                .putExtra(FacebookAdTracker.decode('\ub891', 1322, 11), ad.getPlacementId());
        return Robolectric.buildActivity(AudienceNetworkActivity.class, intent).create().get();
    }

    private InterstitialAdListener interstitialListener() {
        return new InterstitialAdListener() {
            public void onError(Ad ad, AdError adError) { sdkCallbacks.add("error"); }
            public void onAdLoaded(Ad ad) { sdkCallbacks.add("loaded"); }
            public void onAdClicked(Ad ad) { sdkCallbacks.add("clicked"); }
            public void onLoggingImpression(Ad ad) { sdkCallbacks.add("impression"); }
            public void onInterstitialDisplayed(Ad ad) { sdkCallbacks.add("displayed"); }
            public void onInterstitialDismissed(Ad ad) { sdkCallbacks.add("dismissed"); }
        };
    }

    private NativeAdListener nativeListener() {
        return new NativeAdListener() {
            public void onError(Ad ad, AdError adError) { sdkCallbacks.add("error"); }
            public void onAdLoaded(Ad ad) { sdkCallbacks.add("loaded"); }
            public void onAdClicked(Ad ad) { sdkCallbacks.add("clicked"); }
            public void onLoggingImpression(Ad ad) { sdkCallbacks.add("impression"); }
            public void onMediaDownloaded(Ad ad) { sdkCallbacks.add("media"); }
        };
    }

    // A URL prefix that the integration matches, from the same decoder call as the integration's
    private static String prefix(char seed, int length, int offset) throws Exception {
        // Calls the private static decodeString(char, int, int) of AdEventTracker by reflection,
        // so the URL prefix matches the one the integration decodes.
        Method decode = AdEventTracker.class.getDeclaredMethod("decodeString", char.class, int.class, int.class);
        decode.setAccessible(true);
        return (String) decode.invoke(null, seed, length, offset);
    }
}
