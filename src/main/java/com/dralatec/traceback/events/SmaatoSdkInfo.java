/*
 * Describes the Smaato ad SDK as an AdNetwork. getAdapterClass returns the SDK's Values class, and
 * getName builds the name with decodeString. decodeString XORs each raw char with a stream of
 * chars produced by ArrayMixer from two working arrays. offset and state are static counters that
 * every call advances.
 */
package com.dralatec.traceback.events;

import com.smaato.soma.bannerutilities.constant.Values;

public final class SmaatoSdkInfo implements AdNetwork
{
	private static long longKey;

	private static char charKey = '\u92dc';
	private static int intKey;

	private static int offset = 1;
	private static int state = 0;
	
	@Override
	public final String getName()
	{
		int entry = state + 65;
		offset = entry % 128;
		String decoded = decodeString("", "\000\000\000\000", (char)0, -1858271648, "")
				.intern ();
		if (entry % 2 == 0)
		{
			// opaque branch on the rolling counters; throws when taken
			((SmaatoSdkInfo) null).superHashCode();
		}
		return decoded;
	}
	
	@Override
	public final Class getAdapterClass()
	{
		state = (offset + 115) % 128;
		Class<Values> adapterClass = Values.class;
		int exit = state + 87;
		offset = exit % 128;
		if (exit % 2 == 0)
		{
			int trap = ((Object[]) null).length;
		}
		return adapterClass;
	}
	
	/**
	 * The copies are seeded by XORing forced[0] with step and adding key to previous[2]. For each
	 * position, ArrayMixer.mix updates both copies with i, and the output is raw[i] XOR forced[(i
	 * + 3) % 4] XOR the three static keys. So i = 0 reads slot 3 and i = 1 reads slot 0.
	 */
	private static String decodeString(String forceName, String previous, char step, int key, String raw)
	{
		int entry = offset + 19;
		state = entry % 128;
		if (entry % 2 != 0)
		{
			int trap = 62 / 0;
		}
		char[] rawVector = raw != null ? raw.toCharArray() : null;
		char[] previousChars = previous != null ? previous.toCharArray() : null;
		char[] forceChars = null;
		if (forceName != null)
		{
			int forceStep = offset + 125;
			state = forceStep % 128;
			forceChars = forceName.toCharArray();
			if (forceStep % 2 != 0)
			{
				int trap = ((Object[]) null).length;
			}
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
			decodedCharVector[i] = (char)(rawVector[i] ^ forcedNameVector[(i + 3) % 4] ^ longKey ^ intKey ^ charKey);
		}
		return new String(decodedCharVector);
	}

	private int superHashCode()
	{
		return super.hashCode();
	}
}
