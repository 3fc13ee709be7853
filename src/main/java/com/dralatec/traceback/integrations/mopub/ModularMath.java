package com.dralatec.traceback.integrations.mopub;

/**
 * Arithmetic tasks.
 */
public final class ModularMath {
    /**
     * Perform standard integer division.
     *
     * @param dividend The dividend.
     * @param divisor The divisor.
     * @return The quotient.
     */
    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    /**
     * Calculate the remainder of an integer division.
     *
     * @param dividend The dividend.
     * @param divisor The divisor.
     * @return The remainder.
     */
    public static int remainder(int dividend, int divisor) {
        // Sign follows the dividend, so a negative dividend gives a negative remainder.
        return dividend % divisor;
    }

    /**
     * Returns the previous index in a circular numbering system.
     *
     * @param i The starting index.
     * @param divisor The divisor.
     * @return The previous index.
     */
    public static int previousIndex(int i, int divisor) {
        // Wraps 0 to divisor - 1: with divisor 4, (0 + 4 - 1) % 4 = 3. Needs i >= 0 and divisor >
        // 0.
        return (i + divisor - 1) % divisor;
    }

    /**
     * Returns the linear index in a 1-dimensional array for a 2-dimensional set of indices.
     *
     * @param x The first dimension.
     * @param y The second dimension.
     * @param divisor The divisor.
     * @return The linear index.
     */
    public static int linearIndex(int x, int y, int divisor) {
        // Example: x = 1, y = 2, divisor 5 gives 7.
        return (x * divisor) + y;
    }
}
