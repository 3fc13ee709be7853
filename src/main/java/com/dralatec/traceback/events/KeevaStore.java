/*
 * Wraps one Keeva instance so callers can read, write, count and remove non-encrypted entries by
 * key or by query. Each Async variant posts the same work to a single shared background
 * HandlerThread, which getHandler creates lazily. Timestamped writes also store a companion entry,
 * keyed by the original key plus a fixed suffix, that holds the current time in milliseconds.
 * isNonEncryptedKeyFresh reads that companion entry back. Most methods also step the static
 * counters opCounter and opIndex, each kept in 0..127.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class KeevaStore {
    private Keeva keeva;
    
    public KeevaStore(Context context, String name, String secret) {
        // The |= can only switch the shared Keeva debug flag on, never off. Once any store is
        // built with logging enabled, the flag stays on for later stores.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        keeva = new Keeva(context, name, secret);
    }
    
    public final void getAllNonEncryptedAsync(String query, final MapCallback callback) {
        // Returns at once; the posted task gets this store, the query and the callback, and
        // delivers the map through MapCallback.
        getHandler().post(new KeevaStore$2(this, query, callback));
        int op = opCounter + 73;
        opIndex = op % 128;
        if (op % 2 != 0) {
            int i = 96 / 0;
        }
    }
    
    public final void putNonEncryptedKeyAsync(final String key, final String value) {
        // Every Async method posts to the one handler thread, so its tasks run one at a time in
        // the order they were posted. A write posted before a read is applied first.
        getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                putNonEncryptedKey(key, value);
                int op = opCounter + 19;
                opIndex = op % 128;
                int i = op % 2;
            }
        });
        int op = opIndex + 35;
        opCounter = op % 128;
        if (op % 2 == 0) {
            int i = 47 / 0;
        }
    }
    
    public final void putNonEncryptedKeyWithTimestampAsync(final String key, final String value) {
        getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                putNonEncryptedKeyWithTimestamp(key, value);
                int op = opCounter + 19;
                opIndex = op % 128;
                int i = op % 2;
            }
        });
        int op = opIndex + 105;
        opCounter = op % 128;
        if (op % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }
    
    /**
     * Delegates the count to Keeva on the caller's thread; nothing here is cached.
     */
    public final int countNonEncrypted(String query) {
        int count;
        int op = opIndex + 87;
        opCounter = op % 128;
        if (op % 2 != 0) {
            count = keeva.countForNonEncryptedQuery(query);
        } else {
            count = keeva.countForNonEncryptedQuery(query);
            Object[] objArr = null;
            int length = objArr.length;
        }
        int op2 = opCounter + 99;
        opIndex = op2 % 128;
        int op3 = op2 % 2;
        return count;
    }
    
    public final HashMap<String, String> getAllNonEncrypted(String query) {
        HashMap<String, String> entries;
        int op = opCounter + 99;
        opIndex = op % 128;
        if (op % 2 != 0) {
            entries = keeva.getForNonEncryptedQuery(query);
            Object[] objArr = null;
            int length = objArr.length;
        } else {
            entries = keeva.getForNonEncryptedQuery(query);
        }
        return entries;
    }
    
    /**
     * The limit is passed through unchanged to Keeva's query lookup.
     */
    public final HashMap<String, String> getNonEncryptedWithLimit(String query, int limit) {
        HashMap<String, String> entries;
        int op = opCounter + 79;
        opIndex = op % 128;
        if (op % 2 != 0) {
            entries = keeva.getForNonEncryptedQuery(query, limit);
            int i2 = 26 / 0;
        } else {
            entries = keeva.getForNonEncryptedQuery(query, limit);
        }
        return entries;
    }
    
    public final String getNonEncryptedValue(String key) {
        int op = opIndex + 49;
        opCounter = op % 128;
        int i = op % 2;
        // Synchronous single-key lookup on the caller's thread; getNonEncryptedValueAsync routes
        // the same work through the handler.
        String value = keeva.getForNonEncryptedKey(key);
        int op2 = opIndex + 19;
        opCounter = op2 % 128;
        if (op2 % 2 != 0) {
            return value;
        }
        int i2 = 19 / 0;
        return value;
    }
    
    public final void getNonEncryptedValueAsync(String key, StringCallback callback) {
        getHandler().post(new KeevaStore$4(this, key, callback));
        int op = opCounter + 55;
        opIndex = op % 128;
        if (op % 2 != 0) {
            int i = 93 / 0;
        }
    }
    
    public final void isNonEncryptedKeyFreshAsync(String key, long maxAgeMs, BooleanCallback callback) {
        // Posts the key, the age limit and the callback together; the answer arrives through
        // BooleanCallback.onResult.
        getHandler().post(new KeevaStore$10(this, key, maxAgeMs, callback));
        int op = opCounter + 119;
        opIndex = op % 128;
        if (op % 2 != 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }
    
    public final void putNonEncryptedKey(String key, String value) {
        int op = opCounter + 73;
        opIndex = op % 128;
        int i = op % 2;
        // Runs on whichever thread calls it; the Async variant reaches it from the handler thread.
        keeva.putForNonEncryptedKey(key, value);
        int op2 = opIndex + 29;
        opCounter = op2 % 128;
        if (op2 % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }
    
    public final void putNonEncryptedKeyWithTimestamp(String key, String value) {
        // The value and its timestamp are two separate puts. A reader running between them sees
        // the new value with the old timestamp, or with no timestamp at all.
        keeva.putForNonEncryptedKey(key, value);
        // The companion key is the key plus the first 11 chars unpacked from the six ints.
        // isNonEncryptedKeyFresh builds the same key, so both must stay identical.
        String timestampKey = new StringBuilder().append(key)
                .append(unpackString(new int[]{-1788421339, 1034722378, 1712341013, -233475711, 1509987069, 1598004983}, 11)
                .intern()).toString();
        // The time is stored as a decimal string, for example "1234567", and parsed back with
        // Long.parseLong when read.
        keeva.putForNonEncryptedKey(timestampKey, Long.toString(UrlUtils.getCurrentTimeMillis()));
        int op = opIndex + 43;
        opCounter = op % 128;
        int i = op % 2;
    }
    
    /**
     * The result stays true when no timestamp entry exists for the key. It becomes false only when
     * the comparison of the stored time against maxAgeMs holds.
     */
    public final boolean isNonEncryptedKeyFresh(String key, long maxAgeMs) {
        String timestampKey = new StringBuilder().append(key)
                .append(unpackString(new int[]{-1788421339, 1034722378, 1712341013, -233475711, 1509987069, 1598004983}, 11)
                .intern()).toString();
        // Keys written with plain putNonEncryptedKey have no companion entry, so this lookup
        // returns null for them.
        String storedTime = keeva.getForNonEncryptedKey(timestampKey);
        boolean fresh = true;
        if (storedTime != null) {
            int op = opCounter + 43;
            opIndex = op % 128;
            // Long.parseLong throws NumberFormatException if the companion entry holds non-numeric
            // text. In the elapsed-time form, now 5000, stored 2000 and maxAgeMs 10000 give 3000 <
            // 10000, so fresh becomes false.
            if (op % 2 == 0 ? UrlUtils.getCurrentTimeMillis() - Long.parseLong(storedTime) < maxAgeMs : UrlUtils.getCurrentTimeMillis() * Long.parseLong(storedTime) < maxAgeMs) {
                int op2 = opIndex + 85;
                opCounter = op2 % 128;
                fresh = false;
                if (op2 % 2 == 0) {
                    Object[] objArr = null;
                    int length = objArr.length;
                }
            }
        }
        return fresh;
    }
    
    public final void removeNonEncryptedKey(String key) {
        int op = opCounter + 15;
        opIndex = op % 128;
        int i = op % 2;
        // Removes only this key; a companion timestamp entry written for it stays in the store.
        keeva.removeForNonEncryptedKey(key);
        int op2 = opCounter + 41;
        opIndex = op2 % 128;
        int i2 = op2 % 2;
    }
    
    public final void removeNonEncryptedKeyAsync(final String key) {
        getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                removeNonEncryptedKey(key);
                int op = opCounter + 19;
                opIndex = op % 128;
                int i = op % 2;
            }
        });
        int op = opIndex + 69;
        opCounter = op % 128;
        int i = op % 2;
    }
    
    /**
     * Static and synchronized, so concurrent first callers share one thread and one handler. The
     * thread is started before getLooper, which waits until the looper exists. Nothing in this
     * class ever quits the thread.
     */
    public static synchronized Handler getHandler() {
        Handler handler2;
        int op = opIndex + 67;
        opCounter = op % 128;
        if (op % 2 != 0) {
            handler2 = handler;
        } else {
            handler2 = handler;
            int i = 96 / 0;
        }
        if (handler2 == null) {
            String threadName = unpackString(new int[]{1879764103, 722908707, 10372640, 1798065547, -1385737978, -343231577, -248460791, -544359424}, 15);
            HandlerThread handlerThread = new HandlerThread(threadName.intern());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            int op2 = opCounter + 75;
            opIndex = op2 % 128;
            int i = op2 % 2;
        }
        return handler;
    }
    
    // Decrypts the packed int pairs in blocks of four chars and keeps the first i chars.
    private static String unpackString(int[] iArr, int i) {
        char[] cArr = new char[4];
        // Two output chars per int: 6 ints give 12 chars, of which 11 are kept, and 8 ints give
        // 16, of which 15 are kept.
        char[] cArr2 = new char[(iArr.length << 1)];
        // A fresh copy per call, so processBlock never alters the shared table.
        int[] iArr2 = (int[]) keyTable.clone();
        int op = opIndex + 17;
        opCounter = op % 128;
        int i2 = op % 2;
        for (int i3 = 0; i3 < iArr.length; i3 += 2) {
            int op2 = opIndex + 69;
            opCounter = op2 % 128;
            int i4 = op2 % 2;
            // Each int is split into its high and low 16 bits; one pair of ints fills a block of
            // four chars.
            cArr[0] = (char) (iArr[i3] >> 16);
            cArr[1] = (char) iArr[i3];
            int i5 = i3 + 1;
            cArr[2] = (char) (iArr[i5] >> 16);
            cArr[3] = (char) iArr[i5];
            BlockCipher.processBlock(cArr, iArr2, false);
            // i3 advances two ints at a time, so the output offset i3 << 1 advances four chars.
            int i6 = i3 << 1;
            cArr2[i6] = cArr[0];
            cArr2[i6 + 1] = cArr[1];
            cArr2[i6 + 2] = cArr[2];
            cArr2[i6 + 3] = cArr[3];
        }
        // Throws StringIndexOutOfBoundsException if i exceeds twice the input length.
        String str = new String(cArr2, 0, i);
        int op3 = opIndex + 63;
        opCounter = op3 % 128;
        int i7 = op3 % 2;
        return str;
    }
    
    /**
     * Stays null until the first getHandler call.
     */
    private static Handler handler;
    static int opCounter = 1;
    static int opIndex;
    /**
     * Only read through the per-call clone in unpackString.
     */
    private static int[] keyTable = {203946561, 398286367, -1178390804, 962040519, -1469680378, -298188528, -1823838868,
            1073439041, -866279037, 1082101917, -140284594, 2119893209, 1299034005, 1170805689, 1163182780, -1847216351,
            -1449558924, 1887927498};
    
    public static abstract interface MapCallback {
        public abstract void onResult(HashMap<String, String> entries);
    }
    
    /**
     * Implementations may throw UnsupportedEncodingException, so whoever invokes onValue has to
     * handle it.
     */
    public static abstract interface StringCallback {
        public abstract void onValue(String value)
                throws UnsupportedEncodingException;
    }
    
    public static abstract interface VoidCallback {
        public abstract void onDone();
    }
    
    /**
     * Receives the result computed by isNonEncryptedKeyFresh.
     */
    public static abstract interface BooleanCallback {
        public abstract void onResult(boolean fresh);
    }
}
