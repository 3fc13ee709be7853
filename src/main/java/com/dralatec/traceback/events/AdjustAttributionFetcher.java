/*
 * Polls the Adjust SDK for the install attribution on the main thread and, once it is available,
 * hands it to the listener through an AttributionReport posted to the main thread. initialize
 * builds a retry runnable that checks again after five seconds while isListenerActive holds, then
 * posts a first check right away. Either check, once it sees an attribution, clears the handler
 * and the retry runnable, which ends polling. Helpers turn the attribution object into a string
 * map by reflection and read the device id, logging rather than throwing on failure.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustAttributionFetcher implements AttributionInitializer {
    /**
     * Key table read by decodeChars whenever it is non-null; fixedKeys is consulted only when this
     * is null.
     */
    private static byte[] signedKeys = {};

    private static int baseOffset = -245394538, stride = 120, scrambleKey = -305683692;


    private static short[] fixedKeys = null;

    /**
     * Main-looper handler on which retries are scheduled; set to null once an attribution has been
     * reported.
     */
    Handler handler;
    Runnable adjustListenerDelayed;

    /**
     * Read under the class lock before every reschedule; when false, polling stops after the
     * current attempt.
     */
    boolean isListenerActive = true;

    public AdjustAttributionFetcher() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initialize(Context context, final AttributionListener listener) {
        final AdjustAttributionFetcher that = this;
        // The runnable reschedules itself by reading the adjustListenerDelayed field, so clearing
        // that field ends the chain.
        adjustListenerDelayed = new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                // Any Throwable is swallowed without a reschedule, so a failing SDK call ends
                // polling.
                try {
                    AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();

                    if (attribution == null) {
                        synchronized (AdjustAttributionFetcher.class) {
                            if (isListenerActive) {
                                // Retry interval is 5 * 1000 = 5000 ms.
                                handler.postDelayed(adjustListenerDelayed, 5 * 1000);
                            }
                        }
                    } else {

                        if (attribution != null) {
                            ThreadUtils.runOnMainThread(new AttributionReport(that, listener, attribution));
                        }

                        // Dropping both references marks delivery as done; nothing further is
                        // posted from this path.
                        that.handler = null;
                        adjustListenerDelayed = null;
                    }
                } catch (Throwable e) {
                }
            }
        };

        Handler h = new Handler(Looper.getMainLooper());
        // The first check runs as soon as the main looper reaches it, instead of waiting out the
        // first five-second delay.
        h.post(new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                try {
                    final AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();

                    if (attribution == null) {
                        synchronized (AdjustAttributionFetcher.class) {
                            if (isListenerActive) {
                                handler.postDelayed(adjustListenerDelayed, 5*1000);
                            }
                        }
                    }
                    else {

                        if (attribution != null) {
                            ThreadUtils.runOnMainThread(new AttributionReport(that, listener, attribution));
                        }

                        that.handler = null;
                        adjustListenerDelayed = null;
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    // Decodes an obfuscated string from the key tables, starting from the given first character.
    private static String decodeChars(int lengthSeed, int firstChar, short addend, byte mask, int index) {
        StringBuilder sb = new StringBuilder();
        // A sum of exactly -1 means the length is read from the key table instead, e.g. -121 + 120
        // = -1.
        int length = lengthSeed + stride;
        boolean fromTable = length == -1;
        if (fromTable) {
            if (signedKeys != null) {
                length = (byte) (signedKeys[scrambleKey + index] + stride);
            } else {
                length = (short) (fixedKeys[scrambleKey + index] + stride);
            }
        }
        if (length > 0) {
            // Position starts at the far end of this entry's run and walks backward one key per
            // output character.
            int position = index + length - 2 + scrambleKey + (fromTable ? 1 : 0);
            char ch = (char) (firstChar + baseOffset);
            sb.append(ch);
            for (int count = 1; count < length; count++) {
                if (signedKeys != null) {
                    // Each character is the previous one plus a masked key delta, so the output is
                    // a running sum from the first character.
                    ch += (byte) (signedKeys[position--] + addend) ^ mask;
                } else {
                    ch += (short) (fixedKeys[position--] + addend) ^ mask;
                }
                sb.append(ch);
            }
        }
        return sb.toString();
    }


    /**
     * Reads only fields declared on the runtime class, not inherited ones; a field whose read or
     * String cast throws is skipped silently, and null values are left out.
     */
    static Map<String, String> collectFieldMap(Object obj) {
        Map<String, String> map = new HashMap<String, String>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            try {
                if (field.get(obj) != null) {
                    map.put(field.getName(), (String) field.get(obj));
                }
            } catch (Exception ignore) {
            }
        }
        return map;
    }

    /**
     * Returns null after logging if the SDK call throws.
     */
    static String fetchAdid() {
        try {
            return Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decodeChars(-121, 245394621, (short) 0, (byte) 0, 305683692).intern(),
                    decodeChars(-121, 245394607, (short) 0, (byte) 0, 305683714).intern(), e);
        }
        return null;
    }
}
