package com.dralatec.traceback.integrations.chartboost;

/**
 * Small integer helpers for division, remainders and wrapped indices.
 */
public final class CharGrid {	
  /**
   * Returns {@code numerator / denominator} using Java's integer division.
   */
  public static int rowOf(int numerator, int denominator ) {
    return numerator / denominator;
  }

  public static int columnOf(int x, int y) {
    return x % y;
  }

  // Index before idx, wrapping around to the end of a range of length len.
  public static int shift(int idx, int len) {
    return (idx + len - 1) % len;
  }

  public static int indexOf(int a, int b, int x) {
    return (a * x) + b;
  }
}
