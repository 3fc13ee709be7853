/*
 * Connects the Chartboost SDK to the agent: initialize loads a script from three table strings and
 * then registers an ad listener, while each metadata getter returns a string rebuilt from one
 * shared char table. The static block fills that table once at class load, before any getter or
 * initialize can run.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.events.Placeholders;

import java.nio.ByteBuffer;

class ChartboostConnector extends DralatecConnector {
    ChartboostConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        loadUtilsJs(decode(0, 1264, (char) 0).intern(), decode(1264, 19, (char) 19149).intern(), decode(1283, 3, (char) 0).intern());
        addAdListener(new ChartboostAdListener(this));
    }

    @Override
    public String getConnectorName() {
        return decode(1286, 10, (char) 53372).intern();
    }

    @Override
    public String getConnectorDisplayName() {
        return decode(1296, 10, (char) 18188).intern();
    }

    @Override
    public String getConnectorVersion() {
        return decode(1306, 5, (char) 0).intern();
    }

    @Override
    public String getSdkVersion() {
        String sdkVersion;
        try {
            // Error, not Exception, is caught because a missing SDK class surfaces as a linkage
            // error.
            sdkVersion = Chartboost.getSDKVersion();
        } catch (Error e) {
            // Chartboost SDK not available: fall back to a default version string
            return decode(1311, 5, (char) 0).intern();
        }
        return sdkVersion;
    }

    @Override
    public String getMinAgentVersion() {
        return decode(1316, 5, (char) 4404).intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decode(1321, 5, (char) 0).intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decode(1326, 5, (char) 0).intern();
    }

    private static long xorKey = 5991374087851155590L;
    private static char[] encodedStrings;
    static {
        try {
            char[] unpackedBuffer = new char[1331];
            // ISO-8859-1 maps each char to one byte, and asCharBuffer pairs bytes big-endian, so
            // 2662 bytes are needed; fewer throw BufferUnderflowException, rethrown below.
            ByteBuffer.wrap(Placeholders.packedChars(1331).getBytes("ISO-8859-1")).asCharBuffer().get(unpackedBuffer, 0, unpackedBuffer.length);
            ChartboostConnector.encodedStrings = unpackedBuffer;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes a string from the packed table using a position-dependent XOR
    private static String decode(int offset, int length, char xorVal) {
        char[] chars = new char[length];
        
        for (int i = 0; i < length; i++) {
            // The long product wraps on overflow and the char cast keeps its low 16 bits; at i = 0
            // it is zero, so with xorVal 0 the first char equals the table entry.
            chars[i] = (char) (encodedStrings[offset + i] ^ (xorKey * i) ^ xorVal);
        }
        
        return new String(chars);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
