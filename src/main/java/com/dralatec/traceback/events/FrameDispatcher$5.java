/*
 * Keeps one Choreographer frame callback alive for a FrameDispatcher. safeRun creates that
 * callback once, stores it on the dispatcher and posts it. Each frame it checks the dispatcher's
 * frameScheduled flag, notifies a snapshot of the listeners, and posts itself again only while
 * scheduling is on and listeners remain. Otherwise it clears frameScheduled. All reads and writes
 * of the dispatcher's fields happen while holding the dispatcher's monitor.
 */
package com.dralatec.traceback.events;

import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted by scheduleFrame on the main looper: tells every FrameListener of each frame while frames
 * are scheduled and listeners exist.
 */
final class FrameDispatcher$5 extends SafeRunnable {

    private final FrameDispatcher dispatcher;

    FrameDispatcher$5(FrameDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void safeRun() {
        synchronized (this.dispatcher) {
            if (this.dispatcher.frameCallback == null) {
                this.dispatcher.frameCallback = new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        // Passes the callback itself so onFrame can repost the same instance.
                        onFrame(this);
                    }
                };
            }
            // Removing before posting leaves at most one pending callback, so running safeRun
            // several times does not deliver several calls per frame.
            Choreographer.getInstance().removeFrameCallback(this.dispatcher.frameCallback);
            Choreographer.getInstance().postFrameCallback(this.dispatcher.frameCallback);
        }
    }

    private void onFrame(Choreographer.FrameCallback callback) {
        List<FrameListener> current;
        synchronized (this.dispatcher) {
            if (!this.dispatcher.frameScheduled) {
                return;
            }
            // Listeners are copied and called outside the lock, so a listener can add or remove
            // listeners without altering the loop or blocking other threads.
            current = new ArrayList<FrameListener>(this.dispatcher.listeners);
        }
        for (FrameListener listener : current) {
            listener.onFrameChanged();
        }
        synchronized (this.dispatcher) {
            // When either condition fails, the callback is not reposted and the flag is cleared,
            // which ends the frame loop until something schedules it again.
            if (this.dispatcher.frameScheduled && !this.dispatcher.listeners.isEmpty()) {
                Choreographer.getInstance().postFrameCallback(callback);
            } else {
                this.dispatcher.frameScheduled = false;
            }
        }
    }
}
