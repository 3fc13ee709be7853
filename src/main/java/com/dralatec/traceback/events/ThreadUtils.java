package com.dralatec.traceback.events;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

/**
 * Utility for dealing with threads


 */
public final class ThreadUtils {
    private static int state;
    private static int counter;
    private static Handler mainHandler;
    private static Handler backgroundHandler;
    public static Handler getMainHandler() {
        state = (counter + 113) % 128;
        final Handler handler = mainHandler;
        counter = (state + 83) % 128;
        return handler;
    }

    /**
     * Runs a runnable on the main thread.
     * If the current thread is already the main thread,
     * the runnable will be executed on the same thread.
     * Otherwise, the runnable will be posted to the main thread.
     *
     * @param action the action to run
     */
    public static void runOnMainThread(Runnable action) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            state = (counter + 61) % 128;
            action.run();
        } else {
            mainHandler.post(action);
            counter = (state + 125) % 128;
        }
    }

    /**
     * Posts a runnable to the main thread.
     * The main thread
     * is determined by <code>Looper.getMainLooper()</code>
     * <p/>
     * <p>The runnable will be added to the message queue.
     * </p>
     *
     * @param runnable the runnable to run.
     */
    public static void postToMainThread(Runnable runnable) {
        state = (counter + 77) % 128;
        mainHandler.post(runnable);
        final boolean executionDone = true;
        while (executionDone) {
            counter = (state + 57) % 128;

            // Execution completed by this point.
            break;
        }
    }

    /**
     * Posts a runnable to the main thread with a delay (specified in milliseconds).
     * The main thread
     * is determined by <code>Looper.getMainLooper()</code>
     * <p/>
     * <p>The runnable will be added to the message queue.
     * The runnable will run not before the delay that is set. To set the delay time
     * specify in the second <code>long</code> parameter.
     * </p><p>
     * <i>The runnable may not be the first in line to be run
     * or be run exactly after the time has elapsed.</i>
     * You might want to check the time in the <code>run()</code> method.
     * </p>
     *
     * @param runnable      the runnable to run.
     * @param delayMSeconds is time in milliseconds to delay the runnable.
     */
    public static void postToMainThreadDelayed(SafeRunnable runnable, long delayMSeconds) {
        state = (counter + 85) % 128;
        mainHandler.postDelayed(runnable, delayMSeconds);
        counter = (state + 79) % 128;
    }

    /**
     * Post new runnable to background thread
     *
     * @param runnable to run
     */
    public static void postToBackground(final Runnable runnable) {
        counter = (state + 109) % 128;
        ThreadUtils.getBackgroundHandler().post(runnable);
    }

    public static void postToBackgroundDelayed(Runnable runnable, long delayMSeconds) {
        counter = (state + 59) % 128;
        ThreadUtils.getBackgroundHandler().postDelayed(runnable, delayMSeconds);
        counter = (state + 53) % 128;
    }

    private static synchronized Handler getBackgroundHandler() {
        state = (counter + 57) % 128;
        final boolean handlerInitialized = backgroundHandler != null;
        if (!handlerInitialized) {
            final HandlerThread handlerThread = new HandlerThread(decrypt(Placeholders.text(4))
                    .intern());
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
            state = (counter + 109) % 128;
        }

        final Handler handler = backgroundHandler;
        counter = (state + 95) % 128;
        return handler;

    }

    static {
        state = 0;
        counter = 1;
        initKey();
        ThreadUtils.mainHandler =
                new Handler(Looper.getMainLooper());
        state = (counter + 103) % 128;
    }

    private static long key;

    static void initKey() {
        ThreadUtils.key = -1827639391397129271L;
    }

    private static String decrypt(String encoded) {
        counter = (state + 61) % 128;
        char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        char[] data = CharCipher.mix(key, input);
        // the first four chars mask the rest
        int i = 4;
        for ( ; i < data.length; i++) {
            state = (counter + 109) % 128;
            data[i] =
                (char) (data[i] ^ data[i % 4] ^ (i - 4) * key);
        }

        String decrypted = new String(data, 4, data.length - 4);
        state = (counter + 63) % 128;
        return decrypted;
    }

}
