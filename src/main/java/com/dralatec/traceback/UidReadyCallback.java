/*
 * Single-method callback interface through which a uid string is delivered.
 */
package com.dralatec.traceback;

public interface UidReadyCallback {
    void onUidReady(String uid);
}
