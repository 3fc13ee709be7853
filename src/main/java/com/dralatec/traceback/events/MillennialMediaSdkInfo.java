/*
 * Reports an ad network: getAdapterClass returns the MMSDK class and getName returns a string
 * built by decode from decodeTable. decode copies a slice of the table, optionally rebuilds each
 * char from its predecessor under per-char flags, rotates, reverses and shifts it. Every method
 * steps the shared statics callCounter and tempIndex modulo 128, and their parity picks branches;
 * the statics are unsynchronized.
 */
package com.dralatec.traceback.events;

import com.millennialmedia.MMSDK;

/**
 * Implementation of {@link #getAdapterClass()} and {@link #getName()} for Millenial Media.
 */
public final class MillennialMediaSdkInfo implements AdNetwork {

    /**
     * Decodes a string constant from the shared character table.
     */
    private static String decode(int[] arr, String g, boolean shift)
    {
        // The try wraps every step so a checked exception, such as UnsupportedEncodingException
        // from getBytes, leaves through sneakyThrow without being declared.
        try {
        byte[] data = null;

        int temp = tempIndex + 67;
        callCounter = temp % 128;
        boolean iAdmire = (temp % 2 != 0);
        if (iAdmire)
        {
            try {
                temp = 3 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (g != null)
            {
                // ISO-8859-1 maps each char to exactly one byte, so data[i] lines up with char i
                // of g.
                data = g.getBytes("ISO-8859-1");
            }
        }
        else if (g != null)
        {
            data = g.getBytes("ISO-8859-1");
        }

        // arr holds four ints: start offset in decodeTable, length l, an amount subtracted at the
        // end, and a rotation count; off + l must lie within the table.
        int off = arr[0];
        int l = arr[1];
        int sh = arr[2];
        int t = arr[3];

        char[] subArr = new char[l];
        System.arraycopy(decodeTable, off, subArr, 0, l);

        char[] s;

        if (data != null)
        {
            s = new char[l];
            char old = 0;

            // Each char depends on the previous output char: unflagged gives 2c − old, flagged 2c
            // + 1 − old, so table chars 5 and 7 with flags 0 and 1 give 10, then 15 − 10 = 5; data
            // needs at least l bytes.
            for (int i = 0; i < l; ++i) {
                if (data[i] == 1) // flagged
                {
                    temp = callCounter + 111;
                    tempIndex = temp % 128;
                    iAdmire = (temp % 2 == 0);

                    if (iAdmire)
                    {
                        // On the other counter parity a flagged char is instead 2c shifted right
                        // by the previous output char.
                        s[i] = (char)(subArr[i] * 1 * 2 >> old);
                    }
                    else
                    s[i] = (char)((subArr[i] * 2 + 1) - old);

                }
                else
                {
                    s[i] = (char)((subArr[i] * 2) - old);

                }

                old = s[i];
            }
        }
        else
        {
            s = subArr;
        }

        // With l = 5 and t = 2, abcde becomes cdeab: the first t chars move to the end.
        if (t > 0) // rotate left by t
        {
            char[] o = new char[l]; // own memory for array copying
            System.arraycopy(s, 0, o, 0, l);
            System.arraycopy(o, 0, s, l - t, t);
            System.arraycopy(o, t, s, 0, l - t);
        }

        if (shift) // reverse
        {
            temp = callCounter + 93;
            tempIndex = temp % 128;
            iAdmire = (temp % 2 == 0);

            char[] o = new char[l];
            temp = callCounter + 65;
            tempIndex = temp % 128;
            iAdmire = (temp % 2 == 0);

            for (int i = 0; i < l; ++i) {
                temp = callCounter + 65;
                tempIndex = temp % 128;
                iAdmire = (temp % 2 == 0);
                o[i] = s[l - i - 1];
            }

            s = o;
        }

        // sh only gates this step; the amount subtracted from each char is read again from arr[2].
        if (sh > 0)
        for (int i = 0; i < l; ++i) {
            s[i] -= arr[2];
        }

        return new String(s);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable leave a method that declares none, and the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Characters for operations to reduce strings. */
    private static char[] decodeTable = {};
    private static int callCounter = 0;
    private static int tempIndex = 1;

    @Override
    /**
     * {@inheritDoc}
     */
    public final String getName() {
        int temp = callCounter + 1;
        tempIndex = temp % 128;
        boolean iAdmire = (temp % 2 != 0);
        String name = (decode(new int[]{},
                "",
                true)).intern();

        temp = callCounter + 27;
        tempIndex = temp % 128;
        iAdmire = (temp % 2 == 0);
        return name;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public final Class getAdapterClass() {
        int temp = callCounter + 95;
        tempIndex = temp % 128;
        boolean iAdmire = (temp % 2 == 0);
        Class mmClass = null;
        // Both branches pick MMSDK.class; the parity only steps the counters.
        if (iAdmire) {
            mmClass = MMSDK.class;
        }
        else
        {
            mmClass = MMSDK.class;
        }

        temp = callCounter + 3;
        tempIndex = temp % 128;
        iAdmire = (temp % 2 == 0);
        return mmClass;
    }
}
