/*
 * An in-process broadcast registry: receivers register IntentFilters, sendBroadcast matches an
 * Intent against them and queues the matches, and a DispatchHandler on the main looper later calls
 * each matched receiver's onReceive. Registrations are kept twice, as filters per receiver and as
 * ReceiverFilter entries per action, and unregisterReceiver removes both. Those two maps and the
 * pending queue are all guarded by the mFiltersByReceiver monitor, which DispatchHandler also
 * takes. getInstance hands out a single shared hub. After disable, every receiver is unregistered
 * and sendBroadcast returns false until enable is called.
 */
package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class BroadcastHub {
    private static int   sMix = 1;
    private static char[] sCipherChars;
    private static int   sSeed;
    private static long  sCipherKey;

    private static BroadcastHub                 sInstance;
    private static final Object                 sLock = new Object();

    static {
        initCipher();
        sMix = (sSeed + 59) % 128;
    }

    /**
     * Lists every filter registered for each receiver. Its monitor is the lock for this map, for
     * mReceiversByAction and for mPendingBroadcasts.
     */
    final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mFiltersByReceiver = new HashMap<>();
    /**
     * Maps an action string to its entries. A filter with three actions puts the same
     * ReceiverFilter into three lists.
     */
    private final HashMap<String, ArrayList<ReceiverFilter>>        mReceiversByAction = new HashMap<>();
    /**
     * Filled by sendBroadcast and emptied by DispatchHandler, always under the mFiltersByReceiver
     * lock.
     */
    final ArrayList<PendingBroadcast> mPendingBroadcasts = new ArrayList<>();
    final Context mContext;
    private final Handler mHandler;

    private boolean mActive = true;

    private BroadcastHub(Context context) {
        mContext = context;
        // Binding the handler to the main looper means onReceive always runs on that thread,
        // whatever thread sent the broadcast.
        mHandler = new DispatchHandler(this, context.getMainLooper());
    }

    // Decodes an obfuscated string from the cipher table.
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        sMix = (sSeed + 27) % 128;
        // The character comparison is true exactly while i < length.
        for (int i = 0; (i < length ? '.' : '\b') == '.'; i++) {
            sSeed = (sMix + 45) % 128;
            // Reads sCipherChars[offset + i], so offset + length must stay within the 210-char
            // table; the largest call used here, offset 186 with length 24, ends exactly at 210.
            chars[i] = (char) ((sCipherKey * i) ^ (sCipherChars[offset + i] ^ key));
        }
        String str = new String(chars);
        sSeed = (sMix + 35) % 128;
        return str;
    }

    /**
     * Must run before any decode call, which the static initializer guarantees.
     */
    static void initCipher() {
        sCipherChars = Placeholders.chars(210);
        sCipherKey = 7648809054144423986L;
    }

    public final synchronized void enable() {
        sMix = (sSeed + 1) % 128;
        mActive = true;
    }

    public final synchronized void disable() {
        mActive = false;
        synchronized (mFiltersByReceiver) {
            // Iterates over a copy because unregisterReceiver removes keys from the live map,
            // which would otherwise throw ConcurrentModificationException. The nested lock is
            // reentrant, so the call inside does not block.
            for (BroadcastReceiver broadcastReceiver : new HashMap<>(this.mFiltersByReceiver).keySet()) {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    /**
     * Only the application context of the first caller is kept; contexts passed later are ignored.
     */
    public static BroadcastHub getInstance(Context context) {
        BroadcastHub broadcastHub;
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new BroadcastHub(context.getApplicationContext());
            }
            broadcastHub = sInstance;
        }
        return broadcastHub;
    }

    public final void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        synchronized (this.mFiltersByReceiver) {
            // One ReceiverFilter is shared by every action list for this registration, so its
            // delivering flag covers all of them.
            ReceiverFilter receiverFilter = new ReceiverFilter(intentFilter, broadcastReceiver);
            ArrayList<IntentFilter> filters = this.mFiltersByReceiver.get(broadcastReceiver);

            // Registering the same receiver again appends another filter. Registering the same
            // filter twice creates two entries, and the receiver is then delivered to twice.
            if (filters == null) {
                filters = new ArrayList<>(1);
                this.mFiltersByReceiver.put(broadcastReceiver, filters);
            }

            filters.add(intentFilter);

            // A filter with no actions is never indexed, so it never matches a broadcast.
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<ReceiverFilter> entries = this.mReceiversByAction.get(action);

                if (entries == null) {
                    entries = new ArrayList<>(1);
                    this.mReceiversByAction.put(action, entries);
                }

                entries.add(receiverFilter);
            }
        }
    }

    public final void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        synchronized (this.mFiltersByReceiver) {
            ArrayList<IntentFilter> filters = this.mFiltersByReceiver.remove(broadcastReceiver);

            // Unregistering an unknown receiver does nothing.
            if (filters == null) {
                return;
            }

            for (int i = 0; i < filters.size(); i++) {
                IntentFilter intentFilter = filters.get(i);

                for (int j = 0; j < intentFilter.countActions(); j++) {
                    String action = intentFilter.getAction(j);
                    ArrayList<ReceiverFilter> entries = this.mReceiversByAction.get(action);

                    if (entries == null) {
                        continue;
                    }

                    for (int k = 0; k < entries.size(); k++) {
                        if (entries.get(k).receiver == broadcastReceiver) {
                            entries.remove(k);
                            // Steps back one so the element that shifted into slot k is not
                            // skipped.
                            k--;
                        }
                    }

                    // Empty lists are dropped so that the action key no longer appears in the
                    // index.
                    if (entries.size() <= 0) {
                        this.mReceiversByAction.remove(action);
                    }
                }
            }
        }
    }

    public final boolean sendBroadcast(Intent intent) {
        // This tag is used for the verbose logs and is also passed to IntentFilter.match as its
        // log tag.
        String tag = decode('\u7328', 0, 21).intern();

        if (!this.mActive) {
            return false;
        }

        synchronized (this.mFiltersByReceiver) {
            String action = intent.getAction();
            String resolvedType = intent.resolveTypeIfNeeded(this.mContext.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;

            if (debug) {
                Log.v(tag, decode('\u7b3c', 21, 15).intern() + resolvedType + decode('\ub302', 36, 8).intern() + scheme + decode('\ue2e1', 44, 11).intern() + intent);
            }

            // Only entries indexed under the Intent's exact action are considered; match below
            // still checks type, scheme, data and categories.
            ArrayList<ReceiverFilter> entries = this.mReceiversByAction.get(intent.getAction());

            if (entries != null) {
                if (debug) {
                    Log.v(tag, decode('\0', 55, 13).intern() + entries);
                }

                ArrayList<ReceiverFilter> matched = null;

                for (int i = 0; i < entries.size(); i++) {
                    ReceiverFilter receiverFilter = entries.get(i);

                    if (debug) {
                        Log.v(tag, decode('\0', 68, 24).intern() + receiverFilter.filter);
                    }

                    // The flag is already true if this same entry matched earlier in this pass,
                    // which happens when a filter lists the action twice. It keeps the receiver
                    // from being queued twice.
                    if (receiverFilter.delivering) {
                        if (debug) {
                            Log.v(tag, decode('\u4fc7', 92, 31).intern());
                        }
                    } else {
                        int match = receiverFilter.filter.match(action, resolvedType, scheme, data, categories, tag);

                        // IntentFilter.match returns a non-negative match category on success and
                        // one of the negative NO_MATCH_* codes on failure.
                        if (match >= 0) {
                            if (debug) {
                                Log.v(tag, decode('\0', 123, 27).intern() + Integer.toHexString(match));
                            }

                            if (matched == null) {
                                matched = new ArrayList<>();
                            }

                            matched.add(receiverFilter);
                            receiverFilter.delivering = true;
                        } else if (debug) {
                            String reason = match == IntentFilter.NO_MATCH_CATEGORY ? decode('\0', 156, 8).intern() : match == IntentFilter.NO_MATCH_ACTION ? decode('\u7a53', 150, 6).intern() : match == IntentFilter.NO_MATCH_DATA ? decode('\0', 164, 4).intern() : match == IntentFilter.NO_MATCH_TYPE ? decode('\u6f9d', 168, 4).intern() : decode('\0', 172, 14).intern();
                            Log.v(tag, decode('\0', 186, 24).intern() + reason);
                        }
                    }
                }

                if (matched != null) {
                    // Clears the flags so that the next sendBroadcast can match these entries
                    // again.
                    for (int i = 0; i < matched.size(); i++) {
                        matched.get(i).delivering = false;
                    }

                    this.mPendingBroadcasts.add(new PendingBroadcast(intent, matched));

                    // At most one message 1 is outstanding at a time. The handler drains the whole
                    // queue, so several sends made before it runs are delivered in one pass.
                    if (!this.mHandler.hasMessages(1)) {
                        this.mHandler.sendEmptyMessage(1);
                    }

                    // True means the broadcast was queued, not that it has been delivered.
                    return true;
                }
            }

            // Reached when no entries exist for the action or when none of them matched.
            return false;
        }
    }

    /**
     * Holds the receivers chosen at send time. A receiver unregistered before dispatch still gets
     * this Intent.
     */
    static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverFilter> matchedReceivers;

        PendingBroadcast(Intent intent, ArrayList<ReceiverFilter> matchedReceivers) {
            this.intent = intent;
            this.matchedReceivers = matchedReceivers;
        }
    }

    static final class ReceiverFilter {
        private static int sMix = 1;
        private static int sSeed;
        private static char[] sCipherChars = Placeholders.chars(18);
        private static long sCipherKey = 2560182481614121468L;

        final IntentFilter filter;
        /**
         * True only during the matching pass in sendBroadcast, and reset before that call returns.
         */
        boolean delivering;
        final BroadcastReceiver receiver;

        ReceiverFilter(IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
            this.filter = intentFilter;
            this.receiver = broadcastReceiver;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(decode('\u60f7', 0, 9).intern());
            sb.append(this.receiver);
            sb.append(decode('\0', 9, 8).intern());
            // Offsets 0+9, 9+8 and 17+1 use exactly the 18 table chars.
            sb.append(this.filter).append(decode('\0', 17, 1).intern());
            String str = sb.toString();
            sMix = (sSeed + 109) % 128;
            return str;
        }

        // Decodes an obfuscated string from the cipher table.
        private static String decode(char key, int offset, int length) {
            char[] chars = new char[length];
            sMix = (sSeed + 27) % 128;
            for (int i = 0; i < length; i++) {
                sSeed = (sMix + 97) % 128;
                chars[i] = (char) ((sCipherKey * i) ^ (sCipherChars[offset + i] ^ key));
            }
            String str = new String(chars);
            return str;
        }
    }
}
