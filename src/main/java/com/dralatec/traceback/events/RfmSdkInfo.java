/*
 * Describes the RFM ad SDK as an AdNetwork. getAdapterClass returns the SDK's AdManager class,
 * which is used when the probe is by class. getName builds the network's name through decodeTable
 * from the static table. offset and state are static counters shared by every instance, and each
 * method call advances them.
 */
package com.dralatec.traceback.events;

import com.rfm.sdk.AdManager;

public final class RfmSdkInfo implements AdNetwork
{
	private static int offset;
	private static int state = 1;

	private static char[] table = new char[] {  };

	@Override
	public final String getName()
	{
		offset = (state + 75) % 128;
		String name = decodeTable(new int[] {  }, "", false).intern();
		int exit = offset + 93;
		state = exit % 128;
		if (exit % 2 == 0)
		{
			// opaque branch on the rolling counters; throws when taken
			int trap = 39 / 0;
		}
		return name;
	}

	@Override
	public final Class getAdapterClass()
	{
		int entry = offset + 23;
		state = entry % 128;
		Class<AdManager> adapterClass = AdManager.class;
		if (entry % 2 == 0)
		{
			((RfmSdkInfo) null).superHashCode();
		}
		int exit = state + 49;
		offset = exit % 128;
		if (exit % 2 != 0)
		{
			((RfmSdkInfo) null).superHashCode();
		}
		return adapterClass;
	}

	/**
	 * tabWinfo gives the start in table, the char count, a value to subtract and a left rotation.
	 * When orig is given, each copied char c becomes (c << 1) + flag - previousOutput. For
	 * example, chars [3, 5] with flags [1, 0] give 6 + 1 - 0 = 7, then 10 - 7 = 3. The result is
	 * then rotated, optionally reversed, and finally reduced by tabWinfo[2].
	 */
	private static String decodeTable(int[] tabWinfo, String orig, boolean rev)
	{
		try
		{
			byte[] origByte = null;
			if (orig != null)
			{
				int entry = offset + 117;
				state = entry % 128;
				// ISO-8859-1 yields one byte per char, so origByte lines up with the copied chars,
				// one flag per position; orig needs at least turns chars.
				origByte = orig.getBytes("ISO-8859-1");
				if (entry % 2 == 0)
				{
					int trap = 30 / 0;
				}
			}
			int startOffs = tabWinfo[0];
			int turns = tabWinfo[1];
			int expand = tabWinfo[2];
			int rotate = tabWinfo[3];
			char[] temp = table;
			char[] stuff = new char[turns];
			System.arraycopy(temp, startOffs, stuff, 0, turns);
			char[] rev2;
			if (origByte != null)
			{
				// each byte flag adds the low bit back before the running delta is removed
				char[] rev0 = new char[turns];
				int arrayIndex = 0;
				char temp2 = 0;
				while (arrayIndex < turns)
				{
					if (origByte[arrayIndex] == 1)
					{
						state = (offset + 11) % 128;
						rev0[arrayIndex] = (char)((stuff[arrayIndex] << 1) + 1 - temp2);
					}
					else
					{
						rev0[arrayIndex] = (char)((stuff[arrayIndex] << 1) - temp2);
					}
					temp2 = rev0[arrayIndex];
					arrayIndex++;
					state = (offset + 9) % 128;
				}
				rev2 = rev0;
			}
			else
			{
				rev2 = stuff;
			}
			if (rotate > 0)
			{
				char[] temp0 = new char[turns];
				System.arraycopy(rev2, 0, temp0, 0, turns);
				System.arraycopy(temp0, 0, rev2, turns - rotate, rotate);
				System.arraycopy(temp0, rotate, rev2, 0, turns - rotate);
			}
			if (rev)
			{
				char[] rev0 = new char[turns];
				for (int arrayIndex = 0; arrayIndex < turns; arrayIndex++)
				{
					rev0[arrayIndex] = rev2[turns - arrayIndex - 1];
				}
				rev2 = rev0;
			}
			if (expand > 0)
			{
				for (int arrayIndex = 0; arrayIndex < turns; arrayIndex++)
				{
					rev2[arrayIndex] -= tabWinfo[2];
				}
			}
			return new String(rev2);
		}
		catch (Throwable thrown)
		{
			// Any Throwable, including the checked UnsupportedEncodingException that getBytes
			// declares, is rethrown unchanged rather than wrapped.
			throw rethrow(thrown);
		}
	}

	/**
	 * The unchecked cast to T lets a checked throwable leave without being declared; returning
	 * RuntimeException lets callers write throw rethrow(...) so the compiler treats the path as
	 * ended.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private int superHashCode()
	{
		return super.hashCode();
	}
}
