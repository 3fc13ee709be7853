package com.dralatec.traceback.integrations.mopub;
import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;

class MoPubConnector extends DralatecConnector {
    private static long seed;
    private static char[] encodedChars;
    private static int index;

    static void loadTable() {
        String jString = "";

        char[] temp = new char[12470];
        try {
            ByteBuffer.wrap(jString.getBytes("ISO-8859-1")).asCharBuffer().get(temp, 0, temp.length);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
        encodedChars = temp;
        seed = 6668979533124828651L;
    }

    // Rethrows any throwable unchecked, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
