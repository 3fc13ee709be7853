package com.dralatec.traceback.integrations.fyber;

/**
 * Helper math implementations for indexing into a grid of columns and rows.
 */
public final class IndexMath {
    /**
     * Divide {@code dividend} by {@code divisor} and return the quotient.
     *
     * @param dividend The dividend.
     * @param divisor The divisor.
     * @return The quotient.
     */
    public static int divide(int dividend, int divisor) {
        // Truncates toward zero, so -7 / 2 gives -3. A divisor of zero throws ArithmeticException.
        return dividend / divisor;
    }

    /**
     * Divide {@code dividend} by {@code divisor} and return the remainder.
     *
     * @param dividend The dividend.
     * @param divisor The divisor.
     * @return The remainder.
     */
    public static int remainder(int dividend, int divisor) {
        // The result takes the dividend's sign, so -7 % 3 gives -1, not 2.
        return dividend % divisor;
    }

    /**
     * For a zero-indexed list of items, decrement the index while wrapping incurred negative values back to {@code size - 1}.
     *
     * @param index The current index.
     * @param size The size of the list.
     * @return The previous index.
     */
    public static int previousIndex(int index, int size) {
        // Adding size first keeps index 0 from going negative: with size 5, (0 + 5 - 1) % 5 = 4.
        // Needs index >= 0 and size > 0.
        return (index + size - 1) % size;
    }

    /**
     * Calculate the linear index in a 1-dimensional array for a 2-dimensional {@code row} / {@code column} based on the provided {@code rowSize}.
     *
     * @param row Row for the desired index.
     * @param column Column for the index.
     * @param rowSize The row size e.g. where a row contains 3 columns, the row size would be 3.
     * @return The linear index.
     */
    public static int linearIndex(int row, int column, int rowSize) {
        // Row-major order: row 2, column 1 with rowSize 3 gives 7.
        return (row * rowSize) + column;
    }
}
