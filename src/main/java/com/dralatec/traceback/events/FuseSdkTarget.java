package com.dralatec.traceback.events;

import com.upsight.mediation.FuseSDK;

public final class FuseSdkTarget implements AdNetwork {
    private static long decodeKey = -8729967474739678383L;

    @Override
    public final String getName() {
        return decode("").intern();
    }

    @Override
    public final Class getAdapterClass() {
        return FuseSDK.class;
    }

    // The first four decoded chars act as a rolling key and are not part of the result.
    private static String decode(String string) {
        char[] charArray = string != null ? string.toCharArray() : null;
        char[] decoded = CharCipher.transform(decodeKey, charArray);
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
