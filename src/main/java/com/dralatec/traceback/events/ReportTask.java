/*
 * Sends one report on a background thread. If the connectivity monitor reports no connection, it
 * registers a ReportCallback that restarts the report later. Otherwise it fetches a response, logs
 * the body and posts a ResultRunnable to the main thread, or posts a ReportRunnable when the fetch
 * returns null. Exceptions from fetching go straight to the handler's onFailure.
 */
package com.dralatec.traceback.events;

import android.os.AsyncTask;

import com.dralatec.traceback.LogUtils;

/**
 * the report background worker
 */
final class ReportTask extends AsyncTask<Object, Object, Object> {
	final RequestSender sender;

	ReportTask(RequestSender sender) {
		this.sender = sender;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		int i = lastIndex + 15;
        index = i % 128;
		final ResponseCallback handler;
		RequestSender.Fetcher source;
		// The branch depends on the parity of lastIndex + 15. With the initial lastIndex of 1, i
		// is 16, so the even branch reads the handler from params[0] and the fetcher from
		// params[1].
		if (i % 2 == 0) {
			handler = (ResponseCallback) params[0];
			source = (RequestSender.Fetcher) params[1];
            if (sender.connectivity.isConnected() != true) {
                // Returns without fetching. The listener stays registered until ReportCallback
                // removes it on connect.
                sender.connectivity.addListener(new ReportCallback(this, handler, source));
                return null;
            }
		} else {
			handler = (ResponseCallback) params[0];
			source = (RequestSender.Fetcher) params[0];
			if (sender.connectivity.isConnected() != true) {
                sender.connectivity.addListener(new ReportCallback(this, handler, source));
                return null;
            }
		}
		try {
			HttpResponse response = source.fetch();
			if (response != null) {
				String body = HttpClient.extractBody(response);
				LogUtils.LogDebug(RequestSender.TAG, decode(
						Placeholders.text(46, 1),
						46, (byte) 117).intern() + body);
				ThreadUtils.runOnMainThread(new ResultRunnable(this, handler,
						response));
				return null;
			} else {
				ThreadUtils.runOnMainThread(new ReportRunnable(this, response,
						handler));
			}
		} catch (Exception e) {
			// Unlike the runnables above, this onFailure runs on the background thread, with a
			// null response and the exception message appended.
			handler.onFailure(
					null,
					decode(
							Placeholders.text(30, 2),
							30, (byte) 34).intern()
							+ e.getLocalizedMessage());
			return null;
		}
        int i2 = index + 11;
        lastIndex = i2 % 128;
		return null;
	}
	private static int index = 0, lastIndex = 1;
	private static char[] alphabet = Placeholders.chars(25);
	private static char key = 5;

	// Decodes an obfuscated string constant by substituting character pairs.
	private static String decode(String input, int lengthOfInput, byte inc) {
		lastIndex = (index + 19) % 128;
		final char[] inputStr = input != null ? input.toCharArray() : null;
		final char[] alphabet = ReportTask.alphabet;
		final char key = ReportTask.key;
		final char[] buffer = new char[lengthOfInput];
		int i = 0;

		// An odd length decodes its last char alone by subtracting inc, which leaves an even count
		// for the pair loop. For example, length 5 handles index 4 here and then pairs 0-1 and
		// 2-3.
		if (lengthOfInput % 2 != 0) {
			lengthOfInput--;
			buffer[lengthOfInput] = (char) (inputStr[lengthOfInput] - inc);
			index = (lastIndex + 109) % 128;
		}
		while (i < lengthOfInput) {
			final char c1 = inputStr[i];
			final char c2 = inputStr[i + 1];
			i = i + 2;
			// A pair of equal chars has each char shifted down by inc. For other pairs, CharMath
			// finds each char's row and column. If the columns match, both rows are stepped; if
			// the rows match, both columns are stepped; otherwise each char takes the other's
			// column. The output chars are read from alphabet.
			if (c1 == c2) {
				buffer[i - 2] = (char) (c1 - inc);
				buffer[i - 1] = (char) (c2 - inc);
			} else {
				final int a1 = CharMath.rowOf(c1, key);
				final int b1 = CharMath.columnOf(c1, key);
				final int a2 = CharMath.rowOf(c2, key);
				final int b2 = CharMath.columnOf(c2, key);
				if (b1 == b2) {
					final int a1_ = CharMath.step(a1, key);
					final int a2_ = CharMath.step(a2, key);
					final int pos1 = CharMath.indexAt(a1_, b1, key);
					final int pos2 = CharMath.indexAt(a2_, b2, key);
					buffer[i - 2] = alphabet[pos1];
					buffer[i - 1] = alphabet[pos2];
				} else if (a1 == a2) {
					final int b1_ = CharMath.step(b1, key);
					final int b2_ = CharMath.step(b2, key);
					final int pos1 = CharMath.indexAt(a1, b1_, key);
					final int pos2 = CharMath.indexAt(a2, b2_, key);
					buffer[i - 2] = alphabet[pos1];
					buffer[i - 1] = alphabet[pos2];
				} else {
					final int pos1 = CharMath.indexAt(a1, b2, key);
					final int pos2 = CharMath.indexAt(a2, b1, key);
					buffer[i - 2] = alphabet[pos1];
					buffer[i - 1] = alphabet[pos2];
				}
			}
		}
		return new String(buffer);
	}
}
