/*
 * Reports a fixed ad network name and SDK class for the AdNetwork interface. getName obtains its
 * text from decode. decode runs the input two chars at a time through PairSwapper.swap with four
 * static char keys. It then reads the length of the result from the first decoded char. The public
 * methods and decode share the static counters index and phase, which are rewritten modulo 128 on
 * each call.
 */
package com.dralatec.traceback.events;

import com.heyzap.sdk.ads.HeyzapAds;

public final class HeyzapSdkInfo implements AdNetwork {
	private static int index = 1;
	private static int phase = 0;
	/**
	 * The keys are handed to PairSwapper.swap in the order keyA, keyD, keyB, keyC, and changing
	 * that order changes every decoded pair.
	 */
	private static char keyD = 23789;
	private static char keyA = 26925;
	private static char keyB = 42807;
	private static char keyC = 45227;

    /** {@inheritDoc} */
    @Override
    public final String getName() {
    	int i = phase + 81;
    	index = i % 128;
    	String name;
    	if (i % 2 == 0) {
    		name = decode("").intern();
    		try {
    			int length = 25 / 0;
    		} catch (Throwable th) {
    			throw th;
    		}
    	} else {
    		name = decode("").intern();
    	}
    	int i3 = index + 113;
    	phase = i3 % 128;
    	if (i3 % 2 == 0) {
    		return name;
    	}
    	try {
    		((HeyzapSdkInfo) null).superHashCode();
    		return name;
    	} catch (Throwable th2) {
    		throw th2;
    	}
    }

    /** {@inheritDoc} */
    @Override
    public final Class getAdapterClass() {
    	int i = phase;
    	int i2 = i + 109;
    	index = i2 % 128;
    	boolean z = i2 % 2 == 0;
    	Class<HeyzapAds> adapterClass;
    	if (z) {
    		adapterClass = HeyzapAds.class;
    		try {
    			Object[] objArr = null;
    			int length = objArr.length;
    		} catch (Throwable th) {
    			throw th;
    		}
    	} else {
    		adapterClass = HeyzapAds.class;
    	}
    	int i3 = index + 121;
    	phase = i3 % 128;
    	if (i3 % 2 != 0) {
    		try {
    			int length2 = 12 / 0;
    			return adapterClass;
    		} catch (Throwable th2) {
    			throw th2;
    		}
    	}
    	return adapterClass;
    }

    /**
	 * @param str a string
	 * @return the decoded string
	 */
	private static String decode(String str) {
		Object obj = str;
		if (str != null) {
			int i = index + 101;
			phase = i % 128;
			if (i % 2 == 0) {
				obj = str.toCharArray();
			} else {
				obj = str.toCharArray();
				try {
					Object[] objArr = null;
					int length = objArr.length;
				} catch (Throwable th) {
					throw th;
				}
			}
		}
		// A null str reaches this cast unchanged, and reading cArr.length then throws
		// NullPointerException.
		char[] cArr = (char[]) obj;
		char[] cArr2 = new char[cArr.length];
		char[] cArr3 = new char[2];
		int i2 = 0;
		// Works on pairs of chars, so the input needs an even length, and an odd length reads past
		// the end of the array.
		while ((i2 >= cArr.length ? (char) 1 : 'k') != 1) {
			int i3 = index + 67;
			phase = i3 % 128;
			int i4 = i3 % 2;
			cArr3[0] = cArr[i2];
			cArr3[1] = cArr[i2 + 1];
			PairSwapper.swap(cArr3, keyA, keyD, keyB, keyC);
			cArr2[i2] = cArr3[0];
			cArr2[i2 + 1] = cArr3[1];
			i2 += 2;
		}
		// The first decoded char holds the length of the text that follows it; a first char of 5
		// returns decoded chars 1 to 5.
		char length2 = cArr2[0];
		return new String(cArr2, 1, length2);
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
