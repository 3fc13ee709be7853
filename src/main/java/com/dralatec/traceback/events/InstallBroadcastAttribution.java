package com.dralatec.traceback.events;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class InstallBroadcastAttribution implements AttributionInitializer {
    // control-flow counters mixed in by the obfuscation
    static int flowIndex;
    static int flowMark = 1;
    private static char firstKey = (char) 41783;
    private static char secondKey = (char) 3913;
    private static char thirdKey = (char) 4807;
    private static char fourthKey = (char) 51243;

    static Map<String, String> parseStored(String stored) {
        int i = flowIndex + 55;
        flowMark = i % 128;
        Map<String, String> params = parseParams(stored);
        if (i % 2 == 0) {
            // deliberately throws a NullPointerException
            ((InstallBroadcastAttribution) null).hashCode();
        }
        return params;
    }

    @Override
    public final void initialize(Context context, AttributionListener listener) {
        String stored = UrlUtils.getPreferences(context).getString(decode("\u0001\u0101")
                .intern(), null);
        ThreadUtils.postToMainThread(new SendTask(this, stored, listener, context));
        int i = flowIndex + 39;
        flowMark = i % 128;
        int i1 = i % 2;
    }

    static Map<String, String> parseParams(String text) {
        Map<String, String> params = new HashMap<>();
        String[] pairs = text.split(decode("\u0001\u0102").intern());
        int i = 0;
        while (i < pairs.length) {
            int i2 = flowMark + 69;
            flowIndex = i2 % 128;
            try {
                String[] pair = pairs[i].split(decode("\u0001\u0103").intern());
                params.put(pair[0], pair[1]);
            } catch (Exception e) {
                LogUtils.LogError(decode("\u0001\u0104").intern(), new StringBuilder(decode("\u0001\u0105").intern()).append(pairs[i]).toString(), e);
            }
            i++;
            int i3 = flowIndex + 111;
            flowMark = i3 % 128;
            int i4 = i3 % 2;
        }
        return params;
    }

    public static void storeIntentValue(Context context, Intent intent) {
        if (intent == null) {
            int i = flowIndex + 17;
            flowMark = i % 128;
            int i1 = i % 2;
            return;
        }
        try {
            if (UrlUtils.getPreferences(context).getString(decode("\u0001\u0101").intern(), null) != null) {
                int i = flowIndex + 97;
                flowMark = i % 128;
                int i1 = i % 2;
                return;
            }
            String value = intent.getStringExtra(decode("\u0001\u0106").intern());
            if (value != null) {
                int i2 = flowMark + 37;
                flowIndex = i2 % 128;
                int i3 = i2 % 2;
                UrlUtils.getPreferences(context).edit().putString(decode("\u0001\u0101").intern(), value).apply();
                int i4 = flowMark + 29;
                flowIndex = i4 % 128;
                int i5 = i4 % 2;
            }
            int i6 = flowIndex + 17;
            flowMark = i6 % 128;
            int i7 = i6 % 2;
        } catch (Throwable th) {
            LogUtils.LogError(decode("\u0001\u0107").intern(), decode("\u0001\u0108").intern());
            LogUtils.LogError(decode("\u0001\u0109").intern(), decode("\u0001\u010a").intern(), th);
        }
    }

    static void clearStored(Context context) {
        int i = flowIndex + 13;
        flowMark = i % 128;
        UrlUtils.getPreferences(context).edit().putString(decode("\u0001\u0101").intern(), null).apply();
        if (i % 2 == 0) {
            // deliberately throws a NullPointerException
            ((InstallBroadcastAttribution) null).hashCode();
        }
    }

    static String decode(String str) {
        int i = flowIndex + 31;
        flowMark = i % 128;
        int i1 = i % 2;
        char[] chars = str != null ? str.toCharArray() : null;
        char[] cArr = new char[chars.length];
        char[] cArr2 = new char[2];
        int i2 = flowIndex + 29;
        flowMark = i2 % 128;
        int i3 = i2 % 2;
        for (int j = 0; j < chars.length; j += 2) {
            cArr2[0] = chars[j];
            cArr2[1] = chars[j + 1];
            PairSwapper.swap(cArr2, firstKey, secondKey, thirdKey, fourthKey);
            cArr[j] = cArr2[0];
            cArr[j + 1] = cArr2[1];
        }
        // the first decoded char holds the length of the result
        return new String(cArr, 1, cArr[0]);
    }
}
