/*
 * Delivers a value saved earlier by InstallBroadcastAttribution to an AttributionListener on the
 * thread it is posted to. The raw stored string and the key-value pairs parsed from it go into one
 * map, the listener is called with a decoded name, and the saved preference is then cleared. The
 * constructor captures everything the run needs, and decode rebuilds short strings from slices of
 * encodedChars.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

final class SendTask extends SafeRunnable {
    // control-flow counters mixed in by the obfuscation
    private static int flowIndex;
    private static int flowMark = 1;
    /**
     * Pool that decode copies from; each call selects a slice by offset iArr[0] and length
     * iArr[1].
     */
    private static char[] encodedChars = Placeholders.chars(9);
    private Context context;
    private AttributionListener listener;
    private String stored;
    private InstallBroadcastAttribution attribution;

    SendTask(InstallBroadcastAttribution attribution, String stored, AttributionListener listener, Context context) {
        this.attribution = attribution;
        this.stored = stored;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void safeRun() {
        int i = flowMark + 23;
        flowIndex = i % 128;
        if (i % 2 == 0) {
            // With nothing stored, the run returns before calling the listener or clearing the
            // preference.
            if (this.stored == null) {
                int i1 = flowMark + 3;
                flowIndex = i1 % 128;
                int i2 = i1 % 2;
                return;
            }
        } else {
            String value = this.stored;
            // deliberately throws a NullPointerException
            ((SendTask) null).hashCode();
            if (value == null) {
                int i1 = flowMark + 3;
                flowIndex = i1 % 128;
                int i2 = i1 % 2;
                return;
            }
        }
        Map attributionData = new HashMap();
        attributionData.put(decode(new int[]{0, 4, 1, 1}, Placeholders.text(4), true).intern(), this.stored);
        // Added after the raw entry, so a parsed pair under the same key replaces it.
        attributionData.putAll(InstallBroadcastAttribution.parseStored(this.stored));
        this.listener.onAttribution(decode(new int[]{4, 5, 2, 2}, Placeholders.text(5), false).intern(), attributionData, null);
        // Clearing afterwards lets storeIntentValue save a new value, since it skips writing while
        // one is stored.
        InstallBroadcastAttribution.clearStored(this.context);
        int i1 = flowMark + 51;
        flowIndex = i1 % 128;
        int i2 = flowMark + 3;
        flowIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    private static String decode(int[] iArr, String str, boolean z) {
        try {
            byte[] bytes = null;
            int i6 = flowIndex + 43;
            flowMark = i6 % 128;
            if (i6 % 2 == 0) {
                // deliberately throws a NullPointerException
                ((SendTask) null).hashCode();
            }
            if (str != null) {
                bytes = str.getBytes("ISO-8859-1");
            }
            int i = 0;
            int i2 = iArr[0];
            int i3 = iArr[1];
            int i4 = iArr[2];
            int i5 = iArr[3];
            char[] chars = new char[i3];
            System.arraycopy(encodedChars, i2, chars, 0, i3);
            char[] cArr;
            // Each output char is twice the source char, plus one where the matching byte of str
            // is 1, minus the previous output char; source 5, flag 1 and previous 3 give 8. str
            // needs at least iArr[1] bytes.
            if (bytes != null) {
                cArr = new char[i3];
                char c = 0;
                for (int j = 0; j < i3; j++) {
                    if (bytes[j] == (byte) 1) {
                        cArr[j] = (char) (((chars[j] << 1) + 1) - c);
                    } else {
                        cArr[j] = (char) ((chars[j] << 1) - c);
                    }
                    c = cArr[j];
                }
            } else {
                cArr = chars;
            }
            // rotate the chars by i5 positions
            if (i5 > 0) {
                char[] copy = new char[i3];
                System.arraycopy(cArr, 0, copy, 0, i3);
                i2 = i3 - i5;
                System.arraycopy(copy, 0, cArr, i2, i5);
                System.arraycopy(copy, i5, cArr, 0, i2);
            }
            if (z) {
                int i7 = flowIndex + 25;
                flowMark = i7 % 128;
                char[] reversed = new char[i3];
                int j = i7 % 2 == 0 ? 1 : 0;
                while (j < i3) {
                    reversed[j] = cArr[(i3 - j) - 1];
                    j++;
                }
                cArr = reversed;
            }
            // Subtracts iArr[2] from every char; char arithmetic wraps, so 1 minus 2 gives 0xFFFF.
            if (i4 > 0) {
                while (i < i3) {
                    cArr[i] -= iArr[2];
                    i++;
                    int i8 = flowMark + 81;
                    flowIndex = i8 % 128;
                    int i9 = i8 % 2;
                }
            }
            return new String(cArr);
        } catch (Throwable th) {
            // Any failure, including the checked exception getBytes declares for an unknown
            // charset, propagates unchanged through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
