/*
 * Checks the public calls of TracebackManager and DralatecTraceback by their effects: generated
 * events, session settings, the ad listener and local broadcasts through EventBroadcaster. start
 * initializes through DralatecTraceback, waits for the start, and adds an EventListener that
 * appends every generated event to events. storedEvents settles the threads and returns that same
 * list, so the list grows as a test runs. Several tests make calls before start or after shutdown
 * and check that those calls are refused.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.UidReadyCallback;
import com.dralatec.traceback.integrations.ConnectorHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {

    private Activity activity;
    private TracebackManager manager;
    /**
     * Filled only by the listener that start adds, so events generated before the start are never
     * in it.
     */
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    /**
     * Each ad callback is appended as its kind, the ad type, and whether the provider was
     * non-null.
     */
    private final List<String> adCalls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StartTest.resetSingletons();
        // The SDK follows every frame while it tracks views: frames come only when the clock moves
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken after the reset, so it is the instance that start waits on.
        manager = TracebackManager.getInstance();
    }

    private void start() throws Exception {
        DralatecTraceback.getInstance().initialize(activity, "app-key");
        StartTest.awaitStart(manager);
        manager.eventTracker().addListener(new EventDispatcher.EventListener() {
            @Override
            public void onEventGenerated(JSONObject event) {
                events.add(event);
            }
        });
    }

    // The events that the engine stored since the start, once the queued work has run
    private List<JSONObject> storedEvents() throws Exception {
        EngineTest.settle();
        return events;
    }

    /**
     * True when a single event's JSON text contains every value. The match is on text, so a value
     * may sit anywhere, nested or even in a key. For example, ("sku-1", "1.99", "EUR") needs all
     * three strings in one event.
     */
    private boolean anyEventHolds(String... values) throws Exception {
        for (JSONObject event : storedEvents()) {
            String text = event.toString();
            boolean all = true;
            for (String value : values) {
                // Every value is checked; all turns false at the first one missing and stays
                // false.
                all &= text.contains(value);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void changeUserIdStoresTheIdAndRefusesAnEmptyOne() throws Exception {
        start();
        String previous = manager.settings().getUserId();
        manager.changeUserId("user-2");
        assertEquals("user-2", manager.settings().getUserId());
        // Changing the id generates an event that carries the previous id.
        assertTrue(anyEventHolds(previous));

        // An empty id is refused, and the stored id stays "user-2".
        manager.changeUserId("");
        assertEquals("user-2", manager.settings().getUserId());
    }

    @Test
    public void addExtraUserIdSendsTheIdOnlyOnce() throws Exception {
        start();
        manager.addExtraUserId("extra-1");
        assertTrue(anyEventHolds("extra-1"));
        // The event count after the first call; the repeated call must not add to it.
        int sent = events.size();

        manager.addExtraUserId("extra-1");
        storedEvents();
        assertEquals(sent, events.size());
    }

    @Test
    public void tagsAreSentAsEventsAndRefusedBeforeTheStart() throws Exception {
        // Called before the start, so the tag must never appear in any event.
        manager.addTags(Arrays.asList("early-tag"));
        start();
        manager.addTags(Arrays.asList("tag-a", "tag-b"));
        manager.removeTags(Arrays.asList("tag-c", "tag-d"));

        // The tag list appears in the event as JSON array text.
        assertTrue(anyEventHolds("[\"tag-a\",\"tag-b\"]"));
        assertTrue(anyEventHolds("[\"tag-c\",\"tag-d\"]"));
        assertFalse(anyEventHolds("early-tag"));
    }

    @Test
    public void purchaseIsSentAsAnEvent() throws Exception {
        start();
        manager.onInAppPurchaseCompleted("sku-1", 1.99, "EUR");
        assertTrue(anyEventHolds("sku-1", "1.99", "EUR"));
    }

    @Test
    public void crossPromotionReachesTheAppsAdListener() throws Exception {
        start();
        manager.setAdListener(new AdListener() {
            @Override
            public void adDisplayed(String provider, AdType type) {
                adCalls.add("displayed " + type + " " + (provider != null));
            }

            @Override
            public void adClosed(String provider, AdType type) {
                adCalls.add("closed " + type + " " + (provider != null));
            }
        });
        Object ad = new Object();
        // The ad is displayed, clicked and closed. Only the displayed and closed calls reach the
        // AdListener, each with a non-null provider.
        manager.onCrossPromotionAdDisplayed(ad, AdType.INTERSTITIAL, "https://example.com/click");
        manager.onCrossPromotionAdClicked(ad, AdType.INTERSTITIAL, "https://example.com/click");
        manager.onCrossPromotionAdClosed(ad, AdType.INTERSTITIAL, "https://example.com/click");
        storedEvents();

        assertEquals(Arrays.asList("displayed INTERSTITIAL true", "closed INTERSTITIAL true"), adCalls);
    }

    @Test
    public void consentAndCountryCodeGoToTheSession() throws Exception {
        // Before any start, the settings take the consent flag and country code at once.
        manager.setUserConsent(false);
        manager.overrideCountryCode("FR");
        assertFalse(manager.settings().hasUserConsent());
        assertEquals("FR", manager.settings().getCountryCode());
    }

    @Test
    public void testModeBeforeTheStartPostsEveryEventLocallyAndIsRefusedAfter() throws Exception {
        final List<JSONObject> posted = new ArrayList<JSONObject>();
        // Listens for the engine's local event name, so every event posted locally arrives here.
        EventBroadcaster.register(activity, Constants.EVENT_NAME, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                posted.add(data);
            }
        });
        // Test mode is switched on before the start.
        manager.setTestMode(true);
        start();
        manager.onInAppPurchaseCompleted("sku-2", 2.5, "USD");
        storedEvents();

        boolean found = false;
        for (JSONObject data : posted) {
            found |= data.toString().contains("sku-2");
        }
        assertTrue(found);
        // After the start, setTestMode(false) is refused and isTestMode stays true.
        manager.setTestMode(false);
        assertTrue(manager.isTestMode());
    }

    @Test
    public void everyReceiverOfALocalEventGetsItsExtrasWhichAreThenReleased() throws Exception {
        final List<String> received = new ArrayList<String>();
        // Two receivers are registered under the same event name.
        for (int i = 0; i < 2; i++) {
            EventBroadcaster.register(activity, "local-test", new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... args) {
                    received.add(Arrays.toString(args));
                }
            });
        }
        // Sends the extras "one" and 2, which each receiver gets as its varargs.
        EventBroadcaster.send(activity, "local-test", new JSONObject(), "one", 2);
        EngineTest.settle();

        assertEquals(Arrays.asList("[one, 2]", "[one, 2]"), received);
        // The pending extras map is read by reflection after settling; an empty map means no
        // extras are kept once both receivers have had them.
        assertTrue(((Map<?, ?>) ConnectorHarness.read(new EventBroadcaster(), "pendingData")).isEmpty());
    }

    @Test
    public void extrasFollowTheReceiversThatAreStillRegistered() throws Exception {
        final List<String> received = new ArrayList<String>();
        LocalEvent[] receivers = new LocalEvent[2];
        for (int i = 0; i < 2; i++) {
            receivers[i] = new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... args) {
                    received.add(Arrays.toString(args));
                }
            };
            EventBroadcaster.register(activity, "local-left", receivers[i]);
        }
        // The first receiver is unregistered before the send, so only the second one hears it.
        EventBroadcaster.unregister(activity, receivers[0]);
        EventBroadcaster.send(activity, "local-left", new JSONObject(), "one");
        EngineTest.settle();

        assertEquals(Arrays.asList("[one]"), received);
        assertTrue(((Map<?, ?>) ConnectorHarness.read(new EventBroadcaster(), "pendingData")).isEmpty());

        // an event that no receiver hears keeps none of its extras
        EventBroadcaster.send(activity, "local-unheard", new JSONObject(), "one", 2);
        EngineTest.settle();
        assertTrue(((Map<?, ?>) ConnectorHarness.read(new EventBroadcaster(), "pendingData")).isEmpty());
    }

    @Test
    public void advertisingIdFallsBackToTheFallbackId() throws Exception {
        final AtomicReference<String> uid = new AtomicReference<String>();
        final CountDownLatch ready = new CountDownLatch(1);
        // Runs without a start; the latch lets the test wait up to ten seconds for the
        // asynchronous callback.
        manager.getGAIDWithFallbackAsync(activity, new UidReadyCallback() {
            @Override
            public void onUidReady(String id) {
                uid.set(id);
                ready.countDown();
            }
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        assertEquals(FallbackIdProvider.getInstance(activity).getId(), uid.get());
    }

    @Test
    public void shutdownLogsItsEventAndLaterCallsAreRefused() throws Exception {
        start();
        AdListener listener = new AdListener() {
            @Override
            public void adDisplayed(String provider, AdType type) {
            }

            @Override
            public void adClosed(String provider, AdType type) {
            }
        };
        manager.setAdListener(listener);
        int before = storedEvents().size();
        // Shutdown generates exactly one event.
        manager.shutdown();
        int sent = storedEvents().size();
        assertEquals(before + 1, sent);

        // Each of these calls comes after shutdown and is ignored: the user id is unchanged, no
        // event is added, and the same listener instance is still set.
        manager.changeUserId("user-3");
        manager.addTags(Arrays.asList("late-tag"));
        manager.onInAppPurchaseCompleted("sku-3", 3.0, "USD");
        manager.setAdListener(null);
        assertFalse("user-3".equals(manager.settings().getUserId()));
        assertEquals(sent, storedEvents().size());
        assertTrue(listener == manager.adListener());
    }

    @Test
    public void serverPrefixAndRootAreSetForTheEngine() throws Exception {
        // sendEvent sets the prefix and sendPing the root, and buildPath starts from the prefix.
        manager.sendEvent("http://localhost:1/prefix");
        manager.sendPing("http://localhost:1/root");
        assertEquals("http://localhost:1/prefix", manager.config().getPrefix());
        assertEquals("http://localhost:1/root", manager.config().getRoot());
        assertTrue(manager.config().buildPath("events").startsWith("http://localhost:1/prefix"));
    }
}
