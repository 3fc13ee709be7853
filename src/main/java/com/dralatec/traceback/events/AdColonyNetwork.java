/*
 * Implements AdNetwork for the AdColony SDK: getName returns a name that dstr rebuilds from the
 * static char map at call time, and getAdapterClass returns the AdColony SDK class. Every method
 * advances the two static counters modulo 128, and their parity picks the branch taken, so the
 * path through a method depends on the calls made before it.
 */
package com.dralatec.traceback.events;

import com.adcolony.sdk.AdColony;

public final class AdColonyNetwork implements AdNetwork {
    private static int branchSeed = 1;
    private static int branchState;
    private static char[] digitCharMap = new char[]{};
    private static long key = -524692214457230849L;


    @Override
    public final String getName() {
        int entry = branchSeed + 43;
        branchState = entry % 128;
        int entryParity = entry % 2;
        // Rebuilds 25 chars from map index 0 and interns them, so repeated calls return the same
        // String instance.
        String name = dstr('\0', 0, 25).intern();
        int exit = branchState + 75;
        branchSeed = exit % 128;
        int exitParity = exit % 2;
        return name;
    }

    @Override
    public final Class getAdapterClass() {
        int entry = branchState + 43;
        branchSeed = entry % 128;
        Class<AdColony> sdkClass;
        if ((entry % 2 == 0 ? 50 : 73) != 50) {
            sdkClass = AdColony.class;
        } else {
            sdkClass = AdColony.class;
            try {
                ((AdColonyNetwork) null).hashCode();
            } catch (Throwable t) {
                throw t;
            }
        }
        int exit = branchState + 17;
        branchSeed = exit % 128;
        int exitParity = exit % 2;
        return sdkClass;
    }

    // Decodes an obfuscated string from the char map.
    private static String dstr(char digit, int start, int length) {
        int entry = branchState + 61;
        branchSeed = entry % 128;
        if (entry % 2 == 0) {

        }
        char[] charMap = new char[length];
        for (int i = 0; i < length; i++) {
            // The long XOR result is cut to its low 16 bits; at i = 0 the product i * key is zero,
            // so the first char is just the map entry XORed with digit.
            charMap[i] = (char) (int) (digitCharMap[start + i] ^ i * key ^ digit);
        }
        String decoded = new String(charMap);
        int exit = branchState + 91;
        branchSeed = exit % 128;
        int exitParity = exit % 2;
        return decoded;
    }
}
