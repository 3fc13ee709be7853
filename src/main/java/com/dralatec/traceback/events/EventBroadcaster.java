package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBroadcaster {

    private static char[] cipherTable;
    private static char cipherGridSize;

    // Encoded character data and key used by the receiver's log and error messages
    private static final char[] RECEIVER_CIPHER_DATA = Placeholders.chars(168);
    private static final long RECEIVER_CIPHER_KEY = -1045609133120060511L;

    static {
        initCipherTable();
    }

    private static final Map<String, Object> pendingData =
            new HashMap<String, Object>();
    private static final Map<String, Integer> receiverCounts =
            new HashMap<String, Integer>();
    private static final Map<String, Integer> pendingCounts =
            new HashMap<String, Integer>();
    private static final Map<BroadcastReceiver, String> receiverEvents =
            new HashMap<BroadcastReceiver, String>();

    public static void send(Context context, String eventName, JSONObject data,
            Object... extras) {

        Intent intent = new Intent(eventName)
                .putExtra(Constants.DATA_NAME, data.toString());

        if (extras != null) {
            for (int index = 0; index < extras.length; index++) {
                intent.putExtra(Constants.EXTRA_KEY_PREFIX + index, storeExtra(extras[index],
                        eventName));
            }
        }

        BroadcastHub.getInstance(context).sendBroadcast(intent);
    }

    /*
     * Stores the extra under a fresh key while receivers are registered for the
     * event; its reference count is the number of them.
     */
    private static synchronized String storeExtra(Object value, String eventName) {
        String mapKey = UUID.randomUUID().toString();
        Integer receivers = receiverCounts.get(eventName);
        if (receivers != null && receivers > 0) {
            pendingData.put(mapKey, value);
            pendingCounts.put(eventName + decrypt(Placeholders.text(1), 1, (byte) 59).intern() + mapKey, receivers);
        }
        return mapKey;
    }

    private static synchronized Object fetchExtra(String key) {
        if (key != null) {
            return pendingData.get(key);
        }
        return null;
    }

    public static void register(Context context, final String eventName, final LocalEvent event) {

        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                String keyDivider = decrypt(Placeholders.text(1), 1, (byte) 59).intern();
                String tag = decryptReceiverString('\0', 0, 32).intern();

                LogUtils.LogDebug(tag, decryptReceiverString('\uedd7', 32, 15).intern() + intent.getAction()
                        + decryptReceiverString('\0', 47, 13).intern() + intent.getExtras());

                JSONObject data = new JSONObject();
                List<String> extraNames = new ArrayList<String>();
                List<Object> extrasRetrieved = new ArrayList<Object>();

                try {
                    // Fetching data
                    String dataText = intent.getStringExtra(Constants.DATA_NAME);
                    if (dataText != null) {
                        data = new JSONObject(dataText);
                    }

                    // Fetching extras
                    int index = 0;
                    while (true) {
                        String extraName = intent.getStringExtra(Constants.EXTRA_KEY_PREFIX + index);
                        if (extraName == null) {
                            break;
                        }
                        extraNames.add(extraName);
                        Object extra = fetchExtra(extraName);
                        extrasRetrieved.add(extra);

                        LogUtils.LogDebug(tag, decryptReceiverString('\ueb4c', 60, 13).intern() + extra
                                + decryptReceiverString('\0', 73, 11).intern() + extraName);
                        index++;
                    }

                    synchronized(EventBroadcaster.class) {
                        // Decrement the counters and remove any data that are no longer used
                        for (String extraName : extraNames) {
                            Integer count = pendingCounts.get(intent.getAction() + keyDivider + extraName);
                            if (count == null || count == 1) {
                                pendingData.remove(extraName);
                                pendingCounts.remove(eventName + keyDivider + extraName);
                            } else {
                                pendingCounts.put(eventName + keyDivider + extraName, count - 1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(tag, decryptReceiverString('\ub71b', 85, 39).intern() + eventName);
                    LogUtils.LogError(tag, decryptReceiverString('\0', 124, 8).intern() + e.getLocalizedMessage());
                }

                try {
                    event.onEvent(data, extrasRetrieved.toArray());
                } catch (Throwable e) {
                    try {
                        String eventNameWithoutUUID = eventName;
                        if (eventNameWithoutUUID.contains(keyDivider)) {
                            eventNameWithoutUUID = eventNameWithoutUUID.substring(eventNameWithoutUUID.indexOf(keyDivider) + 1);
                        }

                        ErrorLogger.logWithCaller(tag,
                                decryptReceiverString('\u45c6', 132, 21).intern() + eventName,
                                decryptReceiverString('\u2c9d', 153, 6).intern() + eventNameWithoutUUID
                                        + decryptReceiverString('\ua376', 159, 1).intern(),
                                e);

                        LogUtils.LogError(tag, decryptReceiverString('\u45c6', 132, 21).intern() + eventNameWithoutUUID);
                        LogUtils.LogError(tag, decryptReceiverString('\ue392', 160, 8).intern(), e);
                    } catch (Exception ignored) {
                    }
                }
            }

        };

        event.setBroadcastReceiver(receiver);

        BroadcastHub.getInstance(context).registerReceiver(receiver,
                new IntentFilter(eventName));

        synchronized(EventBroadcaster.class) {
            Integer value = receiverCounts.get(eventName);
            if (value == null) {
                value = 0;
            }
            receiverCounts.put(eventName, value + 1);
            receiverEvents.put(receiver, eventName);
        }
    }

    public static void unregister(Context context, LocalEvent event) {
        BroadcastHub.getInstance(context).unregisterReceiver(event.getBroadcastReceiver());

        synchronized(EventBroadcaster.class) {
            String eventName = receiverEvents.remove(event.getBroadcastReceiver());
            if (eventName != null) {
                receiverCounts.put(eventName, receiverCounts.get(eventName) - 1);
            }
        }
    }

    // Decodes a string from the receiver's encoded character data
    private static String decryptReceiverString(char mask, int offset, int length) {
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (RECEIVER_CIPHER_DATA[offset + index] ^ index * RECEIVER_CIPHER_KEY ^ mask);
        }
        return new String(result);
    }

    // Decodes a string pairwise using the character grid
    private static String decrypt(String encoded, int length, byte shift) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = cipherTable;
        char gridSize = cipherGridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - shift);
        }
        if (length > 1) {
            for (int first = 0; first < length; first += 2) {
                char firstChar = source[first];
                int second = first + 1;
                char secondChar = source[second];
                if (firstChar == secondChar) {
                    result[first] = (char) (firstChar - shift);
                    result[second] = (char) (secondChar - shift);
                } else {
                    int firstRow = CharMath.row(firstChar, gridSize);
                    int firstColumn = CharMath.column(firstChar, gridSize);
                    int secondRow = CharMath.row(secondChar, gridSize);
                    int secondColumn = CharMath.column(secondChar, gridSize);
                    if (firstColumn == secondColumn) {
                        int nextFirstRow = CharMath.step(firstRow, gridSize);
                        int nextSecondRow = CharMath.step(secondRow, gridSize);
                        result[first] = table[CharMath.index(nextFirstRow, firstColumn, gridSize)];
                        result[second] = table[CharMath.index(nextSecondRow, secondColumn, gridSize)];
                    } else if (firstRow == secondRow) {
                        int nextFirstColumn = CharMath.step(firstColumn, gridSize);
                        int nextSecondColumn = CharMath.step(secondColumn, gridSize);
                        result[first] = table[CharMath.index(firstRow, nextFirstColumn, gridSize)];
                        result[second] = table[CharMath.index(secondRow, nextSecondColumn, gridSize)];
                    } else {
                        result[first] = table[CharMath.index(firstRow, secondColumn, gridSize)];
                        result[second] = table[CharMath.index(secondRow, firstColumn, gridSize)];
                    }
                }
            }
        }
        return new String(result);
    }

    static void initCipherTable() {
        cipherGridSize = '\u0001';
        cipherTable = new char[]{':'};
    }
}
