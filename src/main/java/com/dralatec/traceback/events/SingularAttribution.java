/*
 * initialize posts SingularAttribution$4 to the main Looper, which calls fetchAttribution and
 * schedules the SingularAttribution$3 check. fetchAttribution reads a boolean field of the
 * Singular SDK class by reflection, records that a request was made and, when the field is true,
 * asks for attribution data with a SingularAttribution$2 handler. That handler calls
 * deliverAttribution, which queues SingularAttribution$1 to pass the data to the listener and set
 * singularReady. The package-level static accessors give those companion classes access to the
 * three instance fields, and every method advances the static counters modulo 128.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.Singular;

/**
 * Singular code to initiate a attribution check until the first call succeeds.
 */

public final class SingularAttribution implements AttributionInitializer {

    /**
     * Mask, offset and longKey all enter the XOR that dstr applies to each char.
     */
    private static int mask;
    private static char offset;
    private static long longKey;
    static int branchState;
    static int branchSeed;

    static {
        longKey = 2684754416333365734L;
        branchState = 0;
        branchSeed = 1;
    }


    /**
     * Set only by markSingularReady; once true, SingularAttribution$3 stops fetching.
     */
    boolean singularReady = false;
    /**
     * Set by fetchAttribution once the reflective read succeeds, even when the SDK field reads
     * false.
     */
    boolean attributionRequested = false;
    /**
     * Compared with 20 by SingularAttribution$3 before it reposts itself.
     */
    int retryCount = 0;

    FieldFinder fieldFinder = new FieldFinder();

    /**
     * Returns the count from before the update; SingularAttribution$3 ignores that value.
     */
    static int incrementRetryCount(SingularAttribution singularAttribution) {
        int entry = branchState + 85;
        branchSeed = entry % 128;
        int previous;
        int updated;
        if ((entry % 2 == 0 ? 69 : 94) != 69) {
            previous = singularAttribution.retryCount;
            updated = previous + 1;
        } else {
            previous = singularAttribution.retryCount;
            updated = previous >> 1;
        }
        singularAttribution.retryCount = updated;
        int exit = branchState + 115;
        branchSeed = exit % 128;
        int exitParity = exit % 2;
        return previous;
    }

