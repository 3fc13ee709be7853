package com.dralatec.traceback.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.events.TracebackManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The README's start command: runs the example host under Robolectric until the SDK's own start has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    @Test
    public void hostStartsTheSdk() throws Exception {
        // frames would follow each other at once under Robolectric: the SDK follows every frame
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Field initialized = TracebackManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        long deadline = System.currentTimeMillis() + 30000;
        while (!initialized.getBoolean(TracebackManager.getInstance()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        boolean started = initialized.getBoolean(TracebackManager.getInstance());
        System.out.println("Traceback started in ExampleActivity: initialized=" + started);
        assertTrue(started);
    }
}
