package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonListSender {

    private static char gridWidth = '\u0006';
    private static char[] alphabet = {};

    public static void sendFilteredStrings(final List<String> stringList, EventTracker3 tracker) {
        try {

            // verify
            List<String> verified = new ArrayList<>();
            for (String s : stringList) {
                if (s.length() > 50) {
                    LogUtils.ExtLogError(decode("", 23, (byte) 46).intern(),
                            decode("", 17, (byte) 121).intern() + s +
                            decode("", 38, (byte) 54).intern());
                } else {
                    verified.add(s);
                }
            }

            String eventName = decode("", 8, (byte) 124).intern();
            if (verified.size() > 0) {
                tracker.logEvent(eventName, toJsonArray(verified));
            }

        } catch (Exception e) {
            ErrorLogger.logError(decode("", 23, (byte) 46).intern(),
                    decode("", 18, (byte) 19).intern() + stringList, e, true);
        }
    }

    public static void sendStringList(final List<String> stringListToCheck, EventTracker3 eventTracker){
        try {
            String eventName = decode("", 11, (byte) 79).intern();
            if(stringListToCheck == null) return;

            if (stringListToCheck.size() <= 0) {
                return;
            }
            eventTracker.logEvent(eventName, toJsonArray(stringListToCheck));
        } catch( Exception e ){
            ErrorLogger.logError(decode("", 23, (byte) 46).intern(),
                    decode("", 20, (byte) 43).intern() + stringListToCheck, e, true);
        }
    }


    private static JSONObject toJsonArray(List<String> stringList) {
        JSONObject jsonObject = new JSONObject();

        if (stringList == null ||stringList.size() == 0) {
            return jsonObject;
        }

        JSONArray jsonArray = new JSONArray();
        for (String string :stringList) jsonArray.put(string);
        try {
            jsonObject.put(decode("", 4, (byte) 39).intern(), jsonArray);
        } catch (JSONException e) {
            LogUtils.ExtLogError(decode("", 23, (byte) 46).intern(),
                    decode("", 19, (byte) 92).intern() + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    // Decodes a string pair by pair through a substitution grid; equal pairs and a trailing odd char are shifted by the offset.
    private static String decode(String encoded, int length, byte offset) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = alphabet;
        char width = gridWidth;
        char[] result = new char[length];

        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - offset);
        }

        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char first = source[index];
                int next = index + 1;
                char second = source[next];
                if (first == second) {
                    result[index] = (char) (first - offset);
                    result[next] = (char) (second - offset);
                } else {
                    int firstRow = CharGrid.rowOf(first, width);
                    int firstColumn = CharGrid.columnOf(first, width);
                    int secondRow = CharGrid.rowOf(second, width);
                    int secondColumn = CharGrid.columnOf(second, width);
                    if (firstColumn == secondColumn) {
                        int firstShifted = CharGrid.wrapNext(firstRow, width);
                        int secondShifted = CharGrid.wrapNext(secondRow, width);
                        result[index] = table[CharGrid.cellIndex(firstShifted, firstColumn, width)];
                        result[next] = table[CharGrid.cellIndex(secondShifted, secondColumn, width)];
                    } else if (firstRow == secondRow) {
                        int firstShifted = CharGrid.wrapNext(firstColumn, width);
                        int secondShifted = CharGrid.wrapNext(secondColumn, width);
                        result[index] = table[CharGrid.cellIndex(firstRow, firstShifted, width)];
                        result[next] = table[CharGrid.cellIndex(secondRow, secondShifted, width)];
                    } else {
                        result[index] = table[CharGrid.cellIndex(firstRow, secondColumn, width)];
                        result[next] = table[CharGrid.cellIndex(secondRow, firstColumn, width)];
                    }
                }
            }
        }
        return new String(result);
    }

}
