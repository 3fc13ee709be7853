/*
 * Checks how the event engine reacts to the server's status codes, for the event batch and for the
 * config report. Each test starts the SDK, lets its threads settle through EngineTest's helpers,
 * and finds the ReportCallback listener waiting on the ConnectivityReceiver. It then reads that
 * listener's ResponseCallback by reflection and feeds it HttpResponse objects directly. The batch
 * test counts stored event records after each answer. The config test checks whether a failed
 * answer queues a new report once the retry delay has passed.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static com.dralatec.traceback.integrations.ConnectorHarness.read;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatec.traceback.DralatecConfig;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

// How the engine handles the server's answers. The HTTP method, header and charset names are hidden strings, so
// no request leaves HttpClient: each answer is handed to the ResponseCallback that the engine queued for its
// request on the ConnectivityReceiver, the way ReportTask hands it on.
@RunWith(RobolectricTestRunner.class)
public class EngineAnswerTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons left by an earlier test, so initialize runs a fresh start.
        StartTest.resetSingletons();
        // With the choreographer paused, frames arrive only when the looper clock is moved, which
        // EngineTest.settle does.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts with a default config and waits until the start has finished and its queued work has
     * run, so callers see the engine with its first requests already queued.
     */
    private TracebackManager start() throws Exception {
        TracebackManager.getInstance().initialize(activity, "app-key", new DralatecConfig.Builder().build());
        TracebackManager manager = StartTest.awaitStart(TracebackManager.getInstance());
        EngineTest.settle();
        return manager;
    }

    /**
     * Counts stored records whose given key equals value. Every stored string under the store's
     * key prefix is parsed as a JSON object, and each member that is itself an object is one
     * record. For example, an entry {"a":{"level":3},"b":{"coins":7}} counts 1 for ("level", 3).
     */
    private static int storedWith(EventEngine tracker, String key, Object value) throws Exception {
        int count = 0;
        for (String stored : tracker.store.storage.getAllNonEncrypted(tracker.store.keyPrefix + "*").values()) {
            JSONObject entry = new JSONObject(stored);
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                Object member = entry.get(keys.next());
                // equals compares boxed values, so the Integer 3 matches only a stored int, not
                // the string "3".
                count += member instanceof JSONObject && value.equals(((JSONObject) member).opt(key)) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void batchAnswerDeletesOn2xxCallsThePendingItemsOn403AndKeepsOtherwise() throws Exception {
        EventEngine tracker = start().eventTracker();
        // A one-element array lets the anonymous callback increment a count that the test reads
        // afterwards.
        final int[] pendingCalls = new int[1];
        tracker.addPendingItem(new KeevaStore.VoidCallback() {
            @Override
            public void onDone() {
                pendingCalls[0]++;
            }
        });
        tracker.logEvent("level_up", new JSONObject().put("level", 3));
        tracker.logEvent("purchase", new JSONObject().put("coins", 7));
        EngineTest.settle();
        // Resuming lets the tracker sync, and the batch then waits on the receiver as a
        // ReportCallback.
        tracker.resume();
        final ConnectivityReceiver receiver = tracker.requestSender.getConnectivity();
        EngineTest.await(() -> !EngineTest.waiting(receiver, ReportCallback.class).isEmpty());
        List<Object> batches = EngineTest.waiting(receiver, ReportCallback.class);
        // Both events travel in one batch.
        assertEquals(1, batches.size());
        ResponseCallback batch = (ResponseCallback) read(batches.get(0), "handler");

        // The same handler is answered three times. After a 500, the events stay stored and the
        // pending item is not called.
        batch.onResponse(new HttpResponse("", 500, "Server Error", 3));
        EngineTest.settle();
        assertEquals(1, storedWith(tracker, "level", 3));
        assertEquals(0, pendingCalls[0]);

        // A 403 also keeps the events, but it runs the pending item callback once.
        batch.onResponse(new HttpResponse("", 403, "Forbidden", 3));
        EngineTest.settle();
        assertEquals(1, storedWith(tracker, "coins", 7));
        assertEquals(1, pendingCalls[0]);

        // Only the 2xx answer deletes the batch's records, and the pending item is not called a
        // second time.
        batch.onResponse(new HttpResponse("", 204, "No Content", 3));
        EngineTest.settle();
        assertEquals(0, storedWith(tracker, "level", 3));
        assertEquals(0, storedWith(tracker, "coins", 7));
        assertEquals(1, pendingCalls[0]);
    }

    @Test
    public void failedConfigAnswerIsRetriedExceptOn403() throws Exception {
        ConnectivityReceiver receiver = start().requestSender().getConnectivity();
        EngineTest.await(() -> !EngineTest.waiting(receiver, ReportCallback.class).isEmpty());
        ResponseCallback report = (ResponseCallback) read(EngineTest.waiting(receiver, ReportCallback.class).get(0), "handler");

        report.onResponse(new HttpResponse(null, 403, "Forbidden", 1));
        EngineTest.settle();
        // Six seconds is more than the 5000 ms default retry delay. After a 403, no new report is
        // queued, so one ReportCallback remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        EngineTest.settle();
        assertEquals(1, EngineTest.waiting(receiver, ReportCallback.class).size());

        // A 500 schedules a retry, so after the delay a second ReportCallback waits on the
        // receiver.
        report.onResponse(new HttpResponse(null, 500, "Server Error", 1));
        EngineTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        EngineTest.await(() -> EngineTest.waiting(receiver, ReportCallback.class).size() == 2);
    }
}
