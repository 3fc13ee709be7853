/*
 * Runs frame callbacks on the main thread for as long as at least one listener is registered, and
 * stops and resumes them as the app goes to the background and comes back. The singleton's
 * listener set and frameScheduled flag are guarded by the instance lock. Listener changes are
 * posted to the main-thread handler, so they take effect after the call returns.
 * registerAppStateListener starts everything; addFrameListener triggers scheduling once listeners
 * exist.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;
import java.util.Set;

public final class FrameDispatcher {
    Choreographer.FrameCallback frameCallback;
    /**
     * Set once a frame task is posted, so repeated scheduleFrame calls post only one. pauseFrames
     * clears it, which lets the return to the foreground post again.
     */
    boolean frameScheduled;
    /**
     * Bound to the main looper, so listener edits and frame tasks run on the UI thread whatever
     * thread calls in.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A HashSet, so adding the same listener twice keeps one entry.
     */
    Set<FrameListener> listeners = new HashSet();
    private ActivityLifecycleAdapter appStateListener;
    private static FrameDispatcher instance;

    private FrameDispatcher() {
    }

    public static synchronized FrameDispatcher getInstance() {
        if (instance == null) {
            instance = new FrameDispatcher();
        }
        return instance;
    }

    /**
     * The null check makes repeat calls do nothing. The scheduleFrame call here posts nothing
     * until a listener has been added.
     */
    public final synchronized void registerAppStateListener() {
        if (this.appStateListener == null) {

            this.appStateListener = new ActivityLifecycleAdapter() {

                @Override
                public final void onAppSentToBackground(Activity activity) {
                    FrameDispatcher.this.pauseFrames();
                }

                @Override
                public final void onAppReturnedToForeground(Activity activity) {
                    FrameDispatcher.this.scheduleFrame();
                }
            };
            ActivityTracker.getInstance().addListener(this.appStateListener);
            scheduleFrame();
        }
    }

    /**
     * Both the addition and the scheduling happen on the main thread after posting. The lock is
     * reentrant, so the nested synchronized scheduleFrame call does not block.
     */
    public final void addFrameListener(final FrameListener frameListener) {
        this.handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                synchronized (FrameDispatcher.this) {
                    FrameDispatcher.this.listeners.add(frameListener);
                    FrameDispatcher.this.scheduleFrame();

                }
            }
        });
    }

    /**
     * Leaves frameScheduled untouched, so a frame task already posted still runs.
     */
    public final void removeFrameListener(final FrameListener frameListener) {
        this.handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                synchronized (FrameDispatcher.this) {
                    FrameDispatcher.this.listeners.remove(frameListener);
                }
            }
        });
    }

    private synchronized void scheduleFrame() {
        // With an empty set, nothing is posted and the flag stays false, so the first
        // addFrameListener can start frames.
        if (!this.frameScheduled && !this.listeners.isEmpty()) {
            this.frameScheduled = true;
            this.handler.post(new FrameDispatcher$5(this));
        }
    }

    /**
     * Only resets the flag; a task already queued on the handler is not removed.
     */
    private synchronized void pauseFrames() {
        this.frameScheduled = false;
    }

}
