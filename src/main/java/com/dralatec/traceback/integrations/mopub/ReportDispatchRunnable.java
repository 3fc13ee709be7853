package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;

import com.mopub.common.AdReport;
import com.mopub.mobileads.EventForwardingBroadcastReceiver;
import com.mopub.mobileads.VastVideoConfig;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.events.Placeholders;

import java.util.AbstractMap;
import java.util.Iterator;

/*
 * Finds an AdReport through the registered broadcast receivers and reports the click with it
 */
final class ReportDispatchRunnable extends SafeRunnable {
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    private static char[] charTable = Placeholders.chars(2);

    private MopubAdAdapter outer;
    private VastVideoConfig config;
    private MopubAdAdapter.ReportCallback callback;

    ReportDispatchRunnable(MopubAdAdapter outer, VastVideoConfig config, MopubAdAdapter.ReportCallback callback) {
        this.outer = outer;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        int next = primaryCounter + 47;
        secondaryCounter = next % 128;
        try {
            AbstractMap map = outer.getLocalReceiverMap();
            // Division by zero on odd counter values; handled by the catch below
            if (next % 2 != 0) {
                int trap = 93 / 0;
            }
            if (map != null) {
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    BroadcastReceiver receiver = (BroadcastReceiver) iterator.next();
                    if (!(receiver instanceof EventForwardingBroadcastReceiver)) continue;

                    int step = secondaryCounter + 107;
                    primaryCounter = step % 128;
                    AdReport report = outer.findAdReport((EventForwardingBroadcastReceiver) receiver, config);
                    // Division by zero on even counter values; handled by the catch below
                    if (step % 2 == 0) {
                        int trap = 53 / 0;
                    }

                    if (report == null) continue;
                    outer.dispatchReport(report, callback);
                    return;
                }
            }
        } catch (Exception e) {
            outer.getAgent().sendErrorForIntegration(
                    decrypt(true, new int[]{0, 1, 0, 0}, "\u0001").intern(),
                    decrypt(true, new int[]{1, 1, 0, 0}, "\u0001").intern(),
                    outer.getConnector().getConnectorDisplayName(),
                    e);
        }

        // No report found, report without one
        outer.dispatchReport(null, callback);
    }

    private static String decrypt(boolean reverse, int[] params, String mask) {
        try {
            int next = primaryCounter + 29;
            secondaryCounter = next % 128;
            // Dereferences null on odd counter values
            if (next % 2 != 0) {
                int nullLength = ((Object[]) null).length;
            }
            byte[] maskBytes = null;
            if (mask != null) {
                maskBytes = mask.getBytes("ISO-8859-1");
            }
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(charTable, offset, chars, 0, length);

            char[] decoded;
            if (maskBytes != null) {
                int step = primaryCounter + 93;
                secondaryCounter = step % 128;
                decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    step = secondaryCounter + 3;
                    primaryCounter = step % 128;
                    if (maskBytes[i] == 1) {
                        step = primaryCounter + 73;
                        secondaryCounter = step % 128;
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
            } else {
                decoded = chars;
            }

            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                System.arraycopy(copy, rotation, decoded, 0, length - rotation);
            }

            char[] result;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    int step = primaryCounter + 123;
                    secondaryCounter = step % 128;
                    result[i] = decoded[length - i - 1];
                }
            } else {
                result = decoded;
            }

            if (shift > 0) {
                int step = secondaryCounter + 79;
                primaryCounter = step % 128;
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }

            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
