/*
 * Undoes sixteen TEA-style rounds in place on text[0] and text[1], using four key chars and a sum
 * that wraps at 16 bits.
 */
package com.dralatec.traceback.integrations.mopub;

public final class TeaCipher {
	public static void decipher(char[] text, char d1, char d2, char d3, char d4) {
		char sum = 0xe370;
		char delta = 0x9e37;

		for (int i = 0; i < 16; i++) {
			text[1] -= ((text[0] << 4) + d3) ^ (text[0] + sum) ^ ((text[0] >>> 5) + d4);
			text[0] -= ((text[1] << 4) + d1) ^ (text[1] + sum) ^ ((text[1] >>> 5) + d2);
			sum -= delta;
		}
	}
}
