/*
 * A callback without arguments, passed to the setupFrameListener methods.
 */
package com.dralatec.traceback;

public interface FrameListener {

    void onFrameChanged();
}
