package com.dralatec.traceback.events;

import android.view.MotionEvent;
import android.view.View;

/**
 * Remembers the app's last touch: a touch listener is chained in front of the listener of each
 * window's root view. The last touch is a TouchInfo of (x, y, time, duration); all -1 until a touch.
 */
public final class TouchTracker {

    private static TouchTracker instance;

    private TouchInfo lastTouch = new TouchInfo(-1, -1, -1L, -1L);
    private boolean tracking;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                setLastTouch(new TouchInfo((int) event.getRawX(), (int) event.getRawY(),
                        System.currentTimeMillis(), event.getEventTime() - event.getDownTime()));
            }
            return false;
        }
    };

    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        return instance;
    }

    private TouchTracker() {
    }

    public final synchronized void startTracking() {
        if (tracking) {
            return;
        }
        tracking = true;
        ViewTracker.getInstance().addListener(new ViewTreeWatcher() {
            @Override
            public void onViewAdded(View view) {
                FieldFinder.addOnTouchListener(view, touchListener);
            }

            @Override
            public void onViewRemoved(View view) {
            }
        });
    }

    public final synchronized TouchInfo getLastTouch() {
        return lastTouch;
    }

    private synchronized void setLastTouch(TouchInfo touch) {
        lastTouch = touch;
    }
}
