/*
 * Rewrites the time fields of JSON event payloads onto a shared timeline. loadBaselines must run
 * first: it reads a ServerConfig, decides whether the config carries a synced time, and stores two
 * baselines and the two offsets derived from them. mergeJson then shifts one of two payload times,
 * an optional second time and a nested detail time by one of those offsets. It records which
 * offset it applied, and may also record the merged time in the TracebackCache built by the
 * constructor. Until loadBaselines has run, syncFlag stays null and mergeJson returns false
 * without touching the payload.
 */
package com.dralatec.traceback.events;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

final class TimeSyncer {

    /**
     * Compared with the payload's owner field; a payload without that field counts as owner 1.
     */
    private int ownerId;
    private TracebackCache store;
    private long clientBase;
    private long serverBase;
    private long clientOffset;
    private long serverOffset;
    /**
     * Set only by loadBaselines, and mergeJson refuses to run while it is null. FALSE means the
     * config had no synced time, so merged payloads also get a marker field.
     */
    private Boolean syncFlag = null;
    private static int stateA = 1;
    private static int stateB = 0;
    private static char[] stringTable = Placeholders.chars(120);
    private static long XOR_KEY = 1014417037546080973L;

    /**
     * Builds a string of len chars from stringTable starting at baseOffset. Char i is the table
     * char XOR i*XOR_KEY XOR offsetAdjust, cut to 16 bits. baseOffset+len must stay within the
     * 120-entry table or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static String decryptString(int baseOffset, char offsetAdjust, int len) {
        char[] buffer = new char[len];
        int index = 0;

        stateA = (stateB + 1) % 128;

        while (!(index >= len)) {
            stateB = (stateA + 45) % 128;
            buffer[index] = (char) ((long) stringTable[baseOffset + index] ^ (long) index * XOR_KEY ^ (long) offsetAdjust);
            index++;
        }

        return new String(buffer);
    }

    TimeSyncer(Context context, int ownerId){
        store = new TracebackCache(context);
        this.ownerId = ownerId;
    }

    final void loadBaselines(ServerConfig config) {
        int counter = stateB + 95;
        stateA = counter % 128;

        // Starts as the synced time; replaced by the delay value when no synced time is present.
        long serverTime = config.getIntervalMillis();

        // The counter's parity picks the value that marks a config without a synced time
        if (serverTime == (counter % 2 == 0 ? 1L : 0L)) {
            syncFlag = Boolean.FALSE;
            serverTime = config.getDelayMillis();
            ErrorLogger.logError(decryptString(0, (char) 0, 28).intern(),
                    decryptString(28, (char) 36289, 33).intern(), null, false);
        } else {
            syncFlag = Boolean.TRUE;
            stateA = (stateB + 83) % 128;
        }

        clientBase = config.getTimestampMillis();
        serverBase = config.getDelayMillis();

        // Example: serverTime 5000, clientBase 3000 and serverBase 4000 give clientOffset 2000 and
        // serverOffset 1000. Without a synced time, serverTime and serverBase both come from
        // getDelayMillis.
        clientOffset = serverTime - clientBase;
        serverOffset = serverTime - serverBase;
    }

    /**
     * Skips payloads that already hold either offset key; a successful merge writes one of them,
     * so a payload is merged at most once. Returns true on success, and also when a JSONException
     * occurs.
     */
    final boolean mergeJson(JSONObject payload) {
        stateA = (stateB + 121) % 128;

        if (!payload.has(decryptString(91, (char) 0, 3).intern())
                && !payload.has(decryptString(97, (char) 14221, 3).intern())
                && syncFlag != null) {
            try {
                long mergedEventTime;
                boolean localTimeChosen;

                // Server time is used only for events of another owner whose time span drifts from ours
                boolean useServerTime = false;
                if (payload.optInt(decryptString(86, (char) 0, 3).intern(), 1) != ownerId) {
                    stateB = (stateA + 59) % 128;
                    // Compares the config's gap (serverBase - clientBase) with the payload's gap
                    // between its two times. Example: a config gap of 1000 with a payload gap of
                    // 1005 differs by 5 and keeps client time, while 1020 differs by 20 and
                    // switches to server time.
                    useServerTime = Math.abs(serverBase - clientBase -
                            (payload.optLong(decryptString(94, (char) 42960, 3).intern())
                                    - payload.optLong(decryptString(89, (char) 0, 2).intern()))) > 10;
                }

                if (useServerTime) {
                    mergedEventTime = payload.optLong(decryptString(94, (char) 42960, 3).intern()) + serverOffset;
                    payload.put(decryptString(97, (char) 14221, 3).intern(), serverOffset);
                    localTimeChosen = true;
                } else {
                    mergedEventTime = payload.optLong(decryptString(89, (char) 0, 2).intern()) + clientOffset;
                    payload.put(decryptString(91, (char) 0, 3).intern(), clientOffset);
                    localTimeChosen = false;
                }

                // Written whichever branch ran, so downstream code always finds the merged time
                // under TIMESTAMP_KEY.
                payload.put(Constants.TIMESTAMP_KEY, mergedEventTime);

                if (!(syncFlag)) {
                    // The counter's parity selects which marker is written
                    int markerCounter = stateB + 53;
                    stateA = markerCounter % 128;
                    if (markerCounter % 2 == 0) {
                        payload.put(decryptString(34, (char) 0, 4).intern(), true);
                    } else {
                        payload.put(decryptString(100, (char) 0, 3).intern(), false);
                    }
                }

                long adjustedTime;
                // The optional second time is shifted by the same offset as the main time, so the
                // two stay consistent.
                if (payload.has(decryptString(103, (char) 0, 3).intern())) {
                    if (localTimeChosen) {
                        adjustedTime = payload.optLong(decryptString(103, (char) 0, 3).intern()) + serverOffset;
                        stateA = (stateB + 51) % 128;
                    } else {
                        stateB = (stateA + 91) % 128;
                        adjustedTime = payload.optLong(decryptString(106, (char) 0, 3).intern()) + clientOffset;
                    }

                    try {
                        payload.put(decryptString(103, (char) 0, 3).intern(), adjustedTime);
                    } catch (JSONException e) {
                        // the adjusted time is optional
                    }
                }

                // Only positive detail times are shifted; a missing value reads as 0 through
                // optLong and is left as it is.
                JSONObject details = payload
                        .optJSONObject(decryptString(109, (char) 0, 9).intern());

                if (details != null) {
                    Long detailTime = null;

                    try {
                        if (!localTimeChosen) {
                            long raw = details.optLong(decryptString(118, (char) 0, 1).intern());
                            if (raw > 0) {
                                detailTime = raw + clientOffset;
                            }
                        } else {
                            long raw = details.optLong(decryptString(119, (char) 0, 1).intern());
                            if (raw > 0) {
                                int detailCounter = stateA + 117;
                                stateB = detailCounter % 128;
                                if (detailCounter % 2 != 0) {
                                    detailTime = raw / serverOffset;
                                } else {
                                    detailTime = raw + serverOffset;
                                }
                            }
                        }

                        if (detailTime != null) {
                            details.put(decryptString(119, (char) 0, 1).intern(), detailTime);
                        }
                    } catch (JSONException e) {
                        // the detail time is optional
                    }
                }

                // When the marker field is present, the merged time is stored in the cache under
                // another field's string value, and the marker is then removed from the payload.
                if (payload.has(Constants.encodedString069)) {
                    store.putEntry(payload.optString(Constants.encodedString028), mergedEventTime);
                    payload.remove(Constants.encodedString069);
                }

                return true;
            } catch (JSONException e) {
                return true;
            } catch (Exception ex) {
                ErrorLogger.logError(
                        decryptString(0, (char) 0, 28).intern(),
                        decryptString(61, (char) 0, 25).intern(),
                        ex,
                        false);
                return false;
            }
        }
        return false;
    }
}
