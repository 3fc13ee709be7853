package com.dralatec.traceback.events;

import com.openx.view.plugplay.sdk.OXSettings;

/**
 * Reports an ad network: getAdapterClass returns the OXSettings SDK class and getName returns a
 * string built by decodeChars. Each method steps the shared statics offset and state modulo 128,
 * unsynchronized.
 */
public final class OpenXSdkInfo implements AdNetwork
{
	private static long xorKey = 4161655978434921055L;

	private static int offset = 0;
	private static int state = 1;
	
	@Override
	public final String getName()
	{
		state = (offset + 63) % 128;
		String decoded = decodeChars("")
				.intern ();
		offset = (state + 15) % 128;
		return decoded;
	}
	
	@Override
	public final Class getAdapterClass()
	{
		offset = (state + 33) % 128;
		Class<OXSettings> adapterClass = OXSettings.class;
		state = (offset + 13) % 128;
		return adapterClass;
	}
	
	private static String decodeChars(String val)
	{
		int entry = offset + 67;
		state = entry % 128;
		if (entry % 2 == 0)
		{
			// opaque branch on the rolling counters; throws when taken
			int trap = 6 / 0;
		}
		char[] in = val != null ? val.toCharArray() : null;
		// the first char is the key for the rest
		char key = in[0];
		// The output is one char shorter than the input, since the first char only serves as key.
		char[] temp = new char[in.length - 1];
		for (int i = 1; i < in.length; i++)
		{
			offset = (state + 13) % 128;
			// The mask grows with position: for key 3 at i = 4 it is 12, then the low 16 bits of
			// xorKey are XORed in by the char cast.
			temp[i - 1] = (char) (in[i] ^ i * key ^ xorKey);
		}
		return new String(temp);
	}
}
