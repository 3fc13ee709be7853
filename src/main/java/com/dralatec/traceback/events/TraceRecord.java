package com.dralatec.traceback.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable wrapper around an {@link EventEnvelope} and its {@link JSONObject} payload.
 */
public final class TraceRecord implements Comparable {
    private static int indexA = 1;
    private static char gridSize = '\u0004';
    private static int indexB;
    private static char[] alphabet = Placeholders.chars(16);
    private EventEnvelope record;

    @Override
    public final int compareTo(Object another) {
        TraceRecord other = (TraceRecord) another;
        long time = getJson().optLong(decode(2, Placeholders.text(2, 1), (byte) 66).intern());
        long otherTime = other.getJson().optLong(decode(2, Placeholders.text(2, 1), (byte) 66).intern());
        if (time < otherTime) {
            return -1;
        }
        if ((time == otherTime ? (char) 17 : 30) != 17) {
            return 1;
        }
        long orderId = getJson().optInt(decode(2, Placeholders.text(2, 5), (byte) 77).intern());
        long otherOrderId = other.getJson().optInt(decode(2, Placeholders.text(2, 5), (byte) 77).intern());
        if ((orderId < otherOrderId ? 1 : 0) != 1) {
            if (orderId == otherOrderId) {
                int i = indexB + 75;
                indexA = i % 128;
                int i2 = i % 2;
                return 0;
            }
            return 1;
        }
        int i = indexB + 95;
        indexA = i % 128;
        int i2 = i % 2;
        return -1;
    }

    public TraceRecord(EventEnvelope record) {
        this.record = record;
    }

    public final synchronized JSONObject getJson() {
        int i = indexB + 57;
        indexA = i % 128;
        int i2 = i % 2;
        JSONObject payload = record.getPayload();
        int i3 = indexA + 121;
        indexB = i3 % 128;
        int i4 = i3 % 2;
        return payload;
    }

    public final synchronized void store(int maxLength) {
        int i = indexA + 65;
        indexB = i % 128;
        if ((i % 2 != 0 ? 21 : 12) != 12) {
            JSONObject payload = this.record.getPayload();
            ((TraceRecord) null).superHashCode();
            if (payload == null) {
                return;
            }
        } else if ((this.record.getPayload() != null ? 4 : 14) == 14) {
            return;
        }
        JsonUtils.truncateStringValues(this.record.getPayload(), maxLength);
        int i2 = indexA + 69;
        indexB = i2 % 128;
        int i3 = i2 % 2;
    }

    public final EventEnvelope getRecord() {
        int i = indexB + 117;
        indexA = i % 128;
        int i2 = i % 2;
        EventEnvelope envelope = this.record;
        int i3 = indexB + 101;
        indexA = i3 % 128;
        if ((i3 % 2 == 0 ? 1 : 0) != 0) {
            int i4 = 8 / 0;
        }
        return envelope;
    }

    public final String getTitle() {
        int i = indexA + 117;
        indexB = i % 128;
        JSONObject json;
        int shift;
        if ((i % 2 != 0 ? 76 : 35) != 76) {
            json = getJson();
            shift = 120;
        } else {
            json = getJson();
            shift = 54;
        }
        return json.optString(decode(4, Placeholders.text(4, 9), (byte) shift).intern());
    }

    public final String getLabel() {
        int i = indexB + 57;
        indexA = i % 128;
        int i2 = i % 2;
        String label = getJson().optString(decode(3, Placeholders.text(3, 13), (byte) 9).intern(), null);
        int i3 = indexB + 5;
        indexA = i3 % 128;
        int i4 = i3 % 2;
        return label;
    }

    public final void setTitle(String title) {
        int i = indexB + 115;
        indexA = i % 128;
        int i2 = 0;
        int i3 = i % 2 == 0 ? 1 : 0;
        try {
            JSONObject json;
            String key;
            if (i3 != 0) {
                json = getJson();
                key = decode(4, Placeholders.text(4, 16), (byte) 49);
            } else {
                json = getJson();
                key = decode(3, Placeholders.text(3, 20), (byte) 9);
            }
            json.put(key.intern(), title);
        } catch (JSONException e) {
            return;
        }
        int i4 = indexB + 73;
        indexA = i4 % 128;
        if ((i4 % 2 == 0 ? 1 : i2) != 1) {
            return;
        }
        ((TraceRecord) null).superHashCode();
    }

