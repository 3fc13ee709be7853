/*
 * Gives grid coordinates and cell indices for the string decoders, but every method ignores its
 * arguments and returns 0. Most of the names are aliases: column, colOf and columnOf call col;
 * rowOf calls row; mirror, step, shiftBack, wrapCoord and inverse call shift; index, cellAt and
 * indexAt call combine.
 */
package com.dralatec.traceback.events;

/**
 * Grid helper of the string decoders. Its tables were not shipped, so every position it gives is the
 * first cell, which each decoder's table holds.
 */
public final class CharMath {

    /**
     * The private constructor leaves only the static methods in use.
     */
    private CharMath() {
    }

    public static int row(int value, int key) {
        return 0;
    }

    public static int col(int value, int key) {
        return 0;
    }

    public static int column(int value, int key) {
        return col(value, key);
    }

    public static int shift(int value, int key) {
        return 0;
    }

    public static int mirror(int value, int key) {
        return shift(value, key);
    }

    public static int step(int value, int key) {
        return shift(value, key);
    }

    public static int rowOf(int value, int key) {
        return row(value, key);
    }

    public static int colOf(int value, int key) {
        return col(value, key);
    }

    public static int columnOf(int value, int key) {
        return col(value, key);
    }

    public static int shiftBack(int value, int key) {
        return shift(value, key);
    }

    public static int wrapCoord(int value, int key) {
        return shift(value, key);
    }

    public static int inverse(int value, int key) {
        return shift(value, key);
    }

    /**
     * Returns 0 for any row, column and key; for example, combine(3, 7, 9) is 0.
     */
    public static int combine(int row, int col, int key) {
        return 0;
    }

    public static int index(int row, int col, int key) {
        return combine(row, col, key);
    }

    public static int cellAt(int row, int col, int key) {
        return combine(row, col, key);
    }

    public static int indexAt(int row, int col, int key) {
        return combine(row, col, key);
    }
}
