/*
 * Drives the SDK's event engine end to end under Robolectric. Each test starts TracebackManager,
 * points its event URL at a local HttpServer, and then inspects stored events, the listeners
 * waiting on the ConnectivityReceiver, or IOExceptions logged from HttpClient. The package's other
 * tests share settle, await and waiting. settle pumps the main looper and every live
 * HandlerThread; await repeats it until a condition holds or 20 seconds pass. Reflection sets the
 * receiver's connected flag and calls notifyListeners, so a test can go online without the
 * platform's broadcast.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralatec.traceback.DralatecConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of the event engine, from the SDK's own start: record, store, batch and send events, sessions,
 * config sync, error reports and the wait for connectivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * Keeps the controller, not just the activity, so the session test can pause, stop, start and
     * resume it.
     */
    private ActivityController<Activity> controller;
    private TracebackManager manager;
    private HttpServer server;
    /**
     * Counts requests that reach the local server; the tests assert that it stays at zero.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The default uncaught-exception handler from before the test. The SDK installs its own
     * handler over it, and the session test replaces it too, so tearDown restores it.
     */
    private Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void setUp() throws Exception {
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        StartTest.resetSingletons();
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(Activity.class).setup();
        // a local collecting server; the SDK's URL is pointed at it through its own override
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Answers every request with 200 and no body, since a length of -1 means none.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        server.stop(0);
    }

    /**
     * Passes testMode through the config builder. After the start it sets the event URL, settles,
     * and clears the log, so failedRequests counts only what the test itself causes.
     */
    private void start(boolean testMode) throws Exception {
        TracebackManager.getInstance().initialize(controller.get(), "app-key",
                new DralatecConfig.Builder().setTestMode(testMode).build());
        manager = StartTest.awaitStart(TracebackManager.getInstance());
        // sendEvent sets the server prefix that the engine builds its paths from.
        manager.sendEvent("http://127.0.0.1:" + server.getAddress().getPort());
        settle();
        ShadowLog.clear();
    }

    // Runs the main looper (moving its clock, so that frames come) and every handler thread until all is done
    static void settle() throws Exception {
        // Fifteen rounds let work posted from one thread onto another, or onto the main looper,
        // run in a later round. Each thread is waited on for at most five seconds per round.
        for (int i = 0; i < 15; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only live handler threads with a looper take part; the main looper is idled
                // separately below.
                if (thread instanceof HandlerThread && thread.isAlive() && ((HandlerThread) thread).getLooper() != null) {
                    final CountDownLatch done = new CountDownLatch(1);
                    // Once the posted marker runs, everything queued before it on that thread has
                    // run. post returns false when the looper is quitting, and then there is
                    // nothing to wait for.
                    if (new Handler(((HandlerThread) thread).getLooper()).post(done::countDown)) {
                        done.await(5, TimeUnit.SECONDS);
                    }
                }
            }
            // Moving the clock 20 ms per round runs due main-thread messages and lets the paused
            // choreographer deliver a frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // Settles until the condition holds: the engine's threads run on real time
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds; the final assertion fails the test if the condition still
        // does not hold.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            settle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Reads up to 1000 events through the store's asynchronous fetch. The wait loop idles the main
     * looper while it polls, so a callback posted there can run, and it gives up after ten
     * seconds.
     */
    static List<JSONObject> storedEvents(EventEngine tracker) throws Exception {
        final List<JSONObject> result = new ArrayList<JSONObject>();
        final boolean[] done = new boolean[1];
        tracker.store.fetchEvents(1000, new EventQueue.EventsCallback() {
            @Override
            public void onEventsLoaded(List<EventEnvelope> events) {
                for (EventEnvelope envelope : events) {
                    result.add(envelope.getPayload());
                }
                done[0] = true;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done[0]);
        return result;
    }

    /**
     * Keeps each event whose top-level values include value, adding it once even when several
     * members match. For example, {"name":"level","level":3} matches "level" through its name and
     * the Integer 3 through its parameter.
     */
    private static List<JSONObject> withValue(List<JSONObject> events, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject event : events) {
            for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                if (value.equals(event.opt(keys.next()))) {
                    found.add(event);
                    break;
                }
            }
        }
        return found;
    }

    // The platform's connectivity action and service are hidden names: the receiver is told directly
    private static void connect(ConnectivityReceiver receiver) throws Exception {
        // Sets the private connected flag and then calls notifyListeners, so the listeners waiting
        // for connectivity run at once.
        Field connected = ConnectivityReceiver.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.setBoolean(receiver, true);
        Method notify = ConnectivityReceiver.class.getDeclaredMethod("notifyListeners");
        notify.setAccessible(true);
        notify.invoke(receiver);
    }

    /**
     * Returns a copy of the receiver's listeners of the given type, taken while holding the
     * receiver's monitor. The tests count these copies to see which requests still wait for
     * connectivity.
     */
    static List<Object> waiting(ConnectivityReceiver receiver, Class<?> type) throws Exception {
        Field listeners = ConnectivityReceiver.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        List<Object> found = new ArrayList<Object>();
        synchronized (receiver) {
            for (Object listener : (Iterable<?>) listeners.get(receiver)) {
                if (type.isInstance(listener)) {
                    found.add(listener);
                }
            }
        }
        return found;
    }

    // Requests that HttpClient's method (sendJson or fetch) tried and logged as failed
    private static int failedRequests(String method) {
        // Counts logged IOExceptions whose stack trace passes through the named HttpClient method.
        // The break makes each log item count at most once.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable instanceof IOException) {
                for (StackTraceElement frame : item.throwable.getStackTrace()) {
                    if (frame.getClassName().equals(HttpClient.class.getName()) && frame.getMethodName().equals(method)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    // The server's config answer, through the handler that SyncManager.sendReport gives the request
    private static void answerConfig(SyncManager syncManager, int status, JSONObject body) throws Exception {
        // A fresh ResponseHandler for syncManager receives a response with the given status and
        // body. settle then lets the listeners and store writes it triggers run.
        new ResponseHandler(syncManager).onResponse(new HttpResponse(body.toString(), status, "", 10));
        settle();
    }

    @Test
    public void recordedEventsAreStoredWithTheirParameters() throws Exception {
        start(false);
        EventEngine tracker = manager.eventTracker();

        tracker.logEvent("purchase", new JSONObject().put("price", 12));
        // Both calls store an event; withValue finds this one through its name, "level", not
        // through its int parameter 3.
        tracker.recordEvent("level", new JSONObject().put("level", 3), null);
        // Events are stored asynchronously, so the test waits for the later one before reading
        // both.
        await(() -> withValue(storedEvents(tracker), "level").size() == 1);

        List<JSONObject> events = storedEvents(tracker);
        List<JSONObject> purchase = withValue(events, "purchase");
        assertEquals(1, purchase.size());
        assertEquals(12, purchase.get(0).getInt("price"));
        assertEquals(1, withValue(events, "level").size());
        assertEquals(3, withValue(events, "level").get(0).getInt("level"));
    }

    @Test
    public void aRecordIsKnownByItsUniqueIdWhateverItsPayload() throws Exception {
        // Two records from distinct envelopes with the same id and equal payloads collapse into
        // one set entry, so TraceRecord's equality does not depend on the envelope instance.
        Set<TraceRecord> records = new HashSet<TraceRecord>();
        records.add(new TraceRecord(new EventEnvelope(new JSONObject().put("level", 3), false, "id-1")));
        records.add(new TraceRecord(new EventEnvelope(new JSONObject().put("level", 3), false, "id-1")));
        assertEquals(1, records.size());
    }

    @Test
    public void storedEventsAreBatchedToHttpClientAndKeptWhenTheRequestFails() throws Exception {
        start(false);
        EventEngine tracker = manager.eventTracker();
        tracker.logEvent("purchase", new JSONObject().put("price", 12));
        tracker.logEvent("level", new JSONObject().put("level", 3));
        await(() -> withValue(storedEvents(tracker), "level").size() == 1);
        // Going online before the config answer sends nothing, as the zero count of failed
        // sendJson calls shows.
        connect(tracker.requestSender.getConnectivity());
        assertEquals(0, failedRequests("sendJson"));

        // the config answer calls the listeners that the start registered: the tracker resumes and syncs
        answerConfig(manager.syncManager(), 200, new JSONObject());
        await(() -> failedRequests("sendJson") > 0);

        // the batch reached HttpClient, whose request cannot leave (hidden method name): the events stay
        int failed = failedRequests("sendJson");
        // Nothing reaches the local server: every attempt fails inside HttpClient.
        assertEquals(0, requests.get());
        assertEquals(1, withValue(storedEvents(tracker), "purchase").size());
        assertEquals(1, withValue(storedEvents(tracker), "level").size());

        // the tracker is not left sending: the next event's sync, after its delay, tries the kept batch again
        tracker.logEvent("retry", new JSONObject());
        await(() -> withValue(storedEvents(tracker), "retry").size() == 1);
        // Moving the main clock three minutes makes the delayed sync due; await then gives the
        // engine's threads real time to try the batch again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> failedRequests("sendJson") > failed);
        // After the second failure, the old events and the new one are all still stored.
        assertEquals(1, withValue(storedEvents(tracker), "purchase").size());
        assertEquals(1, withValue(storedEvents(tracker), "retry").size());
    }

    @Test
    public void sessionEndAndStartEventsFollowBackgroundAndForegroundAndCrashes() throws Exception {
        // Session start and end events carry the installed-application count as a value.
        // Installing 36 packages makes that count distinctive, so withValue can pick out these
        // events by it.
        for (int i = 0; i < 36; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            shadowOf(controller.get().getPackageManager()).installPackage(info);
        }
        // Boxed as Integer so that withValue's equals matches the Integer that JSONObject holds.
        Integer installed = controller.get().getPackageManager().getInstalledApplications(0).size();
        List<Throwable> crashes = new ArrayList<Throwable>();
        // Collects crashes instead of letting them end the run; the SDK's start installs its own
        // handler over this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
        start(false);
        EventEngine tracker = manager.eventTracker();
        // the start itself sends the first start event
        await(() -> withValue(storedEvents(tracker), installed).size() == 1);

        controller.pause().stop();
        // end event on background
        await(() -> withValue(storedEvents(tracker), installed).size() == 2);

        controller.start().resume();
        // start event on foreground
        await(() -> withValue(storedEvents(tracker), installed).size() == 3);

        // Starting and resuming an activity whose session is already open must add no event.
        controller.start().resume();
        settle();
        assertEquals("no start event while the session is open", 3,
                withValue(storedEvents(tracker), installed).size());

        RuntimeException crash = new RuntimeException("crash");
        // The current default handler is now the SDK's; calling it directly simulates a crash on
        // this thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // end event on a crash, then the app's own handler
        await(() -> withValue(storedEvents(tracker), installed).size() == 4);
        // The app's handler received this crash, and only once.
        assertEquals(1, crashes.size());
        assertEquals(crash, crashes.get(0));
    }

    @Test
    public void configAnswerIsCachedAppliedAndToldToTheListeners() throws Exception {
        start(false);
        SyncManager syncManager = manager.syncManager();
        final List<SyncManager> told = new ArrayList<SyncManager>();
        syncManager.addListener(new ConfigListener() {
            @Override
            public void onReady(SyncManager result) {
                told.add(result);
            }
        }, false);
        settle();

        // a failed answer applies nothing and tells no one
        answerConfig(syncManager, 500, new JSONObject());
        assertTrue(told.isEmpty());

        // The key that decodeString yields from these arguments carries the retry delay, as the
        // assertions on getRetryDelayMs below show.
        String retryKey = SyncManager.decodeString(123, (char) 0, 3);
        answerConfig(syncManager, 200, new JSONObject().put(retryKey, 1234));
        assertEquals(1, told.size());
        assertEquals(syncManager, told.get(0));
        assertEquals(1234, syncManager.getRetryDelayMs());
        // the answer is cached in the SyncManager's store
        boolean cached = false;
        // Scans every unencrypted preference. Only values starting with "{" are parsed, so other
        // stored strings do not throw.
        for (String value : syncManager.preferences.getAllNonEncrypted("*").values()) {
            cached |= value.startsWith("{") && new JSONObject(value).optInt(retryKey) == 1234;
        }
        assertTrue(cached);
    }

    @Test
    public void cachedConfigIsAppliedAtTheNextStart() throws Exception {
        start(false);
        String retryKey = SyncManager.decodeString(123, (char) 0, 3);
        // The default delay before any config has been cached is 5000 ms.
        assertEquals(5000, manager.syncManager().getRetryDelayMs());
        // Writes a cached config with a 4321 ms retry delay directly under the store key that
        // decodeString yields.
        manager.syncManager().preferences.putNonEncryptedKey(SyncManager.decodeString(48, (char) 0, 13),
                new JSONObject().put(retryKey, 4321).toString());

        // The singletons are reset but the stored preference survives, so the second start reads
        // the cached config.
        StartTest.resetSingletons();
        start(false);
        assertEquals(4321, manager.syncManager().getRetryDelayMs());
    }

    @Test
    public void loggedErrorBecomesAnErrorEvent() throws Exception {
        // in test mode the SyncManager is online: no error event is sampled away
        start(true);
        EventEngine tracker = manager.eventTracker();

        // The error event carries both the tag and the message as values: withValue finds it by
        // the message and then filters by the tag.
        ErrorLogger.logError("engine-tag", "engine-failure", new IllegalStateException("x"), false);
        await(() -> withValue(storedEvents(tracker), "engine-failure").size() > 0);

        List<JSONObject> errors = withValue(storedEvents(tracker), "engine-failure");
        assertEquals(1, errors.size());
        assertEquals(1, withValue(errors, "engine-tag").size());
    }

    @Test
    public void valueFetchAndConfigReportWaitForConnectivityAndRunWhenConnected() throws Exception {
        // the value server's root, through the SDK's own override, before the start copies it
        TracebackManager.getInstance().sendPing("http://127.0.0.1:" + server.getAddress().getPort());
        start(false);
        // the config answer lets the value loader send its deferred request: offline, it waits (ConnectRetry),
        // as does the config report of the start (ReportCallback)
        answerConfig(manager.syncManager(), 200, new JSONObject());
        ConnectivityReceiver receiver = manager.requestSender().getConnectivity();
        // The value fetch waits as exactly one ConnectRetry, and the config report as at least one
        // ReportCallback.
        await(() -> waiting(receiver, ConnectRetry.class).size() == 1 && waiting(receiver, ReportCallback.class).size() > 0);
        assertEquals(0, failedRequests("fetch"));
        assertEquals(0, failedRequests("sendJson"));

        connect(receiver);

        // both reach HttpClient, where their requests cannot leave (hidden method names)
        await(() -> failedRequests("fetch") == 1 && failedRequests("sendJson") > 0);
        // Once connected, every waiting listener has run and been removed from the receiver.
        assertEquals(0, waiting(receiver, ConnectRetry.class).size());
        assertEquals(0, waiting(receiver, ReportCallback.class).size());
        assertEquals(0, requests.get());
    }
}
