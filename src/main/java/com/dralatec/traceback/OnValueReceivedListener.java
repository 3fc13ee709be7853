package com.dralatec.traceback;

/**
 * Receives a value that was loaded for a key.
 */
public interface OnValueReceivedListener {
    void onValueReceived(String key, String value);
}
