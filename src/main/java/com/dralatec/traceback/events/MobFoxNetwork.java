package com.dralatec.traceback.events;

import com.mobfox.sdk.logging.MobFoxReport;

/**
 * Reports an ad network: getAdapterClass returns the MobFoxReport SDK class and getName returns a
 * string built by decodeInts, which unpacks int pairs into chars and runs them through
 * BlockCipher.processBlock with intTable as key. Each method steps the shared statics offset and
 * state modulo 128; their parity picks a branch.
 */
public final class MobFoxNetwork implements AdNetwork
{
	private static int offset = 0;
	private static int state = 1;
	
	private static int[] intTable = new int[] {  };

	@Override
	public final String getName()
	{
		int entry = offset + 89;
		state = entry % 128;
		// The parity picks both the input array and how many chars to keep, 7 or 35.
		return (entry % 2 == 0 ? decodeInts(new int[] {  }, 7) :
				decodeInts(new int[] {  }, 35)).intern();
	}

	@Override
	public final Class getAdapterClass()
	{
		int entry = state + 121;
		offset = entry % 128;
		Class<MobFoxReport> sdkClass = MobFoxReport.class;
		if (entry % 2 != 0)
		{
			// opaque branch on the rolling counters; throws when taken
			int trap = ((Object[]) null).length;
		}
		return sdkClass;
	}

	private static String decodeInts(int[] in, int turns)
	{
		state = (offset + 121) % 128;
		char[] byteTemp = new char[4];
		// Each int yields two chars, high 16 bits first, so the output is twice as long as in; in
		// needs an even count, since in[i + 1] is read.
		char[] output = new char[(in.length << 1)];
		// Each call hands processBlock a fresh copy of intTable.
		int[] key = (int[]) intTable.clone();
		state = (offset + 1) % 128;
		for (int i = 0; i < in.length; i += 2)
		{
			// For in[i] = 0x00410042 the first two block chars are 0x41 and 0x42 before
			// processBlock runs.
			byteTemp[0] = (char) (in[i] >> 16);
			byteTemp[1] = (char) in[i];
			byteTemp[2] = (char) (in[i + 1] >> 16);
			byteTemp[3] = (char) in[i + 1];
			BlockCipher.processBlock(byteTemp, key, false);
			output[i << 1] = byteTemp[0];
			output[(i << 1) + 1] = byteTemp[1];
			output[(i << 1) + 2] = byteTemp[2];
			output[(i << 1) + 3] = byteTemp[3];
		}
		// turns is the length of the result, not a round count; it must not exceed twice the
		// length of in.
		String txt = new String(output, 0, turns);
		state = (offset + 117) % 128;
		return txt;
	}
}