    static int getRetryCount(SingularAttribution singularAttribution) {
        int entry = branchSeed + 27;
        branchState = entry % 128;
        int count;
        if ((entry % 2 != 0 ? 1 : 0) != 0) {
            count = singularAttribution.retryCount;
            try {
                int fault = 9 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            count = singularAttribution.retryCount;
        }
        int exit = branchSeed + 99;
        branchState = exit % 128;
        int exitParity = exit % 2;
        return count;
    }

    static boolean markSingularReady(SingularAttribution singularAttribution) {
        int entry = branchSeed + 31;
        branchState = entry % 128;
        if (entry % 2 != 0) {
        }
        singularAttribution.singularReady = true;
        return true;
    }

    static boolean isAttributionRequested(SingularAttribution singularAttribution) {
        int entry = branchSeed + 19;
        branchState = entry % 128;
        int entryParity = entry % 2;
        boolean requested = singularAttribution.attributionRequested;
        int exit = branchSeed + 45;
        branchState = exit % 128;
        int exitParity = exit % 2;
        return requested;
    }

    static boolean isSingularReady(SingularAttribution singularAttribution) {
        int entry = branchSeed + 23;
        branchState = entry % 128;
        boolean ready;
        if ((entry % 2 != 0 ? 73 : 35) != 35) {
            ready = singularAttribution.singularReady;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            ready = singularAttribution.singularReady;
        }
        int exit = branchSeed + 41;
        branchState = exit % 128;
        int exitParity = exit % 2;
        return ready;
    }

    @Override
    final public void initialize(final Context context, final AttributionListener callback) {
        new Handler(Looper.getMainLooper()).post(new SingularAttribution$4(this, callback));
        int exit = branchSeed + 5;
        branchState = exit % 128;
        int exitParity = exit % 2;
    }

    static void fetchAttribution(final SingularAttribution singularAttribution, final AttributionListener attributionListener) {
        int entry = branchSeed + 59;
        branchState = entry % 128;
        int entryParity = entry % 2;

        try {
            // FieldFinder locates a boolean field on the Singular class; setAccessible lets the
            // next line read it even if it is private.
            Field field = singularAttribution.fieldFinder.findField(Singular.class, boolean.class, 0, true, 0, 0, false, 0);
            field.setAccessible(true);
            // Field.get ignores its argument for a static field, so passing the name works only
            // there; any failure in this block, including a missing field, goes to the catch
            // below.
            boolean sdkInitialized = (Boolean) field.get(field.getName());
            // Set before the check, so a later SingularAttribution$3 run still sees a request when
            // the SDK field was false.
            singularAttribution.attributionRequested = true;
            if (sdkInitialized) {
                Singular.getAttributionData(new SingularAttribution$2(singularAttribution, attributionListener));
            }
        }
        catch (Throwable e) {
            // The three log strings are rebuilt by dstr from Placeholders text; returning here
            // leaves attributionRequested unchanged when the failure came before it was set.
            ErrorLogger.logWithJson(dstr(Placeholders.text(4), Placeholders.text(4), '\0', 0, Placeholders.text(5)).intern(), dstr(Placeholders.text(4), Placeholders.text(4), '\uabcb', 1414611099, Placeholders.text(6)).intern(), dstr(Placeholders.text(4), Placeholders.text(4), '\0', 0, Placeholders.text(7)).intern(), e, null);
            return;
        }
        int exit = branchState + 59;
        branchSeed = exit % 128;

        if ((exit % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int len = ((Object[]) null).length;
        } catch (Throwable e) {
            throw e;
        }
    }

    static void deliverAttribution(SingularAttribution singularAttribution, Map attributionData, AttributionListener attributionListener) {
        // Hands delivery to SingularAttribution$1 through ThreadUtils.runOnMainThread instead of
        // calling the listener directly on the calling thread.
        ThreadUtils.runOnMainThread(new SingularAttribution$1(singularAttribution, attributionListener, attributionData));
        int exit = branchState + 73;
        branchSeed = exit % 128;
        int exitParity = exit % 2;
    }

    // Decodes an obfuscated string.
    static String dstr(String seed, String key, char firstMask, int keyShift, String data) {
        Object dataValue = data;
        Object keyValue = key;
        Object seedValue = seed;
        int position = 0;

        if ((data != null ? 1 : 0) != 0) {
            int step = branchSeed + 119;
            branchState = step % 128;
            if ((step % 2 != 0 ? 77 : 54) != 54) {
                dataValue = data.toCharArray();
                try {
                    int fault = 72 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                dataValue = data.toCharArray();
            }
        }
        char[] dataChars = (char[]) dataValue;
        if (key != null) {
            int step = branchState + 35;
            branchSeed = step % 128;
            int stepParity = step % 2;
            keyValue = key.toCharArray();
        }
        char[] keyChars = (char[]) keyValue;
        if ((seed != null ? 0 : 1) == 0) {
            int step = branchState + 49;
            branchSeed = step % 128;
            int stepParity = step % 2;
            seedValue = seed.toCharArray();
        }
        char[] seedCopy = ((char[]) seedValue).clone();
        char[] keyCopy = keyChars.clone();
        // Only seed char 0 and key char 2 change before the loop; ArrayMixer.swap then mixes the
        // two copies at each position.
        seedCopy[0] = (char) (firstMask ^ seedCopy[0]);
        keyCopy[2] += (char) keyShift;
        int length = dataChars.length;
        char[] result = new char[length];
        while (position < length) {
            int step = branchState + 83;
            branchSeed = step % 128;
            if (step % 2 == 0) {
                ArrayMixer.swap(seedCopy, keyCopy, position);
                result[position] = (char) (int) (((dataChars[position] ^ seedCopy[position % 2 - 3] ^ longKey) & mask) - offset);
                position += 117;
            } else {
                ArrayMixer.swap(seedCopy, keyCopy, position);
                // The seed index cycles 3, 0, 1, 2: position 0 reads seedCopy[3] and position 1
                // reads seedCopy[0]; the long XOR is cut to 16 bits.
                result[position] = (char) (int) (dataChars[position] ^ seedCopy[(position + 3) % 4] ^ longKey ^ mask ^ offset);
                position++;
            }
            int next = branchSeed + 43;
            branchState = next % 128;
            int nextParity = next % 2;
        }
        return new String(result);
    }
}
