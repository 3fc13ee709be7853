/*
 * Drives Chartboost delegate callbacks against a TracebackChartboost connector that the harness
 * loads and starts through ConnectorManager's connector chain. setUp installs a recording app
 * delegate before the connector starts, so the connector finds and wraps it. Each test then checks
 * up to three records: engine events captured by an expander, app ad callbacks from an AdListener,
 * and the calls that still reach the app's own delegate. Reporting runs on the connector thread,
 * so counts are read only after settle. After each test the agent is shut down and the static
 * Chartboost delegate is cleared, so nothing carries into the next test.
 */
package com.dralatec.traceback.integrations.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.dralatec.traceback.integrations.ConnectorHarness.count;
import static com.dralatec.traceback.integrations.ConnectorHarness.fire;
import static com.dralatec.traceback.integrations.ConnectorHarness.listener;
import static com.dralatec.traceback.integrations.ConnectorHarness.read;
import static com.dralatec.traceback.integrations.ConnectorHarness.settle;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.events.ConnectorManager;
import com.dralatec.traceback.integrations.ConnectorHarness;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Chartboost ads through the SDK stand-in, with TracebackChartboost loaded and started by the SDK's own connector chain.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostTest {
    /**
     * Each engine event as "type data"; the expander appends from the connector thread under this
     * list's lock, which is why count and last synchronize on it.
     */
    private final List<String> engineEvents = new ArrayList<>();
    private final List<String> appCallbacks = new ArrayList<>();
    /**
     * One entry for each callback that reaches a RecordingDelegate, whether it was called directly
     * or through the connector's forwarder.
     */
    private final List<String> delegateCalls = new ArrayList<>();
    /**
     * Installed as the app's delegate before the connector starts, so that the connector wraps
     * this object.
     */
    private final ChartboostDelegate appDelegate = new RecordingDelegate();
    private Activity host;
    private ConnectorManager manager;
    private TracebackChartboost connector;

    @Before
    public void startConnector() throws Exception {
        Chartboost.setDelegate(appDelegate);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly, with null for three arguments and true for the last, so no full SDK
        // start runs; the test reaches only the connector chain.
        manager = new ConnectorManager(host.getApplicationContext(), null, null, null, true);
        // Registered before the connector starts, so events sent during its start are recorded as
        // well.
        ConnectorHarness.recordAdsAndEvents(manager, appCallbacks, engineEvents);
        // "Chartboost" is the registry key under which the loader's state is stored and looked up.
        connector = (TracebackChartboost) ConnectorHarness.startConnector(manager, TracebackChartboost.class, "Chartboost", host.getApplicationContext());
    }

    @After
    public void stopAgent() throws Exception {
        ((IAgent) read(manager, "agent")).shutdown();
        // The delegate is held statically by Chartboost, so it is cleared here to keep the next
        // test from inheriting this one's forwarder.
        Chartboost.setDelegate(null);
    }

    // CB2 + CB3 + CB12: the utils JS is loaded, the app's delegate is wrapped and still gets every callback
    @Test
    public void delegateIsWrappedAndForwardsEveryCallback() throws Exception {
        // A non-null script shows the utils JS was loaded.
        assertTrue(connector.getWebViewScript() != null);
        ChartboostDelegate installed = Chartboost.getDelegate();
        // The installed delegate is the forwarder, not appDelegate, so every call below has to
        // pass through it to reach delegateCalls.
        assertTrue(installed instanceof ChartboostAdListener.DelegateForwarder);
        installed.didCacheInterstitial("home");
        installed.didFailToLoadRewardedVideo("home", CBError.CBImpressionError.INTERNAL);
        installed.didFailToRecordClick("home", CBError.CBClickError.INTERNAL);
        installed.willDisplayVideo("home");
        installed.didInitialize();
        // The forwarder hands back the app delegate's answer, which RecordingDelegate gives as
        // false.
        assertFalse(installed.shouldDisplayMoreApps("blocked"));
        // Six entries: cache, fail, click failed, video, initialized and should display, one per
        // call above.
        assertEquals(6, delegateCalls.size());
    }

    // CB5 + CB8 + CB10: an interstitial is shown, clicked and closed; engine and app hear of it
    @Test
    public void interstitialShownClickedAndClosed() throws Exception {
        ChartboostDelegate sdk = Chartboost.getDelegate();
        // Display, click and dismissal all carry the location "level-end", and each gives one
        // engine event whose text holds it, so three are expected.
        sdk.didDisplayInterstitial("level-end");
        sdk.didClickInterstitial("level-end");
        sdk.didDismissInterstitial("level-end");
        // The events are sent on the connector thread, so they are counted only after settle has
        // let it run.
        settle(manager);
        assertEquals(3, count(engineEvents, "level-end"));
        assertTrue(appCallbacks.contains("displayed INTERSTITIAL"));
        assertTrue(appCallbacks.contains("closed INTERSTITIAL"));
        // Three entries, displayed, clicked and dismissed, because the forwarder passes each
        // callback on to the app's delegate.
        assertEquals(3, delegateCalls.size());
    }

    // CB5 + CB11: a rewarded video is shown and completed; the completion carries the reward
    @Test
    public void rewardedVideoShownAndCompleted() throws Exception {
        ChartboostDelegate sdk = Chartboost.getDelegate();
        sdk.didDisplayRewardedVideo("bonus");
        // The reward of 25 is expected in the data of the last engine event, matched below as
        // ":25".
        sdk.didCompleteRewardedVideo("bonus", 25);
        settle(manager);
        assertTrue(appCallbacks.contains("displayed REWARDED_VIDEO"));
        // Two events, the display and the completion; RecordingDelegate does not override the
        // rewarded callbacks, so delegateCalls gains nothing here.
        assertEquals(2, count(engineEvents, "bonus"));
        assertTrue(last().contains(":25"));
    }

    // CB10: a dismissal without a display sends nothing, but the app's delegate still hears of it
    @Test
    public void dismissWithoutDisplaySendsNothing() throws Exception {
        // No display came first for "wall", so the connector has no open ad there to close.
        Chartboost.getDelegate().didDismissMoreApps("wall");
        settle(manager);
        assertEquals(0, count(engineEvents, "wall"));
        // The single entry is "dismissed wall", which shows the forwarder still passes the
        // callback on.
        assertEquals(1, delegateCalls.size());
    }

    // CB9: a JS prompt with the click action is a click; other prompts are not
    @Test
    public void jsPromptClickAfterDisplay() throws Exception {
        // The display opens the "wall" ad and gives its first engine event, so a later click can
        // be tied to it.
        Chartboost.getDelegate().didDisplayMoreApps("wall");
        settle(manager);
        ChartboostAdListener listener = listener(connector, ChartboostAdListener.class);
        // The prompt message has the listener's own key but the action "other", so it is not a
        // click and the count stays at 1.
        fire(manager, listener, LocalEventConsts.EVENT_WEB_CHROME_CLIENT, prompt(decode(31, 9), "other"));
        assertEquals(1, count(engineEvents, "wall"));
        // Same key, now with the listener's decoded action: this prompt counts as a click,
        // bringing the count to 2.
        fire(manager, listener, LocalEventConsts.EVENT_WEB_CHROME_CLIENT, prompt(decode(31, 9), decode(40, 7)));
        assertEquals(2, count(engineEvents, "wall"));
        assertTrue(appCallbacks.contains("displayed APP_WALL"));
    }

    // CB3: an activity start wraps a missing delegate; a layout change wraps one the app set later
    @Test
    public void activityStartAndLayoutChangeRewrapTheDelegate() throws Exception {
        // Clears the delegate, as an app that removed its own would.
        Chartboost.setDelegate(null);
        // The activity-started event, with host as its argument, makes the listener install a
        // forwarder even though there is no app delegate to wrap.
        fire(manager, listener(connector, ChartboostAdListener.class), LocalEventConsts.EVENT_ACTIVITY_STARTED, new JSONObject(), host);
        assertTrue(Chartboost.getDelegate() instanceof ChartboostAdListener.DelegateForwarder);

        ChartboostDelegate later = new RecordingDelegate();
        Chartboost.setDelegate(later);
        // The layout change is what makes the listener check the delegate again and wrap the one
        // set after it.
        host.getWindow().getDecorView().layout(0, 0, 120, 240);
        // settle moves the main looper's clock so that the layout and frame callbacks run.
        settle(manager);
        assertNotSame(later, Chartboost.getDelegate());
        Chartboost.getDelegate().didCacheInPlay("feed");
        // delegateCalls was empty since setUp, and the forwarder passes didCacheInPlay on to the
        // later delegate, so exactly one entry is expected.
        assertEquals(1, delegateCalls.size());
    }

    /**
     * An inner class, so every instance appends to this test's delegateCalls; callbacks it does
     * not override keep ChartboostDelegate's own behaviour and are not recorded.
     */
    private class RecordingDelegate extends ChartboostDelegate {
        @Override
        public void didCacheInterstitial(String location) {
            delegateCalls.add("cache");
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            delegateCalls.add("fail " + error);
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            delegateCalls.add("click failed " + error);
        }

        @Override
        public void willDisplayVideo(String location) {
            delegateCalls.add("video");
        }

        @Override
        public void didInitialize() {
            delegateCalls.add("initialized");
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            delegateCalls.add("should display " + location);
            return false;
        }

        @Override
        public void didCacheInPlay(String location) {
            delegateCalls.add("in play");
        }

        @Override
        public void didDisplayInterstitial(String location) {
            delegateCalls.add("displayed");
        }

        @Override
        public void didClickInterstitial(String location) {
            delegateCalls.add("clicked");
        }

        @Override
        public void didDismissInterstitial(String location) {
            delegateCalls.add("dismissed");
        }

        @Override
        public void didDismissMoreApps(String location) {
            delegateCalls.add("dismissed wall");
        }
    }

    // The web chrome client's JS prompt event that the core reports, with its message
    private static JSONObject prompt(String key, String value) throws Exception {
        // The method name marks the event as a JS prompt; the message is the JSON text of a
        // one-entry object holding key and value.
        JSONObject params = new JSONObject()
                .put(LocalEventConsts.EVENT_KEY_WCC_METHOD_NAME, LocalEventConsts.WCC_METHOD_ON_JS_PROMPT)
                .put(LocalEventConsts.EVENT_KEY_WCC_MESSAGE, new JSONObject().put(key, value).toString());
        // Wrapped under the params key, in the shape the core reports for a web chrome client
        // event.
        return new JSONObject().put(LocalEventConsts.EVENT_KEY_WCC_PARAMS, params);
    }

    // The listener's own key and action for a JS click, as its decoder gives them
    private static String decode(int offset, int length) throws Exception {
        // Calls the listener's private static decodeString(int, int, char) by reflection, so the
        // test matches whatever values the listener itself decodes.
        Method decoder = ChartboostAdListener.class.getDeclaredMethod("decodeString", int.class, int.class, char.class);
        decoder.setAccessible(true);
        // Passes '\0' as the char argument.
        return (String) decoder.invoke(null, offset, length, '\0');
    }

    /**
     * Throws IndexOutOfBoundsException when no engine event was recorded.
     */
    private String last() {
        synchronized (engineEvents) {
            return engineEvents.get(engineEvents.size() - 1);
        }
    }
}
