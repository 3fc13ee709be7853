/*
 * Decodes a static shared key and three per-instance strings (prefix, root, scheme) from int
 * arrays, using BlockCipher with a fresh copy of keyTable for each string. The static block must
 * call initTable before the first decode, because decodeString clones keyTable. buildPath joins
 * the prefix, a decoded one-char separator and the caller's path. Each accessor also rewrites the
 * two static flow counters.
 */
package com.dralatec.traceback.events;

public final class TraceStrings {
    // Counters feeding the parity checks in every accessor
    private static int flowCounter = 1;
    /**
     * Filled once by initTable; decodeString works on a clone, so any changes processBlock makes
     * to its key stay in that copy.
     */
    private static int[] keyTable;
    private static String sharedKey;
    private static int flowIndex = 0;

    static {
		initTable();
		// Eight ints decode to sixteen chars, of which the first fifteen are kept.
		sharedKey = decodeString(Placeholders.ints(8, 0), 15).intern();
		int step = flowCounter + 81;
		flowIndex = step % 128;
		if (step % 2 != 0) {
			((TraceStrings) null).superHashCode();
		}
    }

	public static String getSharedKey() {
		int step = flowCounter + 79;
		flowIndex = step % 128;
		String value;
		if (step % 2 != 0) {
			value = sharedKey;
			((TraceStrings) null).superHashCode();
		} else {
			value = sharedKey;
		}
		step = flowCounter + 105;
		flowIndex = step % 128;
		return value;
	}

	private String root;
	private String prefix;
	private String scheme;

	public TraceStrings() {
		// Twelve ints give 24 chars; the prefix keeps all 24, the root keeps 22, and the scheme
		// keeps 15 of 16.
		prefix = decodeString(Placeholders.ints(12, 100), 24).intern();
		root = decodeString(Placeholders.ints(12, 200), 22).intern();
		scheme = decodeString(Placeholders.ints(8, 300), 15).intern();
	}

	public final String buildPath(String path) {
		// A null prefix is replaced by an empty string, and the separator is decoded again on
		// every call, giving 4 chars of which 1 is kept.
		StringBuilder builder = new StringBuilder().append(this.prefix != null ? this.prefix : "").append(decodeString(Placeholders.ints(2, 400), 1).intern());
		if (path != null) {
			int step = flowCounter + 89;
			flowIndex = step % 128;
			if (step % 2 != 0) {
				int trap = ((Object[]) null).length;
			}
			step = flowIndex + 63;
			flowCounter = step % 128;
		} else {
			int step = flowCounter + 29;
			flowIndex = step % 128;
			// A null path adds nothing, so the result is just the prefix followed by the
			// separator.
			path = "";
		}

		return builder.append(path).toString();
	}

	public final String getPrefix() {
		int step = flowIndex + 55;
		flowCounter = step % 128;
		String value;
		if (step % 2 != 0) {
			value = prefix;
		} else {
			value = prefix;
			int trap = 98 / 0;
		}
		return value;
	}

	public final String getRoot() {
		int step = flowIndex + 11;
		flowCounter = step % 128;
		String value = root;
		step = flowCounter + 39;
		flowIndex = step % 128;
		return value;
	}

	public final void setPrefix(String value) {
		int step = flowCounter + 103;
		flowIndex = step % 128;
		prefix = value;
		step = flowCounter + 73;
		flowIndex = step % 128;
	}

	public final void setRoot(String value) {
		int step = flowIndex + 47;
		flowCounter = step % 128;
		root = value;
		step = flowIndex + 7;
		flowCounter = step % 128;
	}

	public final String getScheme() {
		int step = flowIndex + 3;
		flowCounter = step % 128;
		String value = scheme;
		step = flowIndex + 97;
		flowCounter = step % 128;
		if (step % 2 == 0) {
			((TraceStrings) null).superHashCode();
		}
		return value;
	}

	// Decodes pairs of ints as four-char blocks, then keeps the first length chars
	private static String decodeString(int[] data, int length) {
		char[] block = new char[4];
		// Each int yields two chars, so the output array is twice the input length; data must have
		// an even length because data[index+1] is read, and length must not exceed data.length*2.
		char[] out = new char[data.length << 1];
		int[] key = (int[])keyTable.clone();
		int index = 0;
		while(true) {
			if (index < data.length) {
				int step = flowCounter + 55;
				flowIndex = step % 128;

				// The high 16 bits become the first char and the low 16 bits the second; for
				// example, the pair at index 2 fills out[4..7].
				block[0] = (char)(data[index] >> 16);
				block[1] = (char)data[index];
				int next = index + 1;
				block[2] = (char)(data[next] >> 16);
				block[3] = (char)data[next];
				BlockCipher.processBlock(block, key, false);
				int offset = index << 1;
				out[offset] = block[0];
				out[offset + 1] = block[1];
				out[offset + 2] = block[2];
				out[offset + 3] = block[3];
				index += 2;
				continue;
			}
			String result = new String(out, 0, length);
			int step = flowIndex + 17;
			flowCounter = step % 128;
			if (step % 2 == 0) {
				int trap = ((Object[]) null).length;
			}

			return result;
		}
	}

	static void initTable() {
		// Eighteen ints form the key table that every decodeString call clones.
		keyTable = Placeholders.ints(18, 500);
	}

	// Called on a null receiver to raise a NullPointerException
	private int superHashCode() {
		return super.hashCode();
	}
}
