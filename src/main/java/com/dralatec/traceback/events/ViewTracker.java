/*
 * Keeps one shared list of views in step with ListenerAccessor.getViews() on each frame change and
 * reports the differences to ViewTreeWatcher listeners. The frame listener is registered with
 * FrameDispatcher as listeners are added and removed when the last one leaves. Each new listener
 * is first replayed the views already tracked.
 */
package com.dralatec.traceback.events;

import android.support.annotation.MainThread;
import android.view.View;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

public final class ViewTracker {

    private static ViewTracker instance;

    private FrameListener frameListener;
    private List<View> trackedViews = new ArrayList<View>();
    private List<ViewTreeWatcher> viewListeners = new ArrayList<ViewTreeWatcher>();
    private List<View> pendingViews = new ArrayList<View>();

    /**
     * Lazily created under the class lock so concurrent first calls share one instance.
     */
    public static synchronized ViewTracker getInstance() {
        if (instance == null) {
            instance = new ViewTracker();
        }
        return instance;
    }

    private ViewTracker() {
        final ViewTracker tracker = this;
        this.frameListener = new FrameListener() {
            @Override
            public void onFrameChanged() {
                List<View> currentViews = ListenerAccessor.getViews();
                tracker.pendingViews.clear();
                // pendingViews starts as every tracked view, and views seen this frame are taken
                // out, so what remains is views that disappeared. Example: tracked A,B and current
                // B,C gives pending A; C is added and reported, then A is removed and reported,
                // leaving tracked B,C.
                tracker.pendingViews.addAll(tracker.trackedViews);

                //Mark all found views as good, so we don't remove them from trackedViews
                for (int i = 0; i < currentViews.size(); ++i) {
                    View view = currentViews.get(i);
                    tracker.pendingViews.remove(view);

                    //Add all the views we weren't already tracking
                    if (!tracker.trackedViews.contains(view)) {
                        tracker.trackedViews.add(view);
                        tracker.dispatchViewAdded(view);
                    }
                }

                //Remove any views we were tracking that didn't show up this frame
                for (int i = 0; i < tracker.pendingViews.size(); ++i) {
                    View view = tracker.pendingViews.get(i);
                    tracker.trackedViews.remove(view);
                    tracker.dispatchViewRemoved(view);
                }

                tracker.pendingViews.clear();
            }
        };
    }

    public void addListener(final ViewTreeWatcher listener) {
        synchronized (this) {
            this.viewListeners.add(listener);
        }
        // Called for every added listener, not only the first.
        FrameDispatcher.getInstance().addFrameListener(this.frameListener);
        final ViewTracker tracker = this;
        // The replay runs on the main thread, which the dispatch methods are annotated for, so the
        // new listener starts from the same views earlier listeners were told about.
        ThreadUtils.runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                //Send all the currently known views to the new listener
                for (View view : tracker.trackedViews) {
                    listener.onViewAdded(view);
                }
            }
        });
    }

    public void removeListener(ViewTreeWatcher listener) {
        synchronized (this) {
            this.viewListeners.remove(listener);
            if (this.viewListeners.size() == 0) {
                FrameDispatcher.getInstance().removeFrameListener(this.frameListener);
            }
        }
    }

    @MainThread
    private synchronized void dispatchViewAdded(View view) {
        for (ViewTreeWatcher watcher : this.viewListeners) {
            watcher.onViewAdded(view);
        }
    }

    @MainThread
    private synchronized void dispatchViewRemoved(View view) {
        for (ViewTreeWatcher watcher : this.viewListeners) {
            watcher.onViewRemoved(view);
        }
    }
}
