/*
 * Gives the AdNetwork name and SDK class for one ad network. The name is produced by decode, which
 * runs CharCipher.transform with the class seed and then XORs each char after the first four with
 * one of those four chars and a seed-based term. getName, getAdapterClass and decode shift the
 * static counters state and index, each kept in 0 to 127.
 */
package com.dralatec.traceback.events;

import com.google.android.gms.ads.MobileAds;

public final class MobileAdsSdkInfo implements AdNetwork {
	private static int state = 0;
	private static int index = 1;
	private static long seed = 4814057558553212169L;

    /** {@inheritDoc} */
    @Override
    public final String getName() {
    	int i = state + 17;
    	index = i % 128;
    	String name;
    	if ((i % 2 == 0 ? 49 : 66) != 49) {
    		name = decode("").intern();
    	} else {
    		name = decode("").intern();
    		try {
    			int length = ((Object[]) null).length;
    		} catch (Throwable th) {
    			throw th;
    		}
    	}
    	return name;
    }

    /** {@inheritDoc} */
    @Override
    public final Class getAdapterClass() {
    	int i = state + 123;
    	index = i % 128;
    	if ((i % 2 == 0 ? 39 : 7) == 39) {
    		try {
    			((MobileAdsSdkInfo) null).superHashCode();
    		} catch (Throwable th) {
    			throw th;
    		}
    	}
    	int i4 = index + 81;
    	state = i4 % 128;
    	int i5 = i4 % 2;
    	return MobileAds.class;
    }

	/**
	 * Converts str to chars, leaving null as null, and passes them with the seed to
	 * CharCipher.transform.
	 */
	private static String decode(String str) {
		char[] cArr = (char[]) ((str != null ? 28 : 91) != 91 ? str.toCharArray() : str);
		char[] transform = CharCipher.transform(seed, cArr);
		int i = 4;
		while (true) {
			// The loop ends once every char after the first four has been processed; the returned
			// text is everything from index 4 on.
			if ((i < transform.length ? 81 : 89) != 81) {
				String str2 = new String(transform, 4, transform.length - 4);
				int i2 = index + 5;
				state = i2 % 128;
				if (i2 % 2 != 0) {
					try {
						int i3 = 15 / 0;
						return str2;
					} catch (Throwable th) {
						throw th;
					}
				}
				return str2;
			}
			// Char i is XORed with char i % 4 and with the low 16 bits of (i - 4) * seed; at i = 4
			// the seed term is zero, so only char 0 is mixed in.
			transform[i] = (char) (transform[i] ^ transform[i % 4] ^ (i - 4) * seed);
			i++;
			int i2 = state + 29;
			index = i2 % 128;
			int i3 = i2 % 2;
		}
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
