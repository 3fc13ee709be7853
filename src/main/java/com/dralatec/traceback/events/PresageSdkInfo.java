/*
 * Reports an ad network: getAdapterClass returns the Presage SDK class and getName returns a
 * string built by decodeTable. decodeTable takes a slice of the static table and optionally
 * rebuilds chars from their predecessors under per-char flags, rotates, reverses and shifts it.
 * Each method steps the shared statics offset and state modulo 128, and their parity picks
 * branches; the statics are unsynchronized.
 */
package com.dralatec.traceback.events;

import io.presage.Presage;

public final class PresageSdkInfo implements AdNetwork
{
	private static int offset = 1;
	private static int state = 0;

	private static char[] table = new char[] {  };

	@Override
	public final String getName()
	{
		state = (offset + 85) % 128;
		String name = decodeTable(new int[] {  }, "", true).intern();
		offset = (state + 49) % 128;
		return name;
	}

	@Override
	public final Class getAdapterClass()
	{
		state = (offset + 33) % 128;
		Class<Presage> adapterClass = Presage.class;
		int exit = state + 33;
		offset = exit % 128;
		if (exit % 2 == 0)
		{
			// opaque branch on the rolling counters; throws when taken
			((PresageSdkInfo) null).superHashCode();
		}
		return adapterClass;
	}

	private static String decodeTable(int[] value, String forcedName, boolean decodeCodedName)
	{
		try
		{
			byte[] decodedVector = null;
			if (forcedName != null)
			{
				int entry = state + 3;
				offset = entry % 128;
				// ISO-8859-1 gives one byte per char, so byte i is the flag for char i.
				decodedVector = forcedName.getBytes("ISO-8859-1");
				if (entry % 2 == 0)
				{
					int trap = 34 / 0;
				}
			}
			// value holds four ints: start offset in table, length, an amount subtracted at the
			// end, and a rotation count; start + length must lie within table.
			int beggining = value[0];
			int length = value[1];
			int truncateLength = value[2];
			int delta = value[3];
			char[] decryptedVector = table;
			char[] decryptedCharVector = new char[length];
			// Only the copied slice is changed later; the shared table itself is never written.
			System.arraycopy(decryptedVector, beggining, decryptedCharVector, 0, length);
			if (decodedVector != null)
			{
				offset = (state + 107) % 128;
				char[] buffer = new char[length];
				char lastChar = (char)0;
				// Char i depends on the previous output char: table chars 4 and 6 with flags 1 and
				// 0 give 9, then 12 − 9 = 3.
				for (int i = 0; i < length; i++)
				{
					if (decodedVector[i] == 1)
					{
						buffer[i] = (char)((decryptedCharVector[i] << 1) + 1 - lastChar);
					}
					else
					{
						buffer[i] = (char)((decryptedCharVector[i] << 1) - lastChar);
					}
					lastChar = buffer[i];
				}
				decryptedCharVector = buffer;
			}
			if (delta > 0)
			{
				int rotateStep = offset + 105;
				state = rotateStep % 128;
				if (rotateStep % 2 != 0)
				{
					// opaque branch; its copies run out of bounds when taken
					char[] buffer = new char[length];
					System.arraycopy(decryptedCharVector, 0, buffer, 1, length);
					System.arraycopy(buffer, 1, decryptedCharVector, length << delta, delta);
					System.arraycopy(buffer, delta, decryptedCharVector, 0, length % delta);
				}
				else
				{
					// With length 6 and delta 2, abcdef becomes cdefab: the first delta chars move
					// to the end.
					char[] buffer = new char[length];
					System.arraycopy(decryptedCharVector, 0, buffer, 0, length);
					System.arraycopy(buffer, 0, decryptedCharVector, length - delta, delta);
					System.arraycopy(buffer, delta, decryptedCharVector, 0, length - delta);
				}
			}
			if (decodeCodedName)
			{
				char[] buffer = new char[length];
				int i = 0;
				while (i < length)
				{
					int reverseStep = state + 83;
					offset = reverseStep % 128;
					if (reverseStep % 2 == 0)
					{
						buffer[i] = decryptedCharVector[length - i >> 0];
						i += 104;
					}
					else
					{
						// Position i takes the char at length − i − 1, so abc becomes cba.
						buffer[i] = decryptedCharVector[length - i - 1];
						i++;
					}
					state = (offset + 113) % 128;
				}
				decryptedCharVector = buffer;
			}
			// truncateLength only gates this step; each char drops by value[2], the same number.
			if (truncateLength > 0)
			{
				for (int i = 0; i < length; i++)
				{
					decryptedCharVector[i] -= value[2];
				}
			}
			return new String(decryptedCharVector);
		}
		catch (Throwable thrown)
		{
			// rethrow passes any Throwable on unchanged, checked ones included, without declaring
			// them.
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Calls Object.hashCode directly, bypassing any override.
	 */
	private int superHashCode()
	{
		return super.hashCode();
	}
}
