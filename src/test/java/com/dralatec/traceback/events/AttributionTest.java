/*
 * Tests how attribution data reaches the listener. A tracker installs handlers only for
 * attribution SDK classes that load, each per-SDK fetcher passes tags and a value to an
 * AttributionListener, and an install-broadcast value is handed on once. The SDK classes here keep
 * static handlers and state, so every test starts from a reset. Delayed work is driven by
 * advancing the main looper. A final end-to-end run starts the example activity and checks that
 * each distinct data set becomes exactly one stored event.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.example.ExampleActivity;
import com.kochava.base.Tracker;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each onAttribution call appends its tags and value here in arrival order, so tests can
     * compare whole lists.
     */
    private final List<Map<String, String>> handed = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private final AttributionListener listener = new AttributionListener() {
        @Override
        public void onAttribution(String event, Map<String, String> tags, String value) {
            handed.add(tags);
            values.add(value);
        }
    };

    @Before
    public void resetTheSdks() throws Exception {
        Adjust.getDefaultInstance().setAttribution(null);
        Adjust.setAdid(null);
        resetHandlers();
        Singular.getAttributionData(null);
        Field initialized = Singular.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    private static Map<String, String> data(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * Advances the main looper clock by the given time and runs each task that falls due; 0 runs
     * only tasks already due.
     */
    private static void idleMain(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void linkedSdksGetTheirInitializerAndAbsentOnesAreSkipped() {
        new AttributionTrackerFactory().create(context, null).start(context);
        assertNotNull(AppsFlyerLib.getAttributionHandler());
        assertNotNull(Tracker.getAttributionHandler());
        assertNotNull(TenjinSDK.getAttributionHandler());
        assertNotNull(YandexMetrica.getAttributionHandler());

        // Clears the handlers set by the first start, so the second start's asserts reflect only
        // that start.
        resetHandlers();
        AttributionTracker withoutKochavaAndTenjin = new AttributionTracker.NamedSdkLoader(context, null) {
            @Override
            protected Class loadAdjustClass() {
                return Adjust.class;
            }

            @Override
            protected Class loadAppsFlyerClass() {
                return AppsFlyerLib.class;
            }

            @Override
            protected Class loadKochavaClass() throws ClassNotFoundException {
                throw new ClassNotFoundException("com.kochava.base.Tracker");
            }

            @Override
            protected Class loadSingularClass() {
                return Singular.class;
            }

            @Override
            protected Class loadTenjinClass() throws ClassNotFoundException {
                throw new ClassNotFoundException("com.tenjin.android.TenjinSDK");
            }

            @Override
            protected Class loadYandexClass() {
                return YandexMetrica.class;
            }
        };
        withoutKochavaAndTenjin.start(context);
        assertNotNull(AppsFlyerLib.getAttributionHandler());
        assertNotNull(YandexMetrica.getAttributionHandler());
        assertNull(Tracker.getAttributionHandler());
        assertNull(TenjinSDK.getAttributionHandler());
    }

    private static void resetHandlers() {
        AppsFlyerLib.requestAttribution(null);
        Tracker.requestAttribution(null);
        TenjinSDK.requestAttribution(null);
        YandexMetrica.requestAttribution(null);
    }

    @Test
    public void adjustIsAskedAgainUntilItHasTheAttribution() {
        new AdjustAttributionFetcher().initialize(context, listener);
        idleMain(0);
        assertTrue(handed.isEmpty());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "net-1";
        attribution.campaign = "camp-1";
        Adjust.getDefaultInstance().setAttribution(attribution);
        Adjust.setAdid("adid-1");
        idleMain(5000);

        Map<String, String> expected = new HashMap<>();
        expected.put("network", "net-1");
        expected.put("campaign", "camp-1");
        assertEquals(Collections.singletonList(expected), handed);
        assertEquals(Collections.singletonList("adid-1"), values);
    }

    @Test
    public void singularIsAskedForItsDataOnceTheSdkIsInitialized() throws Exception {
        new SingularAttribution().initialize(context, listener);
        idleMain(0);
        assertNull(Singular.getAttributionDataHandler());

        Singular.init();
        idleMain(5000);
        Singular.getAttributionDataHandler().handle(new JSONObject().put("campaign", "sg-1"));
        idleMain(0);

        assertEquals(Collections.singletonList(data("campaign", "sg-1")), handed);
    }

    @Test
    public void appsFlyerKochavaTenjinAndYandexHandTheirDataOn() {
        new AppsFlyerAttribution().initialize(context, listener);
        KochavaAttribution.createInstance().initialize(context, listener);
        new TenjinAttribution().initialize(context, listener);
        new YandexAttribution().initialize(context, listener);

        AppsFlyerLib.getAttributionHandler().onAttributionData(data("source", "af"));
        Tracker.getAttributionHandler().onAttributionData(data("source", "ko"));
        TenjinSDK.getAttributionHandler().onAttributionData(data("source", "tj"));
        YandexMetrica.getAttributionHandler().onAttributionData(data("source", "ya"));

        assertEquals(4, handed.size());
        assertEquals(data("source", "af"), handed.get(0));
        assertEquals(data("source", "ko"), handed.get(1));
        assertEquals(data("source", "tj"), handed.get(2));
        assertEquals(data("source", "ya"), handed.get(3));
    }

    // An Intent that holds the given value under whatever extra name the SDK reads.
    private static Intent intentWith(final String value) {
        return new Intent() {
            @Override
            public String getStringExtra(String name) {
                return value;
            }
        };
    }

    @Test
    public void theFirstStoredValueIsHandedOnOnceThenCleared() {
        InstallBroadcastAttribution.storeIntentValue(context, intentWith("ref-1"));
        InstallBroadcastAttribution.storeIntentValue(context, intentWith("ref-2"));

        new InstallBroadcastAttribution().initialize(context, listener);
        idleMain(0);
        new InstallBroadcastAttribution().initialize(context, listener);
        idleMain(0);

        assertEquals(1, handed.size());
        assertTrue(handed.get(0).containsValue("ref-1"));
        assertTrue(!handed.get(0).containsValue("ref-2"));
    }

    private static int eventsHolding(EventEngine tracker, String marker) throws Exception {
        // Counts stored events whose JSON text contains the marker. The match is on substrings, so
        // each marker in the end-to-end test must be distinct from the others.
        int count = 0;
        for (JSONObject event : EngineTest.storedEvents(tracker)) {
            if (event.toString().contains(marker)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eachNewSetOfDataFromTheStartBecomesOneEventAndARepeatSendsNothing() throws Exception {
        // Singletons are reset so TracebackManager starts fresh. Singular is initialized and an
        // install value is stored before the activity starts, so both sources have data ready at
        // startup.
        StartTest.resetSingletons();
        ShadowChoreographer.setPaused(true);
        Singular.init();
        InstallBroadcastAttribution.storeIntentValue(context, intentWith("ref-e2e"));

        Robolectric.buildActivity(ExampleActivity.class).setup();
        EventEngine tracker = StartTest.awaitStart(TracebackManager.getInstance()).eventTracker();
        EngineTest.await(() -> eventsHolding(tracker, "ref-e2e") == 1);

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.campaign = "adj-one";
        Adjust.getDefaultInstance().setAttribution(attribution);
        // Gives the Adjust fetcher 5000 ms of looper time to retry and find the campaign set just
        // above.
        idleMain(5000);
        EngineTest.await(() -> eventsHolding(tracker, "adj-one") == 1);

        Singular.getAttributionDataHandler().handle(new JSONObject().put("campaign", "sg-one"));
        EngineTest.await(() -> eventsHolding(tracker, "sg-one") == 1);
        Singular.getAttributionDataHandler().handle(new JSONObject().put("campaign", "sg-two"));
        EngineTest.await(() -> eventsHolding(tracker, "sg-two") == 1);
        // Sending sg-two again must add no event. After settling, each of the four markers is
        // found in exactly one stored event.
        Singular.getAttributionDataHandler().handle(new JSONObject().put("campaign", "sg-two"));
        EngineTest.settle();

        assertEquals(1, eventsHolding(tracker, "ref-e2e"));
        assertEquals(1, eventsHolding(tracker, "adj-one"));
        assertEquals(1, eventsHolding(tracker, "sg-one"));
        assertEquals(1, eventsHolding(tracker, "sg-two"));
    }
}
