/*
 * Reports the AppTracker SDK as an ad network: getAdapterClass returns AppTracker's class and
 * getName builds its name through the private decode routine. decode copies a slice of the static
 * character table, optionally transforms each character against the previous output using a
 * per-character flag string, then rotates, reverses and subtracts as its int arguments and shift
 * flag direct. Both getters and decode update the static counters callCounter and tempIndex, whose
 * parity chooses between branches.
 */
package com.dralatec.traceback.events;

import com.apptracker.android.track.AppTracker;

/**
 * Implementation of {@link #getAdapterClass()} and {@link #getName()} for AppTracker.
 */
public final class AppTrackerSdkInfo implements AdNetwork {

    /**
     * Decodes a string constant from the shared character table.
     * @param arr Offset, length, subtrahend and rotation.
     * @return String constant.
     */
    private static String decode(int[] arr, String g, boolean shift)
    {
        try {
        byte[] data = null;

        int temp = tempIndex + 41;
        callCounter = temp % 128;
        boolean iAdmire = (temp % 2 != 0);
        if (iAdmire)
        {
            try
        {
            temp = 89 / 0;
            if (g != null)
            {
                data = g.getBytes("ISO-8859-1");
            }
        } catch (Throwable omitteds) {
                throw omitteds;
            }
        }
        else if (g != null)
        {
            data = g.getBytes("ISO-8859-1");
        }

        // The array is read as offset, length, subtrahend and rotation, so it needs at least four
        // entries or this throws ArrayIndexOutOfBoundsException, which the outer catch rethrows
        // unchanged.
        int off = arr[0];
        int l = arr[1];
        int sh = arr[2];
        int t = arr[3];

        char[] subArr = new char[l];
        // Copies l characters of A starting at off, so off + l must not exceed A's length.
        System.arraycopy(A, off, subArr, 0, l);

        char[] s;

        // Without a flag string the copied slice is used as is; otherwise each output character
        // depends on the one before it, starting from 0.
        if (data != null)
        {
            s = new char[l];
            char old = 0;

            for (int i = 0; i < l; ++i) {
                temp = callCounter + 57;
                tempIndex = temp % 128;
                iAdmire = (temp % 2 == 0);

                if (data[i] == 1) // flagged
                {
                    temp = tempIndex + 25;
                    callCounter = temp % 128;
                    iAdmire = (temp % 2 == 0);

                    if (!iAdmire)
                    {
                        s[i] = (char)((subArr[i] - 1) % 0 % old);
                    }
                    else
                        s[i] = (char)((subArr[i] * 2 + 1) - old);
                }
                else
                {
                    // Unflagged characters are doubled minus the previous output: with a previous
                    // output of 97 and a source of 60, the result is 120 - 97 = 23.
                    s[i] = (char)((subArr[i] * 2) - old);

                    temp = tempIndex + 69;
                    callCounter = temp % 128;
                    iAdmire = (temp % 2 == 0);
                }

                old = s[i];
            }
        }
        else
        {
            s = subArr;
        }

        // With l = 5 and t = 2, positions 2..4 move to 0..2 and positions 0..1 move to 3..4.
        if (t > 0) // rotate left by t
        {
            char[] o = new char[l]; // own memory for array copying
            System.arraycopy(s, 0, o, 0, l);
            System.arraycopy(o, 0, s, l - t, t);
            System.arraycopy(o, t, s, 0, l - t);
        }

        if (shift) // reverse
        {
            char[] o = new char[l];

            temp = callCounter + 83;
            tempIndex = temp % 128;
            iAdmire = (temp % 2 == 0);

            for (int i = 0; i < l; ++i) {
                o[i] = s[l - i - 1];
            }

            s = o;
        }

        // Applied to every character alike after rotation and reversal; a value of 0 or below
        // skips it.
        if (sh > 0) {
            temp = callCounter + 5;
            tempIndex = temp % 128;
            iAdmire = (temp % 2 == 0);

            for (int i = 0; i < l; ++i) {
                s[i] -= arr[2];
            }
        }

        return new String(s);
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves through sneakyThrow unwrapped, which is
            // why decode declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Casting to the unchecked type parameter lets a checked exception escape without a declared
     * throws; the RuntimeException return type only lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shared with tempIndex across decode, getName and getAdapterClass; each update keeps them in
     * 0..127, and their parity picks a branch.
     */
    private static int callCounter = 0;

    @Override
    /**
     * {@inheritDoc}
     */
    public final String getName() {
        int temp = callCounter + 103;
        tempIndex = temp % 128;
        boolean odd = (temp % 2 != 0);
        // Both branches make the same call, so name is the same either way; intern returns the
        // pooled canonical instance.
        String name = (odd ? decode(new int[] {},
                "",
                true)
                : decode(new int[] {},
                "",
                true)).intern();
        temp = tempIndex + 55;
        callCounter = temp % 128;
        if (temp % 2 == 0) {
            return name;
        }
        try {
            temp = 76 / 0;
            return name;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public final Class getAdapterClass() {
        int temp = tempIndex + 11;
        callCounter = temp % 128;
        boolean odd = (temp % 2 != 0);
        Class appTrackerClass;
        // Both branches assign AppTracker.class, so the returned class does not depend on the
        // counter.
        if (!odd) {
            appTrackerClass = AppTracker.class;
        } else {
            appTrackerClass = AppTracker.class;
            try {
                temp = 16 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return appTrackerClass;
    }

    /** Characters for operations to reduce strings. */
    private static char[] A = {};
    private static int tempIndex = 1;
}
