/*
 * Turns tracked messages into events for an EventEngine, letting registered expanders merge extra
 * JSON into each event first. recordEvent drops repeats of the same caller and message unless
 * forced or remotely enabled, applies a percentage sampling gate taken from the SyncManager
 * outside test mode, then builds, expands and logs the event. dispatchEvent is a second path: it
 * expands the given data, moves the Facebook and Google user identifiers out of it into a separate
 * object, and records the event with both.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    /**
     * Iterated as a copy in expandEventData, so an expander added while the loop runs does not
     * disturb it and only applies from the next event; HashSet order is unspecified.
     */
    private Set<ConnectorEventExpander> expanders = new HashSet<ConnectorEventExpander>();

    private EventEngine engine;
    private SyncManager config;

    public EventTracker(EventEngine engine, SyncManager config) {
        this.engine = engine;
        this.config = config;
    }

    /**
     * Mutates data in place: expansions are merged in and the identifier keys are removed.
     */
    final void dispatchEvent(String eventName, JSONObject data) {
        expandEventData(eventName, data);

        JSONObject userIds = new JSONObject();

        try {
            // remove returns null when the key is absent, and org.json's put with a null value
            // stores nothing, so a missing identifier is simply omitted from userIds.
            userIds.put(Constants.FACEBOOK_USER_IDENTIFIER,
                    data.remove(Constants.FACEBOOK_USER_IDENTIFIER));
            userIds.put(Constants.GOOGLE_USER_IDENTIFIER,
                    data.remove(Constants.GOOGLE_USER_IDENTIFIER));
        } catch (JSONException ignore) {};

        engine.recordEvent(eventName, data, userIds);
    }

    private void expandEventData(String eventName, JSONObject data) {
        for(ConnectorEventExpander expander : new HashSet<ConnectorEventExpander>(expanders)) {
            JSONObject dataToExpand = expander.getDataToExpand(eventName, data);
            if (dataToExpand != null) {
                JsonUtils.mergeJson(data, dataToExpand);
            }
        }
    }
    /**
     * Keys already sent, built as caller, separator and message; the set also serves as the lock
     * for the dedup check.
     */
    private Set<String> sentKeys = new HashSet<String>();

    /**
     * Plain tracking path: no extra data, no forcing, so repeats are deduplicated.
     */
    public final void trackEvent(String tag, String message, String caller, String details) {
        recordEvent(tag, message, caller, details, null, false);
    }

    public final void recordEvent(String tag, String message, String caller, String details,
                                  JSONObject data, boolean force) {

        // The lock keeps the contains-then-add check atomic across threads.
        synchronized (sentKeys) {
            String sentKey = caller + decodeText(Placeholders.text(1, 1), 1, (byte) 32).intern() + message;
            // Example: the same caller and message logged twice, unforced and not remotely
            // enabled, returns early the second time. The key is added even if sampling later
            // drops the event.
            if (!sentKeys.contains(sentKey) || force || config.isEnabledRemotely()) {
                sentKeys.add(sentKey);
            } else {
                return;
            }
        }

        //do nothing on random sampling
        if (Math.random() * 100.0 >= ((config!=null && !config.isTestMode()) ? config.getSampleRate() : 100.0)) {
            LogUtils.LogDebug(decodeText(Placeholders.text(18, 2), 18, (byte) 12).intern(), decodeText(Placeholders.text(49, 3), 49, (byte) 59).intern());
            return;
        }

        JSONObject event = EventEngine.buildEventJson(tag, message, caller, details, data);
        // The same decoded name is used for both expansion and logging.
        expandEventData(decodeText(Placeholders.text(8, 4), 8, (byte) 67).intern(), event);
        engine.logEvent(decodeText(Placeholders.text(8, 4), 8, (byte) 67).intern(), event);
    }

    public final void addExpander(ConnectorEventExpander expander) {
        expanders.add(expander);
    }

    private static char[] lookupTab = Placeholders.chars(36);

    private static char xorSeed = (char) 6;

    // Decodes an obfuscated string by substituting character pairs through the lookup table.
    private static String decodeText(String input, int limit, byte header) {
        // Characters are handled two at a time. output keeps the original limit as its length even
        // after limit is decremented.
        char[] chars = input != null ? input.toCharArray() : null;
        char[] table = lookupTab;
        char seed = xorSeed;
        char[] output = new char[limit];
        // An odd limit leaves a trailing character that is only shifted down by header; with limit
        // 1 that is the whole result.
        if (limit % 2 != 0) {
            limit--;
            output[limit] = (char) (chars[limit] - header);
        }
        if (limit > 1) {
            for (int idx = 0; idx < limit; idx += 2) {
                char first = chars[idx];
                char second = chars[idx + 1];
                // An identical pair bypasses the table and is just shifted by header.
                if (first == second) {
                    output[idx] = (char) (first - header);
                    output[idx + 1] = (char) (second - header);
                } else {
                    // Otherwise both characters map to row and column positions: a shared column
                    // mirrors the rows, a shared row mirrors the columns, and anything else swaps
                    // the columns between the two.
                    int row1 = CharMath.row(first, seed);
                    int col1 = CharMath.column(first, seed);
                    int row2 = CharMath.row(second, seed);
                    int col2 = CharMath.column(second, seed);
                    if (col1 == col2) {
                        int mirrorRow1 = CharMath.mirror(row1, seed);
                        int mirrorRow2 = CharMath.mirror(row2, seed);
                        int code1 = CharMath.combine(mirrorRow1, col1, seed);
                        int code2 = CharMath.combine(mirrorRow2, col2, seed);
                        output[idx] = table[code1];
                        output[idx + 1] = table[code2];
                    } else {
                        if (row1 == row2) {
                            int mirrorCol1 = CharMath.mirror(col1, seed);
                            int mirrorCol2 = CharMath.mirror(col2, seed);
                            int newCode1 = CharMath.combine(row1, mirrorCol1, seed);
                            int newCode2 = CharMath.combine(row2, mirrorCol2, seed);
                            output[idx] = table[newCode1];
                            output[idx + 1] = table[newCode2];
                        } else {
                            int mix1 = CharMath.combine(row1, col2, seed);
                            int mix2 = CharMath.combine(row2, col1, seed);
                            output[idx] = table[mix1];
                            output[idx + 1] = table[mix2];
                        }
                    }
                }
            }
        }
        return new String(output);
    }
}