    @Override
    public final String toString() {
        int i = indexA + 49;
        indexB = i % 128;
        String str;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            str = getJson().toString();
            int i2 = 11 / 0;
        } else {
            str = getJson().toString();
        }
        return str;
    }

    @Override
    public final boolean equals(Object o) {
        int i = indexB + 91;
        indexA = i % 128;
        int i2 = i % 2;
        int i3 = 1;
        if ((this == o ? 1 : 0) != 1) {
            if ((o != null ? 0 : i3) != 0 || getClass() != o.getClass()) {
                int i4 = indexA + 37;
                indexB = i4 % 128;
                if ((i4 % 2 != 0 ? 51 : 42) != 42) {
                    int length = ((Object[]) null).length;
                    return false;
                }
                return false;
            }
            TraceRecord other = (TraceRecord) o;
            return this.record.getUniqueId().equals(other.record.getUniqueId());
        }
        int i4 = indexA + 45;
        indexB = i4 % 128;
        int i5 = i4 % 2;
        return true;
    }

    @Override
    public final int hashCode() {
        int i = indexB + 47;
        indexA = i % 128;
        hasJson:
        {
            if ((i % 2 == 0 ? 42 : 68) != 42) {
                if ((getJson() != null ? 3 : 26) != 3) {
                    break hasJson;
                }
            } else {
                JSONObject json = getJson();
                ((TraceRecord) null).superHashCode();
                if (json == null) {
                    break hasJson;
                }
            }
            int i2 = indexA + 119;
            indexB = i2 % 128;
            int hashCode;
            if (i2 % 2 != 0) {
                hashCode = this.record.getUniqueId().hashCode();
                ((TraceRecord) null).superHashCode();
            } else {
                hashCode = this.record.getUniqueId().hashCode();
            }
            return hashCode;
        }
        int i2 = indexA + 33;
        indexB = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 0) != 1) {
            return 0;
        }
        int length = ((Object[]) null).length;
        return 0;
    }

    /**
     * Decodes an obfuscated string literal pairwise through a character grid.
     */
    private static String decode(int length, String data, byte shift) {
        Object dataChars = data;
        if (data != null) {
            int i = indexA + 33;
            indexB = i % 128;
            if (i % 2 != 0) {
                dataChars = data.toCharArray();
                ((TraceRecord) null).superHashCode();
            } else {
                dataChars = data.toCharArray();
            }
        }
        char[] source = (char[]) dataChars;
        char[] table = alphabet;
        char size = gridSize;
        char[] result = new char[length];
        if ((length % 2 != 0 ? 57 : 9) != 9) {
            length--;
            result[length] = (char) (source[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; (i < length ? 0 : 1) != 1; i += 2) {
                char first = source[i];
                int next = i + 1;
                char second = source[next];
                if (first == second) {
                    result[i] = (char) (first - shift);
                    result[next] = (char) (second - shift);
                } else {
                    int firstRow = CharMath.rowOf(first, size);
                    int firstColumn = CharMath.columnOf(first, size);
                    int secondRow = CharMath.rowOf(second, size);
                    int secondColumn = CharMath.columnOf(second, size);
                    if (firstColumn == secondColumn) {
                        int shiftedFirstRow = CharMath.shift(firstRow, size);
                        int shiftedSecondRow = CharMath.shift(secondRow, size);
                        int firstIndex = CharMath.indexAt(shiftedFirstRow, firstColumn, size);
                        int secondIndex = CharMath.indexAt(shiftedSecondRow, secondColumn, size);
                        result[i] = table[firstIndex];
                        result[next] = table[secondIndex];
                        int i2 = indexB + 3;
                        indexA = i2 % 128;
                        int i3 = i2 % 2;
                    } else if (firstRow == secondRow) {
                        int shiftedFirstColumn = CharMath.shift(firstColumn, size);
                        int shiftedSecondColumn = CharMath.shift(secondColumn, size);
                        int firstIndex = CharMath.indexAt(firstRow, shiftedFirstColumn, size);
                        int secondIndex = CharMath.indexAt(secondRow, shiftedSecondColumn, size);
                        result[i] = table[firstIndex];
                        result[next] = table[secondIndex];
                    } else {
                        int firstIndex = CharMath.indexAt(firstRow, secondColumn, size);
                        int secondIndex = CharMath.indexAt(secondRow, firstColumn, size);
                        result[i] = table[firstIndex];
                        result[next] = table[secondIndex];
                    }
                }
            }
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
