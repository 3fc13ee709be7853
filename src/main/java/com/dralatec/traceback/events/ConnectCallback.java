package com.dralatec.traceback.events;

/**
 * Told by the ConnectivityReceiver when the device is connected again.
 */
interface ConnectCallback {
    void onConnected();
}
