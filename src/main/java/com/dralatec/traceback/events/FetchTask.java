/*
 * Downloads a value in the background, may decrypt it, stores it in the loader's cache and hands
 * it to the caller on the main thread. CacheCheckListener starts it with the path, key and
 * listener as its three arguments, and it reaches the loader through that listener's
 * ResultCallback. If the device is offline before the request or after a failed one, it registers
 * a ConnectRetry, which re-enters ValueLoader.requestConfig once connectivity returns.
 * doInBackground always returns null, so its only output is the cache write and the posted
 * ValueDelivery.
 */
package com.dralatec.traceback.events;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

final class FetchTask extends AsyncTask<Object, Object, Object>
{
    /**
     * Links back to the ResultCallback and its ValueLoader, which supply the connection, the cache
     * and the request metadata.
     */
    final CacheCheckListener cacheListener;

    FetchTask(CacheCheckListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    private static int cursorA = 1;
    private static char keyChar = '\u1f1b';
    private static int keyInt;
    private static int cursorB;
    private static long keyLong;

    @Override
    protected final Object doInBackground(Object... arg) {
        String path;
        String key;
        OnValueReceivedListener listener;
        try {
            // Arguments are positional (path, key, listener). A wrong type or a short array
            // throws, and the catch below logs it instead of letting the task crash.
            path = (String) arg[0];
            key = (String) arg[1];
            listener = (OnValueReceivedListener) arg[2];
            // Checking connectivity first avoids a request that cannot succeed; the registered
            // retry later restarts the whole config, freshness and fetch chain.
            if (!ValueLoader.getConnection(this.cacheListener.callback.loader).getConnectivity().isConnected()) {
                ValueLoader.getConnection(this.cacheListener.callback.loader).getConnectivity()
                        .addListener(new ConnectRetry(this, path, key, listener));
                return null;
            }
        } catch (Exception e) {
            ErrorLogger.logError(
                    decodeString(Placeholders.text(4, 2), "\0\0\0\0", '\u9028', -1541541851, Placeholders.text(9, 3)).intern(),
                    decodeString(Placeholders.text(4, 4), "\0\0\0\0", '\0', 1732205207, Placeholders.text(10, 6)).intern(),
                    e, false);
            return null;
        }
        try {
            // A null response is not treated as an error: it falls through to the offline check
            // after the status test.
            HttpResponse response = HttpClient.fetch(path);
            if (response != null) {
                int j6 = cursorA + 75;
                cursorB = j6 % 128;
                boolean ok = j6 % 2 != 0
                        ? response.getStatus().getCode() == 17654
                        : response.getStatus().getCode() == 200;
                if (ok) {
                    String body = HttpClient.extractBody(response);
                    JSONObject json = new JSONObject(body);
                    String data = json.optString(decodeString(Placeholders.text(4, 6), "\0\0\0\0", '\udd32', 2104961584, Placeholders.text(11, 9)).intern());
                    // When the decoded field holds a non-empty string, the body is replaced by its
                    // AES decryption, using ValueLoader's shared tag with the salt and iv fields.
                    // Otherwise the raw body is kept as the value, and a body that is not JSON
                    // throws into the outer catch.
                    if (!TextUtils.isEmpty(data)) {
                        String iv = json.optString(decodeString(Placeholders.text(4, 8), "\0\0\0\0", '\u360f', 0, Placeholders.text(12, 12)).intern());
                        String salt = json.optString(decodeString(Placeholders.text(4, 10), "\0\0\0\0", '\ub823', 0, Placeholders.text(13, 15)).intern());
                        body = UrlUtils.decryptAes(data, ValueLoader.getSharedTag(), salt, iv);
                    } else {
                        int j7 = cursorA + 93;
                        cursorB = j7 % 128;
                    }
                    // The body is accepted only if the decoded charset can encode all of it.
                    // Otherwise an error naming the path is logged and nothing is cached or
                    // delivered.
                    Charset charset = Charset.forName(decodeString(Placeholders.text(4, 12), "\0\0\0\0", '\0', 0, Placeholders.text(14, 18)).intern());
                    if (!charset.newEncoder().canEncode(body)) {
                        ErrorLogger.logError(
                                decodeString(Placeholders.text(4, 14), "\0\0\0\0", '\u9028', -1541541851, Placeholders.text(15, 21)).intern(),
                                new StringBuilder()
                                        .append(decodeString(Placeholders.text(4, 16), "\0\0\0\0", '\0', 0, Placeholders.text(16, 24)).intern())
                                        .append(path)
                                        .append(decodeString(Placeholders.text(4, 18), "\0\0\0\0", '\0', -1857983139, Placeholders.text(17, 27)).intern())
                                        .toString(),
                                null, false);
                        return null;
                    }
                    // An empty body is neither cached nor delivered, so the listener is not called
                    // and this task leaves the stored value as it was.
                    if (!TextUtils.isEmpty(body)) {
                        // The cache write is issued before delivery is posted to the main thread.
                        ValueLoader.getCache(this.cacheListener.callback.loader)
                                .putNonEncryptedKeyWithTimestamp(key, body);
                        ThreadUtils.postToMainThread(
                                new ValueDelivery(this, listener, key, body));
                    }
                    return null;
                }
            }
            // No usable response: retry once the connection is back.
            if (!ValueLoader.getConnection(this.cacheListener.callback.loader).getConnectivity().isConnected()) {
                ValueLoader.getConnection(this.cacheListener.callback.loader).getConnectivity()
                        .addListener(new ConnectRetry(this, path, key, listener));
            }
            int i = cursorB + 13;
            cursorA = i % 128;
            return null;
        } catch (Exception e) {
            try {
                // After an exception, an offline device again schedules a ConnectRetry instead of
                // logging. When connected, the error is logged together with the request path.
                if (!ValueLoader.getConnection(this.cacheListener.callback.loader).getConnectivity().isConnected()) {
                    ValueLoader.getConnection(this.cacheListener.callback.loader).getConnectivity()
                            .addListener(new ConnectRetry(this, path, key, listener));
                    return null;
                }
                ErrorLogger.logError(
                        decodeString(Placeholders.text(4, 20), "\0\0\0\0", '\u9028', -1541541851, Placeholders.text(18, 30)).intern(),
                        new StringBuilder()
                                .append(decodeString(Placeholders.text(4, 22), "\0\0\0\0", '\0', -1590454510, Placeholders.text(19, 33)).intern())
                                .append(path)
                                .toString(),
                        e, false);
                return null;
            } catch (Exception e1) {
                // Covers failures while checking connectivity or building the log message, so the
                // task still ends without throwing.
                ErrorLogger.logError(
                        decodeString(Placeholders.text(4, 24), "\0\0\0\0", '\u9028', -1541541851, Placeholders.text(20, 36)).intern(),
                        decodeString(Placeholders.text(4, 26), "\0\0\0\0", '\0', 1732205207, Placeholders.text(21, 39)).intern(),
                        e1, false);
                return null;
            }
        }
    }

    /**
     * Builds a string the same length as data. It works on copies of seed and key, folds c into
     * the first seed char and i into the third key char, then lets ArrayMixer.mix advance the
     * state for each input char before XORing that char with a state char and the static key
     * fields. Seed needs at least four chars and key at least three, and neither may be null.
     */
    private static String decodeString(String seed, String key, char c, int i, String data)
    {
        int i1 = cursorB + 99;
        cursorA = i1 % 128;
        if (i1 % 2 == 0) {
            ((FetchTask) null).superHashCode();
        }
        char[] input = data != null ? data.toCharArray() : null;
        char[] keyChars = null;
        if (key != null) {
            int i4 = cursorB + 97;
            cursorA = i4 % 128;
            keyChars = key.toCharArray();
            if (i4 % 2 == 0) {
                int i5 = 57 / 0;
            }
        }
        char[] seedChars = null;
        if (seed != null) {
            seedChars = seed.toCharArray();
            int i4 = cursorA + 19;
            cursorB = i4 % 128;
        }
        char[] state = seedChars.clone();
        char[] keyCopy = keyChars.clone();
        state[0] = (char) (c ^ state[0]);
        keyCopy[2] += (char) i;
        int length = input.length;
        char[] out = new char[length];
        int idx = 0;
        while (idx < length) {
            int i4 = cursorA + 55;
            cursorB = i4 % 128;
            if (i4 % 2 == 0) {
                ArrayMixer.mix(state, keyCopy, idx);
                out[idx] = (char) (input[idx] ^ state[(idx + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
                idx++;
                continue;
            }
            ArrayMixer.mix(state, keyCopy, idx);
            out[idx] = (char) (((input[idx] ^ state[idx - 5 << 5]) + keyLong | keyInt) ^ keyChar);
            idx += 65;
        }
        return new String(out);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
