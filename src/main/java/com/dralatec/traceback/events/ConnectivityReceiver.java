/*
 * Watches one broadcast action to keep a synchronized connected flag. On each matching broadcast
 * it asks the system for the active network and calls onConnected on every registered
 * ConnectCallback when that network is connected. The constructor registers the receiver with the
 * application context, so it stays registered until unregister is called on that same context.
 * Listeners are kept in a set guarded by the instance lock, and callbacks run on a copy so a
 * callback can add or remove listeners while being notified.
 */
package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ConnectivityReceiver extends BroadcastReceiver {
    private static long decodeKey;
    private static char[] charTable;
    private static final String TAG;

    private Context context;
    private boolean connected = false;
    private Set<ConnectCallback> listeners = new HashSet<ConnectCallback>();

    static {
        initDecoder();
        TAG = decode('\0', 187, 27).intern();
    }

    public ConnectivityReceiver(Context context) {
        this.context = context.getApplicationContext();

        LogUtils.LogDebug(TAG, decode('\u73f1', 0, 30).intern());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decode('\ue60e', 30, 36).intern());

        this.context.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    public synchronized void addListener(ConnectCallback connectCallback) {
        listeners.add(connectCallback);
    }

    public synchronized void removeListener(ConnectCallback connectCallback) {
        listeners.remove(connectCallback);
    }

    /**
     * The copy is taken under the lock so iteration happens outside it and is not disturbed by
     * concurrent addListener or removeListener calls.
     */
    private synchronized Set<ConnectCallback> snapshotListeners() {
        return new HashSet<ConnectCallback>(listeners);
    }

    private void notifyListeners(){
        for (ConnectCallback listener : snapshotListeners()) {
            listener.onConnected();
        }
    }

    private void drainListeners(){
        Iterator<ConnectCallback> iter = snapshotListeners().iterator();
        while(iter.hasNext()){
            iter.next();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A null action throws here and ends in the catch below rather than returning.
            if (!action.equals(decode('\ue60e', 30, 36).intern()))
                return;
            LogUtils.LogDebug(TAG, decode('\ua4dd', 66, 27).intern());
            boolean noConnectivity = intent.getBooleanExtra(
                    decode('\ub05d', 93, 14).intern(), false);
            if (noConnectivity) {
                LogUtils.LogDebug(TAG, decode('\u734a', 107, 31).intern());
                // Listeners are only walked here; none of them is notified
                for (ConnectCallback listener : snapshotListeners()) {
                
                }

                setConnected(false);
            } else {
                boolean networkConnected = false;
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) this.context.getSystemService(
                                decode('\0', 175, 12).intern());
                // getActiveNetworkInfo returns null when there is no active network, which the
                // null check treats as disconnected.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    networkConnected = true;
                    LogUtils.LogDebug(TAG, decode('\u1651', 156, 8).intern() + networkInfo.getTypeName() + 
                            decode('\0', 164, 11).intern());
                }

                // The flag is set before listeners run, so a callback calling isConnected sees
                // true.
                if (networkConnected){
                    setConnected(true);
                    notifyListeners();
                } else {
                    setConnected(false);
                    drainListeners();
                }

            }
        } catch (Exception e) {
            // Any exception, such as a null intent or a failed system service lookup, is logged
            // here instead of leaving onReceive.
            ErrorLogger.logError(TAG, decode('\0', 138, 18).intern(), e, false);
        }
    }

    /**
     * Synchronized with setConnected so a value written on the broadcast thread is visible to
     * callers on other threads.
     */
    public synchronized boolean isConnected() {
        return connected;
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Each output char is the table char at offset plus i, XORed with i times decodeKey and with
     * seed; the cast keeps the low 16 bits, and for i equal to 0 the key term is zero.
     */
    private static String decode(char seed, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (charTable[offset + i] ^ i * decodeKey ^ seed);
        }
        return new String(chars);
    }

    static void initDecoder() {
        charTable = Placeholders.chars(214);
        decodeKey = 2616456375572045689L;
    }
}
