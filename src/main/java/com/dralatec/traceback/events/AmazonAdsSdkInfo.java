/*
 * Supplies the display name and SDK class of one ad network through the AdNetwork methods. getName
 * builds its name at run time by passing a char array to decode. decode combines
 * CharCipher.transform with a per-position XOR against the class seed. Both public methods and
 * decode read and rewrite the static counters phase and index, and the modulo keeps each in 0 to
 * 127.
 */
package com.dralatec.traceback.events;

import com.amazon.device.ads.AdRegistration;

public final class AmazonAdsSdkInfo implements AdNetwork {
	private static int phase = 0;
	private static int index = 1;
	private static long seed = 3292536452286252215L;

    /** {@inheritDoc} */
    @Override
    public final String getName() {
    	int entry = index + 61;
    	phase = entry % 128;
    	int entryParity = entry % 2;
    	String name = decode("").intern();
    	int exit = phase + 77;
    	index = exit % 128;
    	int exitParity = exit % 2;
    	return name;
    }

    /** {@inheritDoc} */
    @Override
    public final Class getAdapterClass() {
    	int entry = index + 41;
    	phase = entry % 128;
    	int branch = entry % 2 != 0 ? 'W' : 13;
		Class<AdRegistration> sdkClass;
		if (branch != 87) {
			sdkClass = AdRegistration.class;
		} else {
			sdkClass = AdRegistration.class;
			try {
				int length = 75 / 0;
			} catch (Throwable th) {
				throw th;
			}
		}
    	int exit = index + 53;
    	phase = exit % 128;
    	int exitParity = exit % 2;
    	return sdkClass;
    }

	/**
	 * Works on the char array of str; a null str is passed on as null to CharCipher.transform
	 * together with the seed.
	 */
	private static String decode(String str) {
		boolean z;
		Object obj;
		int i = index + 47;
		phase = i % 128;
		int i2 = i % 2;
		if (str != null) {
			z = true;
		} else {
			z = false;
		}
		char c = 'E';
		if (!z) {
			c = 4;
		}
		if (c != 4) {
			int i3 = phase + 91;
			index = i3 % 128;
			int i4 = i3 % 2;
			obj = str.toCharArray();
		} else {
			obj = str;
		}
		char[] transform = CharCipher.transform(seed, (char[]) obj);
		int i5 = 4;
		// Each char from position 4 on is XORed with one of the first four chars (position i % 4)
		// and with the low 16 bits of (i - 4) * seed, so position 6 uses char 2 and 2 * seed.
		while ((i5 >= transform.length ? 'C' : 'N') != 'C') {
			transform[i5] = (char) (transform[i5] ^ transform[i5 % 4] ^ (i5 - 4) * seed);
			i5++;
		}
		// The first four chars only feed the XOR above and are dropped from the returned text.
		return new String(transform, 4, transform.length - 4);
	}
}
