/*
 * Receives the outcome of the request that SyncManager.sendReport sends, and keeps the fetch cycle
 * going. For a response with an accepted status, it logs the JSON and persists a copy without one
 * key. It then adds local time fields, shifts a timestamp field and applies the result to the
 * shared SyncManager. After that it flushes queued listeners and schedules the next send after the
 * refresh interval. Any other status goes through onFailure, which logs the status and, except on
 * HTTP 403, schedules a resend after the retry delay. Both paths lead back to sendReport through
 * scheduleRetry, so this handler and SyncManager form a repeating loop.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseHandler implements ResponseCallback {
    /**
     * SyncManager.sendReport creates a new handler for every send, so this reference is the only
     * per-request state.
     */
    final SyncManager syncManager;

    private static int sequence = 1;
    private static int stateIndex = 0;
    private static char[] decodeTable = Placeholders.chars(95);

    ResponseHandler(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        int i = stateIndex + 17;
        sequence = i % 128;
        int i1 = i % 2;
        try {
            // Status and body are read inside the try, so a failure here is logged below and the
            // listener flush and next send still happen.
            int statusCode = response.getStatus().getCode();
            String body = response.getBody();
            boolean success = false;
            // A status below 200 leaves success false and goes to onFailure.
            if (statusCode >= 200) {
                int i3 = sequence + 37;
                stateIndex = i3 % 128;
                int i4 = i3 % 2;
                success = i4 != 0 ? statusCode <= 24274 : statusCode <= 299;
            }
            if (!success) {
                // onFailure does its own rescheduling, so returning here skips the listener flush
                // and the refresh-interval schedule at the end of this method.
                onFailure(response, body);
                return;
            }
            JSONObject json = response.getJson();
            LogUtils.LogDebug(decodeString(new int[]{0, 8, 1, 1}, Placeholders.text(8, 1), true).intern(),
                    decodeString(new int[]{8, 12, 1, 2}, Placeholders.text(12, 2), true).intern(), json);
            // The copy is made before the time fields below are added, so the persisted form holds
            // only the received fields minus the removed key, while the original json keeps that
            // key for applyJson.
            JSONObject copy = JsonUtils.copyJson(json);
            copy.remove(decodeString(new int[]{20, 4, 1, 1}, Placeholders.text(4, 3), false).intern());
            this.syncManager.preferences.putNonEncryptedKeyWithTimestampAsync(decodeString(new int[]{24, 13, 1, 3}, Placeholders.text(13, 4), false).intern(),
                    copy.toString());
            // Wall-clock time and elapsed realtime go into the applied JSON only, not into the
            // persisted copy.
            json.put(decodeString(new int[]{37, 3, 1, 1}, null, true).intern(), UrlUtils.getCurrentTimeMillis());
            json.put(decodeString(new int[]{40, 3, 1, 1}, Placeholders.text(3, 5), false).intern(), UrlUtils.getElapsedRealtime());
            long duration = response.getDuration();
            // Shifts an existing timestamp by half of the request's round trip.
            if (json.has(SyncManager.decodeString(129, '\uf91a', 3).intern())) {
                try {
                    // For example, a stored value of 1000 with a 300 ms duration becomes 1150;
                    // integer division drops a trailing half millisecond, so 301 also adds 150. A
                    // JSONException leaves the field unchanged.
                    json.put(SyncManager.decodeString(129, '\uf91a', 3).intern(), json.optLong(SyncManager.decodeString(129, '\uf91a', 3).intern()) + duration / 2L);
                } catch (JSONException unused) {
                }
            }
            // applyJson is synchronized on SyncManager, so this update cannot interleave with its
            // other locked methods.
            this.syncManager.applyJson(json);
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(new int[]{43, 8, 1, 1}, Placeholders.text(8, 6), true).intern(),
                    decodeString(new int[]{51, 16, 1, 2}, Placeholders.text(16, 7), false).intern(), e, false);
        }
        this.syncManager.flushListeners();
        // The interval is read after applyJson, so a value delivered in this very response already
        // governs the next send; the default is 12 hours.
        scheduleRetry(this.syncManager.getRefreshIntervalMs());
    }

    @Override
    public final void onFailure(HttpResponse response, String reason) {
        int statusCode;
        // A null response maps to status -1, which is not 403, so it still schedules a retry.
        if (response == null) {
            statusCode = -1;
        } else {
            statusCode = response.getStatus().getCode();
        }
        String message = decodeString(new int[]{67, 20, 1, 2}, Placeholders.text(20, 8), false).intern() + statusCode;
        LogUtils.LogError(decodeString(new int[]{87, 8, 1, 1}, Placeholders.text(8, 9), true).intern(), message);
        // HTTP 403 is the one status for which this handler schedules no further send, so the loop
        // stops until sendReport is called again.
        if (!(statusCode == HttpURLConnection.HTTP_FORBIDDEN)) {
            int i5 = stateIndex + 101;
            sequence = i5 % 128;
            scheduleRetry(this.syncManager.getRetryDelayMs());
            if (i5 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
        int i7 = stateIndex + 27;
        sequence = i7 % 128;
        int i8 = i7 % 2;
    }

    /**
     * Holds the SyncManager monitor, the same one its synchronized methods use, while checking
     * mainHandler. The delayed task is posted through ThreadUtils to a background thread rather
     * than to mainHandler. Nothing is scheduled when mainHandler is null.
     */
    private void scheduleRetry(int delayMs) {
        synchronized (this.syncManager) {
            if (this.syncManager.mainHandler != null) {
                ThreadUtils.postToBackgroundDelayed(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        ResponseHandler.this.syncManager.sendReport();
                    }
                }, delayMs);
            }
        }
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeString(int[] params, String encryptedByteString, boolean isCaesarMode) {
        byte[] ciphertext;
        try {
            ciphertext = encryptedByteString == null ? null : encryptedByteString.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this branch is not
            // expected to run.
            throw sneakyThrow(e);
        }

        // params holds the table start, output length, subtracted offset and rotation count; base
        // plus length must stay within the 95-entry table or arraycopy throws.
        int base = params[0];
        int length = params[1];
        int offset = params[2];
        int rotateRight = params[3];
        char[] tmp = new char[length];
        System.arraycopy(decodeTable, base, tmp, 0, length);

        char[] chars;
        // With ciphertext, each output char is twice the table char, plus an optional low bit
        // chosen from the matching ciphertext byte, minus the previous output char; without it the
        // table slice is used as is.
        if (ciphertext != null) {
            chars = new char[length];
            char prev = 0;
            for (int i = 0; i < length; i++) {
                int i2 = sequence + 75;
                stateIndex = i2 % 128;
                boolean setLowBit = i2 % 2 != 0 ? ciphertext[i] == 0 : ciphertext[i] == 1;
                if (setLowBit) {
                    chars[i] = (char) ((tmp[i] << 1) + 1 - prev);
                } else {
                    chars[i] = (char) ((tmp[i] << 1) - prev);
                }
                prev = chars[i];
            }
        } else {
            chars = tmp;
        }

        // Moves the elements from index rotateRight onward to the front: for the five chars abcde
        // with rotateRight 2, the result is cdeab.
        if (rotateRight > 0) {
            char[] temp = new char[length];
            System.arraycopy(chars, 0, temp, 0, length);
            int shift = length - rotateRight;
            System.arraycopy(temp, 0, chars, shift, rotateRight);
            System.arraycopy(temp, rotateRight, chars, 0, shift);
        }

        char[] result = chars;

        // This step reverses the array, so abc becomes cba.
        if (isCaesarMode) {
            char[] temp = new char[length];
            for (int idx = 0; idx < length; idx++) {
                temp[idx] = result[length - idx - 1];
            }
            result = temp;
        }

        // Subtracts params[2] from every char, so with an offset of 1 the char d (100) becomes c
        // (99).
        if (offset > 0) {
            for (int i = 0; i < length; i++) {
                int j = sequence + 45;
                stateIndex = j % 128;
                int j2 = j % 2;
                result[i] = (char) (result[i] - params[2]);
                int k = sequence + 53;
                stateIndex = k % 128;
                int k2 = k % 2;
            }
        }
        return new String(result);
    }

    // Rethrows a checked exception without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast to T unchecked at runtime, so the checked exception
        // propagates without being declared; the RuntimeException return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
