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

    private static int placeholderOffset = 116;
    private static int placeholderIndex = -128453813;
    private static int placeholderExtId = -1622882730;

    // Decodes an obfuscated string from byteTable, or shortTable when
    // byteTable is missing.
    private static String decodeString(short xorKey, int valQual, int extId, int extQual, byte charUpDown) {
        StringBuilder newStr = new StringBuilder();
        int fakeExtId = valQual + placeholderOffset;
        boolean useByteTable = byteTable != null;
        boolean isFake = fakeExtId == -1;
        if (isFake) {
            // Length is read from the table
            if (useByteTable) {
                fakeExtId = (byte) (byteTable[placeholderIndex + extQual] + placeholderOffset);
            } else {
                fakeExtId = (short) (shortTable[placeholderIndex + extQual] + placeholderOffset);
            }
        }

        char newChar;
        if (fakeExtId > 0) {
            int extEnd = extQual + fakeExtId - 2 + placeholderIndex;
            if (isFake) {
                extEnd += 1;
            }
            newChar = (char)(extId + placeholderExtId);
            newStr.append(newChar);
            for (int i = 1; i < fakeExtId; ++i) {
                int sharedVal;
                if (!useByteTable) {
                    sharedVal = (short) (shortTable[extEnd] + xorKey);
                    --extEnd;
                } else {
                    sharedVal = (byte) (byteTable[extEnd] + xorKey);
                    --extEnd;
                }
                newChar += sharedVal ^ charUpDown;
                newStr.append(newChar);
            }
        }
        return newStr.toString();
    }
}
