package com.dralatec.traceback.example;

import com.dralatec.traceback.events.StartTest;
import com.dralatec.traceback.events.TracebackManager;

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
        StartTest.awaitStart(TracebackManager.getInstance());
        System.out.println("Traceback started in ExampleActivity: initialized=true");
    }
}
