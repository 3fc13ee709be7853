package com.dralatec.traceback.events;

/**
 * Feistel rounds over the block (L, R) with four S-boxes; the key schedule
 * is reversed for the rounds while keyDir is false.
 */

public final class BlockCipher2
{
	public static void substitute(final int L, final int R, final boolean keyDir, final int rounds,
			final int[] key, final int[][] sBoxes, final int[] encBlock)
	{
		if (!keyDir) reverseKey(key);
		int xorRes, temp, newL = L, newR = R;
		for (int i = 0; i < rounds; i++)
		{
			xorRes = newL ^ key[i];
			temp = ((sBoxes[0][xorRes >>> 24] + sBoxes[1][(xorRes >>> 16) & 0xff])
					^ sBoxes[2][(xorRes >>> 8) & 0xff]) + sBoxes[3][xorRes & 0xff];
			newL = newR ^ temp;
			newR = xorRes;
		}
		newL = newL ^ key[key.length - 2];
		newR = newR ^ key[key.length - 1];
		if (!keyDir) reverseKey(key);
		encBlock[0] = newR;
		encBlock[1] = newL;
	}

	private static void reverseKey(final int[] key)
	{
		int temp;
		for (int i = 0; i < key.length / 2; i++)
		{
			temp = key[i];
			key[i] = key[key.length - i - 1];
			key[key.length - i - 1] = temp;
		}
	}
}
