/*
 * Runs Fyber ads on Robolectric and checks what reaches the engine and the app. Setup follows a
 * fixed order: build a host activity, create a ConnectorManager, register the harness recorders,
 * start TracebackFyber through the harness, then fetch its FyberAdListener. Each test fires local
 * events at that listener, through `display`, `extra` or the harness `fire`, and then reads the
 * strings the recorders collected. `eventWith` both finds an event and requires that exactly one
 * event holds the given text. Teardown reads the manager's private agent and shuts it down.
 */
package com.dralatec.traceback.integrations.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dralatec.traceback.integrations.ConnectorHarness.count;
import static com.dralatec.traceback.integrations.ConnectorHarness.fire;
import static com.dralatec.traceback.integrations.ConnectorHarness.listener;
import static com.dralatec.traceback.integrations.ConnectorHarness.read;
import static com.dralatec.traceback.integrations.ConnectorHarness.settle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.events.ConnectorManager;
import com.dralatec.traceback.events.Placeholders;
import com.dralatec.traceback.integrations.ConnectorHarness;
import com.fyber.ads.interstitials.InterstitialActivity;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.mediation.MediationUserActivityListener;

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
 * Plays Fyber ads through the SDK stand-in's activities, with TracebackFyber loaded and started by the SDK's own connector chain.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberTest {
    /**
     * The destination URL sent as the impression extra; assertions look for its host
     * "dest.example" inside engine events.
     */
    private static final String DESTINATION = "https://dest.example/app";

    /**
     * Filled by the recorders that `recordAdsAndEvents` installs; `eventWith` locks it while
     * scanning.
     */
    private final List<String> engineEvents = new ArrayList<>();
    /**
     * App callback strings such as "displayed INTERSTITIAL", checked by exact match.
     */
    private final List<String> appCallbacks = new ArrayList<>();
    private ConnectorManager manager;
    private TracebackFyber connector;
    private FyberAdListener listener;

    @Before
    public void startConnector() throws Exception {
        // The host activity is run through `setup()`, and its application context is given to both
        // the manager and the connector.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ConnectorManager(host.getApplicationContext(), null, null, null, true);
        // The recorders are registered before the connector starts, so events sent while it starts
        // are recorded too.
        ConnectorHarness.recordAdsAndEvents(manager, appCallbacks, engineEvents);
        connector = (TracebackFyber) ConnectorHarness.startConnector(manager, TracebackFyber.class, "Fyber", host.getApplicationContext());
        // Every `fire`, `display` and `extra` call in this class targets this one listener
        // instance.
        listener = listener(connector, FyberAdListener.class);
    }

    /**
     * Each test builds its own manager, so the agent behind that manager is shut down here through
     * its private "agent" field.
     */
    @After
    public void stopAgent() throws Exception {
        ((IAgent) read(manager, "agent")).shutdown();
    }

    // FY1: the connector's listener hooks the three Fyber ad activities
    @Test
    public void initializeHooksTheFyberActivities() throws Exception {
        // The handler registry is private, so its list and each handler's "session" value are read
        // by reflection.
        List<?> handlers = (List<?>) read(read(listener, "mHandlerRegistry"), "activityHandlers");
        StringBuilder names = new StringBuilder();
        for (Object handler : handlers) {
            names.append(read(handler, "session"));
        }
        // The count pins exactly three handlers; the `contains` checks run on one joined string,
        // so they do not depend on handler order.
        assertEquals(3, handlers.size());
        assertTrue(names.toString().contains(InterstitialActivity.class.getName()));
        assertTrue(names.toString().contains(OfferWallActivity.class.getName()));
        assertTrue(names.toString().contains(RewardedVideoActivity.class.getName()));
    }

    // FY2 + FY3 + FY5 + FY7: an interstitial is shown, its extra found, clicked and closed; click and close carry the extra
    @Test
    public void interstitialShownClickedAndClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        // The display comes first; the extra and the click both rely on a display already being
        // recorded for this activity.
        display(activity, new JSONObject());
        extra(activity, DESTINATION);
        // The "tap" and "shut" keys are markers that let `eventWith` pick out the click event and
        // the close event.
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", 1), null, null, activity);
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLOSED, new JSONObject().put("shut", 1), null, activity);
        // `eventWith` fails if more than one event holds "tap", so this also checks that only one
        // click event was sent.
        assertTrue(eventWith("\"tap\"").contains("dest.example"));
        assertTrue(eventWith("\"shut\"").contains("dest.example"));
        assertTrue(appCallbacks.contains("displayed INTERSTITIAL"));
        assertTrue(appCallbacks.contains("closed INTERSTITIAL"));
    }

    // FY3: only the first extra of a display is kept for its click
    @Test
    public void firstImpressionExtraOfADisplayIsKept() throws Exception {
        Activity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        display(activity, new JSONObject());
        extra(activity, DESTINATION);
        // A second extra for the same display; the click must keep the first URL and must not
        // contain this one.
        extra(activity, "https://other.example/app");
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", 1), null, null, activity);
        assertTrue(eventWith("\"tap\"").contains("dest.example"));
        assertFalse(eventWith("\"tap\"").contains("other.example"));
    }

    // FY2 + FY5: an offer wall counts its impressions, and its click carries the offer wall's data
    @Test
    public void offerWallImpressionsAndClick() throws Exception {
        Activity activity = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
        // Two displays with the same "wall" data, so the second one counts as the second
        // impression.
        display(activity, new JSONObject().put("wall", "wall-7"));
        display(activity, new JSONObject().put("wall", "wall-7"));
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", 1), null, null, activity);
        // The first display event must not hold ":2,", and the second one must, so the impression
        // count goes 1 then 2.
        assertFalse(engineEvents.get(0).contains(":2,"));
        assertTrue(engineEvents.get(1).contains(":2,"));
        // The click carries "wall-7", which came in with the display data and not with the click.
        assertTrue(eventWith("\"tap\"").contains("wall-7"));
        assertTrue(appCallbacks.contains("displayed OFFER_WALL"));
    }

    // FY5: a second click within half a second is dropped
    @Test
    public void quickSecondClickIsDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        display(activity, new JSONObject());
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", 1), null, null, activity);
        // Sent right after the first click with no wait, so it falls inside the half-second window
        // and only one "tap" event is expected.
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLICKED, new JSONObject().put("tap", 2), null, null, activity);
        assertEquals(1, count(engineEvents, "\"tap\""));
    }

    // FY7: a close without a display sends nothing
    @Test
    public void closeWithoutDisplaySendsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        // No display was fired first, so the close has no display to match and the engine list
        // stays empty.
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_CLOSED, new JSONObject(), null, activity);
        assertEquals(0, engineEvents.size());
    }

    // FY4: another custom event is forwarded by name; a completed video carries the impression data
    @Test
    public void videoCompletedIsForwardedWithTheImpressionData() throws Exception {
        Activity activity = Robolectric.buildActivity(RewardedVideoActivity.class).setup().get();
        display(activity, new JSONObject());
        extra(activity, DESTINATION);
        // The custom event's name is set under the same listener key that `display` uses, with the
        // value EVENT_VIDEO_COMPLETED.
        fire(manager, listener, LocalEventConsts.EVENT_CUSTOM, new JSONObject().put("done", 1)
                .put(decode('\0', 5, 183), LocalEventConsts.EVENT_VIDEO_COMPLETED), null, activity);
        assertTrue(eventWith("\"done\"").contains("dest.example"));
        assertTrue(appCallbacks.contains("displayed REWARDED_VIDEO"));
    }

    // FY5 + FY6: in a mediated video the touch is a click with its URL; the in-ad browser is shown and closed;
    // all carry the impression data
    @Test
    public void mediatedVideoTouchAndBrowser() throws Exception {
        Activity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(new View(activity));
        // The click URL is the layout listener's own marker followed by the real URL.
        MediatedView mediated = new MediatedView(activity, layoutDecode(4, 36, 4, 20) + "https://click.example/v");
        content.addView(mediated);
        View browser = new View(activity);
        // The browser view is marked with the listener's description marker and starts hidden, so
        // showing it later counts as a change.
        browser.setContentDescription(layoutDecode(12, 14, 12, 0));
        browser.setVisibility(View.GONE);
        content.addView(browser);
        display(activity, new JSONObject());
        extra(activity, DESTINATION);
        // Lays out the content view and waits for the manager, so the layout listener has seen the
        // views before the touch.
        relayout(content, 100);

        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent to the inner video view; that alone must produce a click
        // event carrying the click URL.
        mediated.video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(manager);
        assertTrue(eventWith("click.example").contains("dest.example"));

        // Baseline count of events holding the destination: showing the browser must add one
        // event, and hiding it must add one more.
        int before = count(engineEvents, "dest.example");
        browser.setVisibility(View.VISIBLE);
        // Heights 100, 200 and 300 give each layout pass in this test different bounds.
        relayout(content, 200);
        assertEquals(before + 1, count(engineEvents, "dest.example"));
        browser.setVisibility(View.GONE);
        relayout(content, 300);
        assertEquals(before + 2, count(engineEvents, "dest.example"));
    }

    // A view of the mediated ad: it holds its video view and the ad's click URL
    public static class MediatedView extends FrameLayout implements MediationUserActivityListener {
        /**
         * The touch target inside the mediated view; the test dispatches its touch event here.
         */
        public final VideoView video;
        public final String clickUrl;

        MediatedView(Context context, String clickUrl) {
            super(context);
            this.video = new VideoView(context);
            this.clickUrl = clickUrl;
            addView(video);
        }
    }

    private void display(Activity activity, JSONObject data) throws Exception {
        // Puts the event-name key into the caller's JSONObject, so any extra data given (such as
        // "wall") travels with the display event.
        fire(manager, listener, LocalEventConsts.EVENT_CUSTOM, data.put(decode('\0', 5, 183), LocalEventConsts.EVENT_AD_DISPLAYED), null, activity);
    }

    private void extra(Activity activity, String destination) throws Exception {
        // The key comes from the listener's own destination-URL field, so the listener finds the
        // URL under the key it reads.
        fire(manager, listener, LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA, new JSONObject().put(listener.EVENT_KEY_DESTINATION_URL, destination), null, activity);
    }

    private void relayout(View view, int height) throws Exception {
        // Width stays 100 and only the height changes; `settle` then waits for the manager's
        // pending work.
        view.layout(0, 0, 100, height);
        settle(manager);
    }

    // The listener's own key for the custom event's name, as its decoder gives it
    private static String decode(char key, int length, int offset) throws Exception {
        // The decoder is a private static method, so it is made accessible and invoked with a null
        // receiver.
        Method decoder = FyberAdListener.class.getDeclaredMethod("decodeString", char.class, int.class, int.class);
        decoder.setAccessible(true);
        return (String) decoder.invoke(null, key, length, offset);
    }

    // The layout listener's own markers (click URL prefix, browser description), as its decoder gives them
    private static String layoutDecode(int length, int offset, int size, int seed) throws Exception {
        Method decoder = LayoutChangeListener.class.getDeclaredMethod("decodeString", int.class, byte.class, String.class);
        decoder.setAccessible(true);
        // The offset is narrowed to a byte to match the decoder's parameter type, and the text
        // comes from `Placeholders.text(size, seed)`.
        return (String) decoder.invoke(null, length, (byte) offset, Placeholders.text(size, seed));
    }

    // The one engine event that holds the text
    private String eventWith(String text) {
        String found = null;
        synchronized (engineEvents) {
            for (String event : engineEvents) {
                if (event.contains(text)) {
                    // A second match fails the test, so each marker passed in must occur in
                    // exactly one engine event.
                    assertEquals(null, found);
                    found = event;
                }
            }
        }
        // No match also fails the test, so callers always receive a non-null event.
        assertTrue(found != null);
        return found;
    }
}
