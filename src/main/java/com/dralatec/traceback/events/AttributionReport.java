package com.dralatec.traceback.events;

import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

final class AttributionReport extends SafeRunnable {
    private AttributionListener listener;
    private AdjustAttribution attribution;

    private AdjustAttributionFetcher fetcher;

    AttributionReport(AdjustAttributionFetcher fetcher, AttributionListener listener, AdjustAttribution attribution) {
        this.fetcher = fetcher;
        this.listener = listener;
        this.attribution = attribution;
    }

    @Override
    public void safeRun() throws Exception {

        listener.onAttribution(decodeString("\u0001\u0141").intern(),
                AdjustAttributionFetcher.collectFieldMap(attribution),
                AdjustAttributionFetcher.fetchAdid());
    }

    private static char xorVal = '\u0a83';

    private static char rotA = '\u723f';

    private static char rotB = '\ue3ed';

    private static char sumVal = '\uc5d4';

    // Decodes an obfuscated string pair by pair; the first decoded char holds the length.
    private static String decodeString(String str) {
        char[] input = str != null ? str.toCharArray() : null;
        char[] buffer = new char[input.length];

        char[] pair = new char[2];
        for (int i = 0; i < input.length; i += 2) {
            pair[0] = input[i];
            pair[1] = input[i + 1];
            PairSwapper.swap(pair, rotA, rotB, sumVal, xorVal);
            buffer[i] = pair[0];
            buffer[i + 1] = pair[1];
        }
        int outLen = buffer[0];
        return new String(buffer, 1, outLen);
    }
}
