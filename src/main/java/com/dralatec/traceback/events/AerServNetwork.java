/*
 * Implements AdNetwork for the AerServ SDK: getName rebuilds its name through dstr, which unpacks
 * pairs of ints into four-char blocks and passes each through BlockCipher.processBlock, and
 * getAdapterClass returns the AerServSdk class. Static counters advanced modulo 128 choose, by
 * parity, which length getName asks dstr for.
 */
package com.dralatec.traceback.events;

import com.aerserv.sdk.AerServSdk;

public final class AerServNetwork implements AdNetwork {
    private static int branchSeed;
    private static int branchState;
    private static int[] digitCharMap;

    static {
        branchSeed = 1;
        digitCharMap = new int[]{};
    }


    @Override
    public final String getName() {
        int entry = branchSeed + 15;
        branchState = entry % 128;
        // An odd entry count asks dstr for 96 chars, an even one for 26.
        String name = ((entry % 2 != 0 ? 1 : 0) != 0
                ? dstr(new int[]{}, 96)
                : dstr(new int[]{}, 26)).intern();
        int exit = branchState + 117;
        branchSeed = exit % 128;
        if ((exit % 2 == 0 ? 73 : 15) != 73) {
            return name;
        }
        try {
            int fault = 28 / 0;
            return name;
        } catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public final Class getAdapterClass() {
        int entry = branchSeed + 115;
        branchState = entry % 128;
        int entryParity = entry % 2;
        Class<AerServSdk> sdkClass = AerServSdk.class;
        int exit = branchSeed + 29;
        branchState = exit % 128;
        int exitParity = exit % 2;
        return sdkClass;
    }

    // Decodes an obfuscated string in blocks of four chars.
    private static String dstr(int[] k, int j2) {
        int entry = branchSeed + 103;
        branchState = entry % 128;
        int entryParity = entry % 2;
        char[] charArray = new char[4];
        char[] cArr = new char[(k.length << 1)];
        // processBlock works on a copy, so nothing it does to the array reaches the static field.
        int[] digitCharMap1 = digitCharMap.clone();
        for (int i = 0; i < k.length; i += 2) {
            int step = branchSeed + 25;
            branchState = step % 128;
            int stepParity = step % 2;
            // Each int packs two chars, high 16 bits first: 0x00410042 gives 'A' then 'B'; k must
            // have an even length, since k[i + 1] is read on every pass.
            charArray[0] = (char) (k[i] >> 16);
            charArray[1] = (char) k[i];
            int next = i + 1;
            charArray[2] = (char) (k[next] >> 16);
            charArray[3] = (char) k[next];
            BlockCipher.processBlock(charArray, digitCharMap1, false);
            // The pair k[2], k[3] fills cArr[4] to cArr[7]; j2 must not exceed twice k.length or
            // the String constructor throws.
            int i2 = i << 1;
            cArr[i2] = charArray[0];
            cArr[i2 + 1] = charArray[1];
            cArr[i2 + 2] = charArray[2];
            cArr[i2 + 3] = charArray[3];
        }
        return new String(cArr, 0, j2);
    }
}
