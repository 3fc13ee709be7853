package com.dralatec.traceback.events;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class SingularAttribution$2 implements AttributionDataHandler {
    private static int branchSeed = 1;
    private static char fourthKey = '\u7e87';
    private static int branchState;
    private static char firstKey = '\u6195';
    private static char secondKey = '\u5fe0';
    private static char thirdKey = '\ucd04';
    private SingularAttribution singularAttribution;
    private AttributionListener attributionListener;

    SingularAttribution$2(SingularAttribution singularAttribution, AttributionListener attributionListener) {
        this.singularAttribution = singularAttribution;
        this.attributionListener = attributionListener;
    }

    public final void handle(JSONObject attributionData) {
        int entry = branchSeed + 107;
        branchState = entry % 128;
        int route = entry % 2 != 0 ? 70 : 3;
        try {
            if (route == 3) {
                SingularAttribution.deliverAttribution(singularAttribution, JsonUtils.toStringMap(attributionData), attributionListener);
            } else {
                SingularAttribution.deliverAttribution(singularAttribution, JsonUtils.toStringMap(attributionData), attributionListener);
                ((SingularAttribution$2) null).hashCode();
            }
        } catch (Throwable e) {
            ErrorLogger.logError(dstr2("\u0001\u0151").intern(), dstr2("\u0001\u0152").intern(), e, false);
            return;
        }

        int exit = branchSeed + 113;
        branchState = exit % 128;

        if ((exit % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int len = ((Object[]) null).length;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length.
    private static String dstr2(String data) {
        Object value = data;
        if ((data != null ? 0 : 1) != 1) {
            int step = branchState + 71;
            branchSeed = step % 128;
            if ((step % 2 == 0 ? 0 : 1) != 1) {
                value = data.toCharArray();
                try {
                    ((SingularAttribution$2) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                value = data.toCharArray();
            }
            int next = branchState + 97;
            branchSeed = next % 128;
            int nextParity = next % 2;
        }
        char[] input = (char[]) value;

        char[] output = new char[input.length];
        char[] pair = new char[2];
        for (int i = 0; i < input.length; i += 2) {
            pair[0] = input[i];
            int second = i + 1;
            pair[1] = input[second];
            PairSwapper.swap(pair, firstKey, secondKey, thirdKey, fourthKey);
            output[i] = pair[0];
            output[second] = pair[1];
        }

        char length = output[0];
        return new String(output, 1, length);
    }

}
