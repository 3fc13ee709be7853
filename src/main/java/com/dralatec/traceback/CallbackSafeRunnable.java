package com.dralatec.traceback;

/**
 * A SafeRunnable that an ad listener hands to its handler as a callback, to run on the connector thread.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
