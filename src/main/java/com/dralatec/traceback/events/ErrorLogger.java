/*
 * Routes error and message logs to the local log through LogUtils and forwards them to an
 * EventTracker registered with setErrorReporter. The tracker is held weakly, so this class never
 * keeps it alive. Entry points read the source line from a fixed depth in the current stack trace,
 * then funnel into reportLog, except logMessage, which calls trackEvent itself. Every method
 * catches any Throwable, so logging never throws back to its caller. Until setErrorReporter runs,
 * reporterRef is null; the forwarding step then throws, and the catch absorbs it, so only the
 * local log lines appear.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ErrorLogger {
    /**
     * If the tracker is garbage collected, get() returns null and forwarding is skipped.
     */
    private static WeakReference<EventTracker> reporterRef;

    public static void setErrorReporter(EventTracker reporter) {
        reporterRef = new WeakReference<EventTracker>(reporter);
    }

    /**
     * Follows getCause links to the innermost cause; the argument must not be null.
     */
    public static Throwable rootCause(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

    /**
     * Always passes force as true.
     */
    public static void logError(String tag, String message, Throwable throwable, boolean isException) {
        try {
            logWithStack(tag, message, throwable, isException, true);
        } catch (Throwable ignored) {
            // Logging failures are ignored
        }
    }

    public static void logWithStack(String tag, String message, Throwable throwable, boolean isException, boolean force) {
        try {
            // A fixed frame index is read, so the line is only meaningful when the call arrives
            // through the expected number of wrapper frames; a shorter stack throws and is
            // swallowed.
            int callerLine = Thread.currentThread().getStackTrace()[4].getLineNumber();

            // The non-exception path logs a prefix with the line and then the message with its
            // throwable. The exception path logs the message alone, and logs the throwable
            // separately only when it is not null.
            if (!isException) {
                LogUtils.LogError(tag, decodeText(
                        Placeholders.ints(10, 100), 19).intern() + callerLine);
                LogUtils.LogError(tag, message, throwable);

            } else {
                LogUtils.ExtLogError(tag, message);

                if (throwable != null) {
                    LogUtils.LogError(tag, decodeText(
                            Placeholders.ints(4, 200), 8).intern(), throwable);
                }
            }

            // Passes report as false, so reportLog does not log these lines locally a second time;
            // the line number is already baked into the caller text.
            reportLog(tag, message, decodeText(
                    Placeholders.ints(6, 300), 10).intern()
                    + callerLine, callerLine, throwable, null, false, force);
        } catch (Throwable ignored) {
            // Logging failures are ignored
        }
    }

    public static void logWithJson(String tag, String message, String caller, Throwable throwable, JSONObject json) {
        try {
            // Depth 5 expects one more wrapper frame than logWithCaller, which reads depth 4.
            int line = Thread.currentThread().getStackTrace()[5].getLineNumber();
            // With report true, reportLog appends the line to caller and logs locally before
            // forwarding.
            reportLog(tag, message, caller, line, throwable, json, true, false);
        } catch (Throwable ignored) {
            // Logging failures are ignored
        }
    }

    public static void logWithCaller(String tag, String message, String caller, Throwable throwable) {
        try {
            int line = Thread.currentThread().getStackTrace()[4].getLineNumber();
            reportLog(tag, message, caller, line, throwable, null, false, false);
        } catch (Throwable ignored) {
            // Logging failures are ignored
        }
    }

    private static void reportLog(String tag, String message, String caller, int line, Throwable throwable, JSONObject json, boolean report, boolean force) {
        try {
            if (report) {
                // String concatenation turns a null caller into the text "null" before the
                // separator and line are appended.
                caller += decodeText(
                        Placeholders.ints(2, 400), 1).intern() + line;
                LogUtils.LogError(tag, decodeText(
                        Placeholders.ints(6, 500), 11).intern() +
                        caller + decodeText(
                        Placeholders.ints(8, 600), 13).intern());
                LogUtils.LogError(tag, message, throwable);
            }

            EventTracker tracker = reporterRef.get();
            if (tracker != null) {
                // Log.getStackTraceString returns an empty string for a null throwable.
                tracker.recordEvent(tag, message, caller, Log.getStackTraceString(throwable), json, force);
            }
        } catch (Throwable ignored) {
            // Logging failures are ignored
        }
    }

    /**
     * Here json is a plain string, and forwarding goes to trackEvent, not recordEvent.
     */
    public static void logMessage(String tag, String msg, String callerName, String json) {
        try {
            String effectiveCaller;
            int line;

            effectiveCaller = callerName;
            // The line is read before the empty-caller check, so it is wasted when the method
            // returns early.
            line = Thread.currentThread().getStackTrace()[4].getLineNumber();

            // If no effectiveCaller was given, it is meaningless to report the log as an error
            if (TextUtils.isEmpty(effectiveCaller)) {
                return;
            }

            effectiveCaller = effectiveCaller + decodeText(
                    Placeholders.ints(2, 700), 1).intern() + line;
            LogUtils.LogError(tag, decodeText(
                    Placeholders.ints(6, 800), 11).intern() +
                    effectiveCaller + decodeText(
                    Placeholders.ints(8, 900), 13).intern());
            // The separator and json are appended only when json is not null.
            LogUtils.LogError(tag, msg + ((json != null) ? (decodeText(
                    Placeholders.ints(2, 1000), 1).intern() + json) : ""));

            EventTracker tracker = reporterRef.get();
            if (tracker != null) {
                tracker.trackEvent(tag, msg, effectiveCaller, json);
            }
        } catch (Throwable ignored) {
            // Logging failures are ignored
        }
    }

    /**
     * Each pair of ints becomes four chars: the high and low 16 bits of each int. The output has
     * twice as many chars as there are ints and is then cut to length; for example, 10 ints give
     * 20 chars, and 19 are kept. data must hold an even count.
     */
    private static String decodeText(int[] data, int length) {
        // Each call works on a fresh copy, so whatever processBlock does to the array it gets
        // never reaches keyTable or later calls.
        int[] recycled = (int[]) keyTable.clone();

        char[] decoded = new char[data.length << 1];
        char[] block = new char[4];

        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) (data[i]);
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) (data[i + 1]);

            BlockCipher.processBlock(block, recycled, false);

            decoded[(i << 1)] = block[0];
            decoded[(i << 1) + 1] = block[1];
            decoded[(i << 1) + 2] = block[2];
            decoded[(i << 1) + 3] = block[3];
        }

        return new String(decoded, 0, length);
    }

    private static int[] keyTable = Placeholders.ints(18, 0);
}
