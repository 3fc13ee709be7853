/*
 * Serves configuration values by key: each public fetch call returns whatever the cache holds for
 * that key right away and starts a background refresh. A fetch method passes its arguments to
 * buildAndRequest, which assembles a request string. enqueueRequest then derives a URL path under
 * the root URL and a cache key from it. Requests are queued until drainPending runs; after that
 * each one registers a ResultCallback with the SyncManager, whose config leads to a freshness
 * check and, through CacheCheckListener, a FetchTask. The static accessors let those classes read
 * and set the loader's cache, connection and flags.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns cached values for requested keys and refreshes them in the
 * background once the session config has loaded.
 */
public final class ValueLoader {
    static int cursorA = 0;
    static int cursorB = 1;

    /**
     * Set once by drainPending and never cleared. enqueueRequest reads it under the instance lock
     * to choose between queuing a request and sending it at once.
     */
    private boolean finished = false;
    /**
     * Holds requests made before drainPending, guarded by the instance lock. drainPending runs
     * each entry once and empties the list.
     */
    private List<Runnable> pendingCallbacks = new ArrayList<>();
    KeevaStore cache;
    SyncManager session;
    RequestSender connection;
    private String rootUrl;
    /**
     * These flags are shared by every request on this loader. Once networkDone is true,
     * CacheCheckListener records no further freshness results, so cacheHit keeps the first one.
     * FetchTask starts only while cacheHit is true and auto-sync is on.
     */
    boolean cacheHit = false;
    boolean networkDone = false;

    private static long keyMask;
    /**
     * Filled by initTables and read by decodeString.
     */
    private static char[] charTable;
    /**
     * FetchTask passes this to UrlUtils.decryptAes when a fetched body carries a non-empty data
     * field.
     */
    static String sharedTag;

    static {
        // Must run before the first decodeString call, because decodeString reads charTable and
        // keyMask; this ordering covers sharedTag and every later decode.
        initTables();
        sharedTag = decodeString('\0', 79, 70).intern();
        int i = cursorA + 97;
        cursorB = i % 128;
        if (i % 2 != 0) {
        }
    }

    static boolean isNetworkDone(ValueLoader loader) {
        int i = cursorB + 55;
        cursorA = i % 128;
        boolean done = loader.networkDone;
        int i2 = cursorA + 37;
        cursorB = i2 % 128;
        return done;
    }

    static boolean isCacheHit(ValueLoader loader) {
        int i = cursorB + 49;
        cursorA = i % 128;
        boolean hit = loader.cacheHit;
        int i2 = cursorB + 15;
        cursorA = i2 % 128;
        if (i2 % 2 == 0) {
            return hit;
        }
        int i3 = 89 / 0;
        return hit;
    }

    static KeevaStore getCache(ValueLoader loader) {
        int i = cursorA + 117;
        cursorB = i % 128;
        KeevaStore store = loader.cache;
        if (i % 2 == 0) {
            int i1 = 88 / 0;
        }
        return store;
    }

    static String getSharedTag() {
        int i = cursorA + 79;
        cursorB = i % 128;
        String tag = sharedTag;
        int i2 = cursorB + 107;
        cursorA = i2 % 128;
        return tag;
    }

    static boolean setCacheHit(ValueLoader loader, boolean hit) {
        int i = cursorA + 55;
        cursorB = i % 128;
        loader.cacheHit = hit;
        if (i % 2 == 0) {
            int i1 = 89 / 0;
        }
        int i2 = cursorA + 39;
        cursorB = i2 % 128;
        if (i2 % 2 == 0) {
            ((ValueLoader) null).superHashCode();
        }
        return hit;
    }

