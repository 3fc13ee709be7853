/*
 * Reports a fixed ad network name and SDK class for the AdNetwork interface. The name comes from
 * decode, which unpacks pairs of ints into four-char blocks and runs each block through
 * BlockCipher.processBlock with the static table. getName, getAdapterClass and decode all update
 * the shared static counters phase and index modulo 128.
 */
package com.dralatec.traceback.events;

import com.chartboost.sdk.Chartboost;

public final class ChartboostSdkInfo implements AdNetwork {
	private static int phase = 0;
	private static int index = 1;
	private static int[] table = new int[0];

    /** {@inheritDoc} */
    @Override
    public final String getName() {
    	int entry = index + 63;
    	phase = entry % 128;
    	// The parity of the counter picks the requested length, 93 or 29 chars.
    	String name = (entry % 2 != 0 ? decode(new int[]{}, 93) : decode(new int[]{}, 29)).intern();
    	int exit = phase + 31;
    	index = exit % 128;
    	int exitParity = exit % 2;
    	return name;
    }

    /** {@inheritDoc} */
    @Override
    public final Class getAdapterClass() {
    	int entry = phase + 9;
    	index = entry % 128;
    	int entryParity = entry % 2;
    	Class<Chartboost> sdkClass = Chartboost.class;
    	int exit = phase + 97;
    	index = exit % 128;
    	int exitParity = exit % 2;
    	return sdkClass;
    }

	private static String decode(int[] iArr, int i) {
		int i2 = index + 107;
		phase = i2 % 128;
		int i3 = i2 % 2;
		char[] cArr = new char[4];
		char[] cArr2 = new char[(iArr.length << 1)];
		// Cloned so that processBlock works on a copy and the static table stays as it is for
		// later calls.
		int[] iArr2 = (int[]) table.clone();
		int i4 = 0;
		// Steps two ints at a time, so iArr needs an even length; ints 0 and 1 fill output chars 0
		// to 3, and ints 2 and 3 fill chars 4 to 7.
		while ((i4 >= iArr.length ? 14 : 5) != 14) {
			int i5 = phase + 91;
			index = i5 % 128;
			int i6 = i5 % 2;
			// Each int yields its high 16 bits, then its low 16 bits, as two chars.
			cArr[0] = (char) (int) (iArr[i4] >> 16);
			cArr[1] = (char) iArr[i4];
			cArr[2] = (char) (int) (iArr[i4 + 1] >> 16);
			cArr[3] = (char) iArr[i4 + 1];
			BlockCipher.processBlock(cArr, iArr2, false);
			cArr2[i4 << 1] = cArr[0];
			cArr2[(i4 << 1) + 1] = cArr[1];
			cArr2[(i4 << 1) + 2] = cArr[2];
			cArr2[(i4 << 1) + 3] = cArr[3];
			i4 += 2;
		}
		// Only the first i chars are kept, so i may not exceed twice the array length.
		return new String(cArr2, 0, i);
	}
}
