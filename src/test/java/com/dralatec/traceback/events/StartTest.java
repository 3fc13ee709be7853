/*
 * Tests the SDK's start under Robolectric, from the public initialize call through to the
 * manager's initialized flag. Before each test, setUp clears the two singletons by reflection,
 * pauses the choreographer, builds a fresh Activity and empties the captured log. Two helpers let
 * a test wait for work on other threads: awaitStart idles the main looper until the flag is set,
 * and drainBackground waits until a marker posted to the background thread has run. The tests
 * cover a full start with the fallback id as user id, a second initialize that leaves the first
 * start's state in place, an empty key, and a start with no user id and advertising id collection
 * off.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.dralatec.traceback.DralatecConfig;
import com.dralatec.traceback.DralatecTraceback;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Passed as the context to initialize; the manager is expected to hold its application context
     * rather than the Activity itself.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Without this, getInstance in a test body would return the manager that an earlier test
        // already started.
        resetSingletons();
        // The SDK follows every frame while it tracks views: frames come only when the clock moves
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops log lines written while the Activity was built, so errorLogged sees only errors
        // from the test's own calls.
        ShadowLog.clear();
    }

    // The SDK's singletons outlive a test in Robolectric's sandbox: each test starts from a new process state
    public static void resetSingletons() throws Exception {
        // The static field "instance" is set to null on the manager and the tracker; the null
        // owner passed to set is valid only because the field is static, and a renamed field makes
        // every test fail here with NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{TracebackManager.class, ActivityTracker.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    // Runs the main looper until the background start has finished
    public static TracebackManager awaitStart(TracebackManager manager) throws Exception {
        // The 20000 ms deadline with a 20 ms sleep per round allows about 1000 polling rounds
        // before giving up.
        long deadline = System.currentTimeMillis() + 20000;
        while (!manager.initialized && System.currentTimeMillis() < deadline) {
            // With the looper paused, tasks queued on the main thread run only when the test idles
            // it, so the start's main-thread steps would never run without this call.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Reached with the flag still false only when the deadline passed, and the message names
        // the step the start did not reach.
        assertTrue("the start reached finishStartup()", manager.initialized);
        return manager;
    }

    // Waits until the background thread has run what was posted to it before
    static void drainBackground() throws Exception {
        // A count of one: the single marker runnable below releases the wait.
        final CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.postToBackground(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // await returns false after 10 seconds, so a stuck background thread fails the test
        // instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * True as soon as any captured line has ERROR priority; because setUp clears the log, only
     * lines written during the test count.
     */
    private static boolean errorLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initializeRunsTheWholeStartWithTheFallbackIdAsUserId() throws Exception {
        // No config is given, so the start has no user id of its own and must fall back to the
        // provider's id.
        DralatecTraceback.getInstance().initialize(activity, "app-key");

        TracebackManager manager = awaitStart(TracebackManager.getInstance());
        assertEquals("app-key", manager.settings().getAppKey());
        assertNotNull(manager.syncManager());
        assertNotNull(manager.eventTracker());
        assertNotNull(manager.connectorManager());
        assertNotNull(manager.keevaStore());
        assertSame(activity.getApplicationContext(), manager.context());
        // Asked again for the same context, the provider is expected to give the id the start
        // already used as user id.
        String fallbackId = FallbackIdProvider.getInstance(activity).getId();
        assertFalse(fallbackId.isEmpty());
        assertEquals(fallbackId, manager.settings().getUserId());
    }

    @Test
    public void secondInitializeTakesTheAlreadyInitializedBranch() throws Exception {
        DralatecTraceback.getInstance().initialize(activity, "app-key");
        TracebackManager manager = awaitStart(TracebackManager.getInstance());
        EventEngine tracker = manager.eventTracker();

        // Called straight on the manager with a different key and a user id, after the first start
        // has finished.
        manager.initialize(activity, "other-key", new DralatecConfig.Builder().setUserId("user-1").build());
        // Whatever this second call posted to the background thread has run before the asserts
        // below.
        drainBackground();

        // The same engine instance shows the second call did not rebuild the components.
        assertSame(tracker, manager.eventTracker());
        assertEquals("app-key", manager.settings().getAppKey());
        assertFalse("user-1".equals(manager.settings().getUserId()));
    }

    @Test
    public void emptyKeyTakesTheErrorBranch() throws Exception {
        TracebackManager manager = TracebackManager.getInstance();
        // A user id is set, so the empty key is the only reason the start can stop.
        manager.initialize(activity, "", new DralatecConfig.Builder().setUserId("user-1").build());
        drainBackground();

        assertTrue(errorLogged());
        assertFalse(manager.initialized);
        // A null sync manager shows the start stopped before any component was built.
        assertNull(manager.syncManager());
    }

    @Test
    public void noUserIdAndNoAdvertisingIdRefusesTheStart() throws Exception {
        TracebackManager manager = TracebackManager.getInstance();
        // With advertising id collection off and no user id in the config, the start has no source
        // for a user id.
        manager.initialize(activity, "app-key", new DralatecConfig.Builder().setCollectAdvertisingId(false).build());
        drainBackground();

        assertTrue(errorLogged());
        assertFalse(manager.initialized);
        assertNull(manager.syncManager());
    }
}
