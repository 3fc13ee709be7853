package com.dralatec.traceback.integrations.mopub;

/**
 * Advances a four-slot multiply-with-carry style state by one step.
 */
public final class CharMixer {
    /**
     * Computes the next value and carry for the given buffer index.
     *
     * @param buffer The four-slot value buffer.
     * @param cube The four-slot carry buffer.
     * @param index The index.
     */
    public static void mixChars(final char[] buffer, final char[] cube, final int index) {
        // The chars widen to int. The largest sum, 0x7FCE * 0xFFFF + 0xFFFF, is 2,144,239,665,
        // which still fits.
        final char value = (char) (((0x7FCE * buffer[index % 4]) + cube[(index + 2) % 4]) % 0xFFFF);
        // This reads slot (index + 3) % 4 before the next line overwrites it, so the two lines
        // must keep this order.
        final int carry = (0x7FCE * buffer[(index + 3) % 4]) + cube[(index + 2) % 4];
        buffer[(index + 3) % 4] = value;
        cube[(index + 3) % 4] = (char) (carry / 0xFFFF);
    }
}
