package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonListSender {

    private static char gridWidth = '\u0006';
    // a table of values of its own, so that the list's key is not the engine's name key
    private static char[] alphabet = Placeholders.text(36, 17).toCharArray();

    public static void sendFilteredStrings(final List<String> stringList, EventEngine engine) {
        try {

            // verify
            List<String> verified = new ArrayList<>();
            for (String s : stringList) {
                if (s.length() > 50) {
                    LogUtils.ExtLogError(decode(Placeholders.text(23), 23, (byte) 46).intern(),
                            decode(Placeholders.text(17), 17, (byte) 121).intern() + s +
                            decode(Placeholders.text(38), 38, (byte) 54).intern());
                } else {
                    verified.add(s);
                }
            }

            String eventName = decode(Placeholders.text(8), 8, (byte) 124).intern();
            if (verified.size() > 0) {
                engine.logEvent(eventName, toJsonArray(verified));
            }

        } catch (Exception e) {
            ErrorLogger.logError(decode(Placeholders.text(23), 23, (byte) 46).intern(),
                    decode(Placeholders.text(18), 18, (byte) 19).intern() + stringList, e, true);
        }
    }

    public static void sendStringList(final List<String> stringListToCheck, EventEngine engine){
        try {
            String eventName = decode(Placeholders.text(11), 11, (byte) 79).intern();
            if(stringListToCheck == null) return;

            if (stringListToCheck.size() <= 0) {
                return;
            }
            engine.logEvent(eventName, toJsonArray(stringListToCheck));
        } catch( Exception e ){
            ErrorLogger.logError(decode(Placeholders.text(23), 23, (byte) 46).intern(),
                    decode(Placeholders.text(20), 20, (byte) 43).intern() + stringListToCheck, e, true);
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
            jsonObject.put(decode(Placeholders.text(4), 4, (byte) 39).intern(), jsonArray);
        } catch (JSONException e) {
            LogUtils.ExtLogError(decode(Placeholders.text(23), 23, (byte) 46).intern(),
                    decode(Placeholders.text(19), 19, (byte) 92).intern() + e.getLocalizedMessage());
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
                    int firstRow = CharMath.rowOf(first, width);
                    int firstColumn = CharMath.columnOf(first, width);
                    int secondRow = CharMath.rowOf(second, width);
                    int secondColumn = CharMath.columnOf(second, width);
                    if (firstColumn == secondColumn) {
                        int firstShifted = CharMath.wrapCoord(firstRow, width);
                        int secondShifted = CharMath.wrapCoord(secondRow, width);
                        result[index] = table[CharMath.cellAt(firstShifted, firstColumn, width)];
                        result[next] = table[CharMath.cellAt(secondShifted, secondColumn, width)];
                    } else if (firstRow == secondRow) {
                        int firstShifted = CharMath.wrapCoord(firstColumn, width);
                        int secondShifted = CharMath.wrapCoord(secondColumn, width);
                        result[index] = table[CharMath.cellAt(firstRow, firstShifted, width)];
                        result[next] = table[CharMath.cellAt(secondRow, secondShifted, width)];
                    } else {
                        result[index] = table[CharMath.cellAt(firstRow, secondColumn, width)];
                        result[next] = table[CharMath.cellAt(secondRow, firstColumn, width)];
                    }
                }
            }
        }
        return new String(result);
    }

}
