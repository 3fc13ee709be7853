package com.dralatec.traceback.events;

import com.chartboost.sdk.Chartboost;

public final class ChartboostSdkInfo implements AdNetwork {
	private static int phase = 0;
	private static int index = 1;
	private static int[] table = new int[0];

    /** {@inheritDoc} */
    @Override
    public final String getName() {
    	int i = index;
    	int i2 = i + 63;
    	phase = i2 % 128;
    	String str = i2 % 2 != 0 ? decode(new int[]{}, 93) : decode(new int[]{}, 29);
    	String intern = str.intern();
    	int i3 = phase + 31;
    	index = i3 % 128;
    	int i4 = i3 % 2;
    	return intern;
    }

    /** {@inheritDoc} */
    @Override
    public final Class getAdapterClass() {
    	int i = phase + 9;
    	index = i % 128;
    	int i2 = i % 2;
    	Class<Chartboost> cls = Chartboost.class;
    	int i3 = phase + 97;
    	index = i3 % 128;
    	int i4 = i3 % 2;
    	return cls;
    }

	private static String decode(int[] iArr, int i) {
		int i2 = index + 107;
		phase = i2 % 128;
		int i3 = i2 % 2;
		char[] cArr = new char[4];
		char[] cArr2 = new char[(iArr.length << 1)];
		int[] iArr2 = (int[]) table.clone();
		int i4 = 0;
		while ((i4 >= iArr.length ? 14 : 5) != 14) {
			int i5 = phase + 91;
			index = i5 % 128;
			int i6 = i5 % 2;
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
		return new String(cArr2, 0, i);
	}
}
