/*
 * Reports a failed fetch to the response callback from the main thread. The message is a decoded
 * text followed by the status code, or by -1 when there is no response.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

/**
 * Passes the fetched record and its response code to the response callback.
 */
final class ReportRunnable extends SafeRunnable {
	private ResponseCallback handler;
	private HttpResponse response;
	private ReportTask outer;
	private static int stateA = 1, stateB = 0;
	private static long seed = 3702538569056364613L;

	ReportRunnable(ReportTask outer, HttpResponse response, ResponseCallback handler) {
		super();
		this.outer = outer;
		this.response = response;
		this.handler = handler;
	}

	@Override
	public final void safeRun() throws Exception {
		int code;
		// ReportTask only builds this runnable when its fetch returned null, so -1 is the code
		// normally appended.
		if (response == null) {
			code = -1;
            int i2 = stateB + 89;
            stateA = i2 % 128;
            int i3 = i2 % 2;
		} else {
			code = response.getStatus().getCode();
        }
		handler.onFailure(
				response,
				decode(Placeholders.text(8, 1)).intern() + code);
        int i4 = stateA + 15;
        stateB = i4 % 128;
	}


	// Decodes an obfuscated string constant; the first four chars are the key block.
	private static String decode(String input) {
        char[] chars = null;
        if (input != null) {
            chars = input.toCharArray();
            int i = stateA + 37;
            stateB = i % 128;
        }
		final char[] buffer = CharCipher.decrypt(seed, chars);
		long salt = seed;

		// Positions 0 to 3 of the cipher output are a key block and are left out of the result.
		// Each later char is XORed with key char pos % 4 and with (pos - 4) * salt, so position 4
		// gets only the key char, because its salt term is zero.
		for (int pos = 4 ; pos < buffer.length; ++pos) {
            int i2 = stateA + 69;
            stateB = i2 % 128;
			int i3 = i2 % 2;
            buffer[pos] =
                    (char) (buffer[pos] ^ buffer[pos % 4] ^ ((pos - 4) * salt));
		}

		return new String(buffer, 4, buffer.length - 4);
	}

}
