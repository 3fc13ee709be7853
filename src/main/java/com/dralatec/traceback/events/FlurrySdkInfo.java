/*
 * Gives the AdNetwork name and SDK class for one ad network. getName asks decode for a name of a
 * length chosen by counter parity. decode splits pairs of ints into four chars and decodes them
 * with BlockCipher.processBlock against a copy of the static table. Every method reads and
 * rewrites the shared static counters index and phase, each kept below 128.
 */
package com.dralatec.traceback.events;

import com.flurry.android.FlurryAgent;

public final class FlurrySdkInfo implements AdNetwork {
	private static int index = 1;
	private static int phase = 0;
	private static int[] table = new int[0];

    /** {@inheritDoc} */
    @Override
    public final String getName() {
    	int i = phase;
    	int i2 = i + 55;
    	index = i2 % 128;
    	// Counter parity chooses a decoded length of 30 or 101 chars.
    	String name = (i2 % 2 != 0 ? decode(new int[]{}, 30) : decode(new int[]{}, 101)).intern();
    	int i4 = index + 25;
    	phase = i4 % 128;
    	int i5 = i4 % 2;
    	return name;
    }

    /** {@inheritDoc} */
    @Override
    public final Class getAdapterClass() {
    	int i = index + 99;
    	phase = i % 128;
    	Class<FlurryAgent> adapterClass;
    	if ((i % 2 != 0 ? (char) 5 : (char) 1) == 1) {
    		adapterClass = FlurryAgent.class;
    	} else {
    		adapterClass = FlurryAgent.class;
    		try {
    			int length = 59 / 0;
    		} catch (Throwable th) {
    			throw th;
    		}
    	}
    	int i2 = index + 43;
    	phase = i2 % 128;
    	int i3 = i2 % 2;
    	return adapterClass;
    }

	private static String decode(int[] iArr, int i) {
		char[] cArr = null;
		char[] cArr2 = null;
		Object obj = null;
		int i2 = phase + 65;
		index = i2 % 128;
		boolean z = i2 % 2 == 0;
		if (z) {
			cArr = new char[5];
			cArr2 = new char[(iArr.length / 0)];
			obj = table.clone();
		} else {
			cArr = new char[4];
			// The output holds two chars for each input int.
			cArr2 = new char[(iArr.length << 1)];
			obj = table.clone();
		}
		int[] iArr2 = (int[]) obj;
		int i3 = index + 93;
		phase = i3 % 128;
		int i5 = i3 % 2;
		// Each pass turns ints i4 and i4 + 1 into four chars, high 16 bits before low, and decodes
		// them in place with the copied table; six ints give three passes and 12 chars.
		int i4 = 0;
		while (i4 < iArr.length) {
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
		// The text is cut to i chars, and a length above twice the array length throws
		// StringIndexOutOfBoundsException.
		return new String(cArr2, 0, i);
	}
}
