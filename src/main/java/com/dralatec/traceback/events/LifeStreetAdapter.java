package com.dralatec.traceback.events;

import com.lifestreet.android.lsmsdk.SlotController;

/**
 * Reports an ad network: getAdapterClass returns the SlotController SDK class and getName returns
 * a string built by decodeString. All three methods step the shared static counters offset and
 * state on entry and exit, each sum reduced modulo 128, and the parity of each sum picks a branch.
 * The counters are plain unsynchronized statics, so concurrent calls interleave their updates.
 */
public final class LifeStreetAdapter implements AdNetwork
{
	private static long longKey;

	private static char xorKey = '\u7420';

	private static int intKey;

	private static int offset = 0;
	private static int state = 1;
	
	@Override
	public final String getName()
	{
		int entry = offset + 121;
		state = entry % 128;
		// Both branches pass the same inputs except key, 1 or 0, which decodeString adds to the
		// third char of the previous array.
		String decoded = (entry % 2 == 0 ? decodeString("", "\000\000\000\000", '\u2fd4', 1, "")
				: decodeString("", "\000\000\000\000", '\u2fd4', 0, "")).intern();
		int exit = offset + 25;
		state = exit % 128;
		if (exit % 2 == 0)
		{
			// opaque branch on the rolling counters; throws when taken
			int trap = 89 / 0;
		}
		return decoded;
	}
	
	@Override
	public final Class getAdapterClass()
	{
		int entry = offset + 71;
		state = entry % 128;
		Class<SlotController> target = SlotController.class;
		if (entry % 2 == 0)
		{
			int trap = 28 / 0;
		}
		return target;
	}
	
	/**
	 * The output is as long as raw; forceName and previous must hold at least four chars, since
	 * index 2 and (i + 3) % 4 are read. step is folded into the first key char and key into the
	 * third before the loop, so each call site perturbs the key stream.
	 */
	private static String decodeString(String forceName, String previous, char step, int key, String raw)
	{
		int entry = state + 73;
		offset = entry % 128;
		if (entry % 2 != 0)
		{
			int trap = 47 / 0;
		}
		char[] rawVector = null;
		if (raw != null)
		{
			state = (offset + 99) % 128;
			rawVector = raw.toCharArray();
		}
		char[] previousChars = previous != null ? previous.toCharArray() : null;
		char[] forceChars = null;
		if (forceName != null)
		{
			state = (offset + 3) % 128;
			forceChars = forceName.toCharArray();
			state = (offset + 41) % 128;
		}
		char[] forcedNameVector = forceChars.clone();
		char[] previousVector = previousChars.clone();
		forcedNameVector[0] ^= step;
		previousVector[2] += (char)key;
		int rawLength = rawVector.length;
		char[] decodedCharVector = new char[rawLength];
		for (int i = 0; i < rawLength; i++)
		{
			ArrayMixer.mix(forcedNameVector, previousVector, i);
			// For i = 0, 1, 2, 3 the index (i + 3) % 4 is 3, 0, 1, 2, so the four mixed key chars
			// take turns; longKey, intKey and xorKey are XORed into every char alike.
			decodedCharVector[i] = (char)(rawVector[i] ^ forcedNameVector[(i + 3) % 4] ^ longKey ^ intKey ^ xorKey);
		}
		String decoded = new String(decodedCharVector);
		int exit = offset + 97;
		state = exit % 128;
		if (exit % 2 == 0)
		{
			int trap = ((Object[]) null).length;
		}
		return decoded;
	}
}