    static RequestSender getConnection(ValueLoader loader) {
        int i = cursorA + 45;
        cursorB = i % 128;
        RequestSender reporter = loader.connection;
        int i2 = cursorB + 7;
        cursorA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 35 / 0;
        }
        return reporter;
    }

    static boolean markNetworkDone(ValueLoader loader) {
        int i = cursorA + 119;
        cursorB = i % 128;
        loader.networkDone = true;
        int i1 = cursorA + 13;
        cursorB = i1 % 128;
        return true;
    }

    public ValueLoader(Context context, SyncManager syncManager,
                          RequestSender requestSender, String rootUrl) {
        this.session = syncManager;
        // Every cache lookup in enqueueRequest and every write in FetchTask goes through this
        // store.
        this.cache = new KeevaStore(context,
                decodeString('\ud947', 0, 24).intern(),
                decodeString('\0', 24, 17).intern());
        this.connection = requestSender;
        this.rootUrl = rootUrl;
    }

    /**
     * Reads rootUrl under the same instance lock that guards finished and pendingCallbacks.
     */
    private synchronized String getRootUrl() {
        int i = cursorB + 85;
        cursorA = i % 128;
        String url = this.rootUrl;
        int i2 = cursorB + 103;
        cursorA = i2 % 128;
        if (i2 % 2 == 0) {
            return url;
        }
        int length = ((Object[]) null).length;
        return url;
    }

    /**
     * Sets finished and swaps out the queue inside the lock, then runs the queued runnables
     * outside it, so callbacks run without holding the monitor. A request arriving meanwhile sees
     * finished and goes straight to the session rather than into a list that will not be drained
     * again.
     */
    public final void drainPending() {
        java.util.List<Runnable> drained;
        synchronized (this) {
            finished = true;
            drained = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (Runnable runnable : drained) {
            runnable.run();
        }
    }

    /**
     * The public fetch variants differ only in the two decoded fragments they place around the
     * caller's arguments. Each returns the cached value, or null when buildAndRequest rejects the
     * input.
     */
    public final String fetchValue(String s, String key, OnValueReceivedListener onValueReceivedListener) {
        int i = cursorB + 17;
        cursorA = i % 128;
        if (i % 2 != 0) {
            return buildAndRequest(s, decodeString('\u2b23', 71, 5).intern(), key, decodeString('\0', 122, 30).intern(), onValueReceivedListener);
        }
        return buildAndRequest(s, decodeString('\u2b23', 41, 2).intern(), key, decodeString('\0', 43, 6).intern(), onValueReceivedListener);
    }

    public final String fetchValueChecked(String s, String str, OnValueReceivedListener onValueReceivedListener) {
        String interned;
        String interned2;
        int i = cursorB + 119;
        cursorA = i % 128;
        if (i % 2 == 0) {
            interned = decodeString('\u2dd2', 49, 2).intern();
            interned2 = decodeString('\0', 43, 6).intern();
        } else {
            interned = decodeString('\u2dd2', 47, 4).intern();
            interned2 = decodeString('\0', 89, 94).intern();
        }
        String buildAndRequest = buildAndRequest(s, interned, str, interned2, onValueReceivedListener);
        int i2 = cursorB + 107;
        cursorA = i2 % 128;
        if (i2 % 2 == 0) {
            return buildAndRequest;
        }
        ((ValueLoader) null).superHashCode();
        return buildAndRequest;
    }

    public final String fetchValueDirect(String str, String str2, OnValueReceivedListener onValueReceivedListener) {
        int i = cursorA + 107;
        cursorB = i % 128;
        String buildAndRequest = buildAndRequest(str, decodeString('\0', 51, 4).intern(), str2, decodeString('\u70b6', 55, 8).intern(), onValueReceivedListener);
        int i2 = cursorB + 5;
        cursorA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 49 / 0;
        }
        return buildAndRequest;
    }

    public final SyncManager getSession() {
        int i = cursorA + 93;
        cursorB = i % 128;
        SyncManager syncManager = this.session;
        int i2 = cursorB + 87;
        cursorA = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return syncManager;
    }

    /**
     * Returns null without requesting anything when s or s3 is empty. Otherwise it joins decoded
     * separators with s, s2, s3 and s4 in that order and hands the result to enqueueRequest.
     */
    private String buildAndRequest(String s, String s2, String s3, String s4, OnValueReceivedListener onValueReceivedListener) {
        int i = cursorB + 93;
        cursorA = i % 128;
        if (i % 2 != 0) {
            boolean empty = TextUtils.isEmpty(s);
            int i2 = 55 / 0;
            if (empty) {
                return null;
            }
        } else if (TextUtils.isEmpty(s)) {
            return null;
        }
        if (TextUtils.isEmpty(s3)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString('\0', 63, 9).intern());
        sb.append(s);
        sb.append(decodeString('\0', 72, 1).intern());
        sb.append(s2);
        sb.append(decodeString('\0', 73, 5).intern());
        sb.append(s3);
        sb.append(decodeString('\0', 78, 1).intern());
        sb.append(s4);
        String result = enqueueRequest(sb.toString(), onValueReceivedListener);
        int i1 = cursorB + 81;
        cursorA = i1 % 128;
        return result;
    }

    /**
     * The path is the root URL, a separator and the request. The key is the request with every
     * occurrence of that separator replaced by another decoded string, so the same arguments
     * always map to the same cache key.
     */
    private String enqueueRequest(String request, OnValueReceivedListener onValueReceivedListener) {
        StringBuilder builder = new StringBuilder().append(getRootUrl());
        boolean runNow = true;
        String path = builder.append(decodeString('\0', 72, 1).intern()).append(request).toString();
        String key = request.replace(decodeString('\0', 72, 1).intern(), decodeString('\0', 78, 1).intern());
        synchronized (this) {
            // Before drainPending, the request is wrapped in a SafeRunnable that later calls
            // requestConfig with the same path, key and listener, which has the same effect as the
            // immediate branch below.
            if (!finished) {
                // Defer the request until drainPending() is called.
                pendingCallbacks.add(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        requestConfig(ValueLoader.this, path, key, onValueReceivedListener);
                    }
                });
                runNow = false;
            }
        }
        if (runNow) {
            session.addListener(new ResultCallback(this, key, path, onValueReceivedListener), false);
        }
        // The cached value is returned at once, whether the refresh was queued or started, so the
        // caller sees the refreshed value only through its listener.
        return cache.getNonEncryptedValue(key);
    }

    /**
     * Shared entry point for queued requests and ConnectRetry. It registers a new ResultCallback,
     * so the freshness check and fetch run again from the start.
     */
    static void requestConfig(ValueLoader loader, String path, String key, OnValueReceivedListener listener) {
        loader.session.addListener(new ResultCallback(loader, key, path, listener), false);
        int i = cursorB + 87;
        cursorA = i % 128;
    }

    /**
     * Builds a string of length chars taken from charTable at offset onward, each combined with
     * its index times keyMask and with c.
     */
    private static String decodeString(char c, int offset, int length) {
        char[] cArr;
        int i3;
        int i2 = cursorA + 123;
        cursorB = i2 % 128;
        if (i2 % 2 == 0) {
            cArr = new char[length];
            i3 = 1;
        } else {
            cArr = new char[length];
            i3 = 0;
        }
        while (i3 < length) {
            int i4 = cursorB + 19;
            cursorA = i4 % 128;
            if (i4 % 2 != 0) {
                cArr[i3] = (char) (charTable[offset - i3] % (i3 + keyMask) ^ c);
                i3 += 11;
                continue;
            }
            cArr[i3] = (char) (charTable[offset + i3] ^ i3 * keyMask ^ c);
            i3++;
        }
        String str = new String(cArr);
        int i6 = cursorB + 89;
        cursorA = i6 % 128;
        return str;
    }

    /**
     * Fills the table and mask that decodeString depends on. The static initializer calls it
     * before any string is decoded.
     */
    static void initTables() {
        charTable = Placeholders.chars(183);
        keyMask = -4366091816822630164L;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
