/*
 * Tests a reflected field for getDestinationUrl. It accepts the field only if its declared type is
 * Uri, its value is non-null, and the value's string starts with a prefix decoded from the tables.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class UriFieldChecker implements ObjectFieldChecker {

    private FacebookNativeAdIntegration owner;

    UriFieldChecker(FacebookNativeAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(ObjectField field) {
        // The declared type must be exactly Uri, so a field declared as Object that holds a Uri is
        // rejected.
        if (field.getField().getType().equals(Uri.class)) {
            Uri uri = (Uri) field.getValue();
            if (uri == null) {
                return false;
            }
            if (uri.toString().startsWith(decodeString((short)0, -109, 1622882832, 128453813, (byte)-3).intern())) {
                return true;
            }
        }
        return false;
    }

    private static byte[] byteTable = {1, 2, 3, 4, 5, 6};

    private static short[] shortTable;

    private static int lengthBias = 116;
    private static int indexBias = -128453813;
    private static int charBias = -1622882730;

    // Decodes an obfuscated string from byteTable, or shortTable when
    // byteTable is missing.
    private static String decodeString(short delta, int length, int firstChar, int offset, byte mask) {
        StringBuilder builder = new StringBuilder();
        int count = length + lengthBias;
        boolean useByteTable = byteTable != null;
        // A computed count of -1 means the length is stored in the table itself. The start index
        // then moves up by one to pass over that entry.
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            // Length is read from the table
            if (useByteTable) {
                count = (byte) (byteTable[indexBias + offset] + lengthBias);
            } else {
                count = (short) (shortTable[indexBias + offset] + lengthBias);
            }
        }

        char current;
        if (count > 0) {
            int index = offset + count - 2 + indexBias;
            if (lengthFromTable) {
                index += 1;
            }
            current = (char)(firstChar + charBias);
            builder.append(current);
            for (int i = 1; i < count; ++i) {
                int step;
                if (!useByteTable) {
                    step = (short) (shortTable[index] + delta);
                    --index;
                } else {
                    step = (byte) (byteTable[index] + delta);
                    --index;
                }
                // Each char is the previous one plus (step ^ mask), wrapping at 16 bits.
                current += step ^ mask;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
