/*
 * Stores event envelopes as JSON strings in a KeevaStore, and can fetch, count and remove them.
 * Each public operation posts its work to the handler from KeevaStore.getHandler(), so storage is
 * read and written there. Results and completion hooks go back through
 * ThreadUtils.runOnMainThread. An entry's key is keyPrefix followed by the envelope's unique id.
 * Fetch, count and the store limit check use keyPrefix plus a decoded suffix. The static counters
 * are shared by every instance and change on each call.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue {
    /**
     * keyPrefix starts every storage key, so queues built with different prefixes keep apart in
     * one store; tag is placed inside the log tag.
     */
    String tag = "", keyPrefix = "";
    KeevaStore storage;
    /**
     * Set to 10000 by the constructor; storeEvent compares the current count against it before
     * writing.
     */
    private int maxEvents = 0;
    private boolean dirty = false;

    /**
     * Receives the loaded envelopes on the main thread, or an empty list when loading throws.
     */
    public interface EventsCallback {
        void onEventsLoaded(List<EventEnvelope> events);
    }

    /**
     * Receives the stored-entry count on the main thread.
     */
    public interface CountCallback {
        void onCount(int count);
    }

    // Parity counters; the branches taken on the other parity throw on purpose.
    static int opCounterA = 1;
    static int opCounterB = 0;
    /**
     * Subtracted from every char in unscramble after the offset has been added.
     */
    private static int xorKey = 176;

    /**
     * The byte flag only selects the private constructor and is not read.
     */
    public EventQueue(String tag, String keyPrefix, KeevaStore storage) {
        this(tag, keyPrefix, storage, (byte) 0);
    }

    private EventQueue(String tag, String keyPrefix, KeevaStore storage, byte flag) {
        this.keyPrefix = keyPrefix;
        this.maxEvents = 10000;
        this.tag = tag;
        this.storage = storage;
    }

    /**
     * Wraps the given JSON in an EventEnvelope through its single-argument constructor.
     */
    public static EventEnvelope fromJson(JSONObject envelopeJson) {
        EventEnvelope envelope = new EventEnvelope(envelopeJson);
        int next = opCounterA + 75;
        opCounterB = next % 128;
        if (next % 2 == 0) {
            return envelope;
        }
        int trap = ((Object[]) null).length;
        return envelope;
    }

    /**
     * Reads up to count entries on the storage handler and turns each into an EventEnvelope. It
     * hands the list to callback on the main thread, so callers must not expect the result before
     * this method returns.
     */
    public final void fetchEvents(final int count, final EventsCallback callback) {
        KeevaStore.getHandler().post(new SafeRunnable() {
            private static int counterA = 1;
            private static long seed = -4301787107480707971L;
            private static int counterB = 0;
            @Override
            public final void safeRun() {
                List<EventEnvelope> events = new ArrayList<>();
                // The limit is passed straight to the store, which returns at most count entries
                // under the prefixed key.
                Map<String, String> entries = storage.getNonEncryptedWithLimit(prefixed(unscrambleKey(Placeholders.text(5, 1)).intern()), count);
                for (String value : entries.values()) {
                    try {
                        // Each stored value must be a JSON object with the payload under
                        // EventEnvelope.payloadKey() and the id under idKey().
                        JSONObject entryJSON = new JSONObject(value);
                        events.add(new EventEnvelope(entryJSON.getJSONObject(EventEnvelope.payloadKey()), true, entryJSON.getString(EventEnvelope.idKey())));
                    } catch (Exception exception) {
                        // A value that fails to parse is logged with its raw text and stays in
                        // storage; the loop goes on, so one bad entry does not empty the result.
                        LogUtils.LogError(logTag(), unscrambleKey(Placeholders.text(9, 3)).intern() + value);
                    }
                }
                ThreadUtils.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        callback.onEventsLoaded(events);
                    }
                });
                counterB = (counterA + 53) % 128;
            }
            @Override
            public final void onThrowableCaught(Throwable t) {
                super.onThrowableCaught(t);
                ThreadUtils.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        callback.onEventsLoaded(Collections.<EventEnvelope>emptyList());
                    }
                });
                int next = counterA + 57;
                counterB = next % 128;
                if (next % 2 != 0) {
                    int trap = 25 / 0;
                }
            }

            // Decodes an obfuscated string constant.
            private static String unscrambleKey(String scrambledKey) {
                char[] chars = null;
                if (scrambledKey != null) {
                    counterB = (counterA + 33) % 128;
                    chars = scrambledKey.toCharArray();
                    counterB = (counterA + 109) % 128;
                }
                // The first four decoded chars act only as mixing material. The returned string
                // drops them, so it is four chars shorter than the input.
                char[] decoded = CharCipher.apply(seed, chars);
                int offset = 4;
                for (int i = offset; i < decoded.length; i++) {
                    decoded[i] = (char) (int) (decoded[i] ^ decoded[i % offset] ^ (i - offset) * seed);
                }
                return new String(decoded, offset, decoded.length - offset);
            }
        });
        int next = opCounterB + 27;
        opCounterA = next % 128;
        if (next % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
    }

    /**
     * Counts the stored events.
     */
    public final void countEvents(final CountCallback callback) {
        // The count comes from countNonEncrypted on keyPrefix plus a decoded suffix, and is then
        // delivered on the main thread.
        KeevaStore.getHandler().post(new SafeRunnable() {
            private static int counterA = 1;
            private static int xorKey = 173;
            private static int counterB = 0;
            @Override
            public final void safeRun() {
                int count = storage.countNonEncrypted(prefixed(unscrambleValue(215, true, 1, 1, Placeholders.text(1, 4)).intern()));
                ThreadUtils.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        callback.onCount(count);
                    }
                });
                counterB = (counterA + 87) % 128;
            }

            // Decodes an obfuscated string constant.
            private static String unscrambleValue(int offset, boolean reverse, int length, int rotation, String value) {
                char[] chars = null;
                if (value != null) {
                    counterA = (counterB + 109) % 128;
                    chars = value.toCharArray();
                }
                char[] decoded = new char[length];
                int index = 0;
                while (index < length) {
                    int next = counterA + 37;
                    counterB = next % 128;
                    if (next % 2 != 0) {
                        decoded[index] = (char) (offset >> chars[index]);
                        decoded[index] /= xorKey;
                        index += 54;
                        continue;
                    }
                    decoded[index] = (char) (chars[index] + offset);
                    decoded[index] -= xorKey;
                    index++;
                }
                // Rotates left by rotation places, the same way unscramble does.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, decoded, split, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, split);
                }
                char[] result;
                if (reverse) {
                    counterB = (counterA + 121) % 128;
                    result = new char[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = decoded[length - i - 1];
                    }
                } else {
                    result = decoded;
                }
                return new String(result);
            }
        });
        opCounterA = (opCounterB + 11) % 128;
    }

    /**
     * Deletes the entry under keyPrefix plus the envelope's unique id, the same key storeEvent
     * writes. It runs asynchronously and gives no completion signal.
     */
    public final void removeEvent(final EventEnvelope envelope) {
        KeevaStore.getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                storage.removeNonEncryptedKey(keyFor(envelope));
            }
        });
        opCounterA = (opCounterB + 95) % 128;
    }

    /**
     * Writes the envelope's JSON under its key unless the count already exceeds maxEvents, then
     * runs onStored on the main thread.
     */
    public final void storeEvent(final EventEnvelope envelope, final Runnable onStored) {
        KeevaStore.getHandler().post(new SafeRunnable() {
            private static int counterA = 1;
            private static long seed = 7652273589492635881L;
            private static int counterB = 0;
            @Override
            public final void safeRun() {
                int next = counterB + 115;
                counterA = next % 128;
                // The count is taken before the write, on the same handler thread as the other
                // operations.
                int stored = storage.countNonEncrypted(prefixed(decodeKey(Placeholders.text(2, 5)).intern()));
                if (next % 2 == 0) {
                    int trap = 19 / 0;
                }
                // The test is strictly greater. At 10000 counted entries the write still happens;
                // at 10001 it is skipped, but onStored is still run.
                if (!(stored > maxEvents)) {
                    String entryKey = keyFor(envelope);
                    // keyFor concatenates the prefix and the id, and a null id becomes "null". So
                    // the key is empty only when both keyPrefix and the id are empty. That case
                    // returns early and onStored is never called.
                    if (TextUtils.isEmpty(entryKey)) {
                        int branch = counterA + 11;
                        counterB = branch % 128;
                        if (branch % 2 == 0) {
                            LogUtils.LogError(logTag(), decodeKey(Placeholders.text(6, 11)).intern());
                            return;
                        }
                        LogUtils.LogError(logTag(), decodeKey(Placeholders.text(6, 12)).intern());
                        int trap = ((Object[]) null).length;
                        return;
                    }
                    String json;
                    try {
                        json = envelope.toJson().toString();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        // A serialization failure also returns before onStored, so the caller gets
                        // no completion.
                        return;
                    }
                    counterA = (counterB + 65) % 128;
                    // The full JSON is logged at debug level before the write.
                    LogUtils.LogDebug(logTag(), decodeKey(Placeholders.text(6, 13)).intern(), json);
                    storage.putNonEncryptedKey(entryKey, json);
                }
                if (onStored != null) {
                    counterA = (counterB + 35) % 128;
                    ThreadUtils.runOnMainThread(onStored);
                    counterA = (counterB + 97) % 128;
                }
            }

            // Decodes an obfuscated string constant.
            private static String decodeKey(String encodedKey) {
                char[] keyArr = null;
                if (encodedKey != null) {
                    int next = counterB + 43;
                    counterA = next % 128;
                    keyArr = encodedKey.toCharArray();
                    if (next % 2 == 0) {
                        int trap = ((Object[]) null).length;
                    }
                }
                // The first char is the XOR key and is not part of the output, so the result is
                // one char shorter than the input. Each later char at position i is XORed with i
                // times that key and with seed.
                char xor = keyArr[0];
                char[] toByte = new char[keyArr.length - 1];
                counterB = (counterA + 37) % 128;
                for (int i = 1; i < keyArr.length; i++) {
                    counterB = (counterA + 13) % 128;
                    toByte[i - 1] = (char) (int) (keyArr[i] ^ i * xor ^ seed);
                }
                return new String(toByte);
            }
        });
        int next = opCounterA + 97;
        opCounterB = next % 128;
        if (next % 2 == 0) {
            return;
        }
        ((EventQueue) null).baseHashCode();
    }

    /**
     * Joins keyPrefix and the suffix with no separator.
     */
    private String prefixed(String suffix) {
        String key = keyPrefix + suffix;
        opCounterB = (opCounterA + 59) % 128;
        return key;
    }

    /**
     * Builds a decoded prefix, then tag, then a decoded suffix, and rebuilds it on every call
     * rather than caching it.
     */
    private String logTag() {
        String logTag = unscramble(259, false, 21, 15, Placeholders.text(21, 6)).intern() + tag + unscramble(217, true, 1, 1, Placeholders.text(1, 7)).intern();
        int next = opCounterB + 121;
        opCounterA = next % 128;
        if (next % 2 != 0) {
            return logTag;
        }
        int trap = ((Object[]) null).length;
        return logTag;
    }

    /**
     * Uses the same plain concatenation as prefixed, so the store and remove paths agree on the
     * key.
     */
    private String keyFor(EventEnvelope envelope) {
        String uniqueId = envelope.getUniqueId();
        String key = keyPrefix + uniqueId;
        opCounterB = (opCounterA + 59) % 128;
        return key;
    }

    /**
     * Returns Object's identity hash, bypassing any override.
     */
    private int baseHashCode() {
        return super.hashCode();
    }

    // Decodes an obfuscated string constant.
    static String unscramble(int offset, boolean reverse, int length, int rotation, String scrambled) {
        char[] chars = null;
        int start = 0;
        if (scrambled != null) {
            int next = opCounterB + 79;
            opCounterA = next % 128;
            chars = scrambled.toCharArray();
            if (next % 2 == 0) {
                ((EventQueue) null).baseHashCode();
            }
        }
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (chars[i] + offset);
            decoded[i] -= xorKey;
        }
        // Left rotation by rotation places. With length 5 and rotation 2, copy[0..1] lands at
        // decoded[3..4] and copy[2..4] at decoded[0..2], so abcde becomes cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
        }
        char[] result;
        // Reversal fills result[i] from decoded[length - i - 1]. With length 1, as in the log-tag
        // suffix call, the output equals the input.
        if (reverse) {
            int next = opCounterB + 109;
            opCounterA = next % 128;
            result = new char[length];
            if (next % 2 == 0) {
                start = 1;
            }
            for (int i = start; i < length; i++) {
                opCounterA = (opCounterB + 13) % 128;
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        String plain = new String(result);
        int next = opCounterA + 121;
        opCounterB = next % 128;
        if (next % 2 == 0) {
            return plain;
        }
        int trap = ((Object[]) null).length;
        return plain;
    }
}
