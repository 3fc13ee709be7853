package com.dralatec.traceback.integrations.chartboost;

/**
 * Small integer helpers for division, remainders and wrapped indices.
 */
public final class IntMath {	
  /**
   * Returns {@code numerator / denominator} using Java's integer division.
   */
  public static int divide(int numerator, int denominator ) {
    return numerator / denominator;
  }

  public static int remainder(int x, int y) {
    return x % y;
  }

  // Index before idx, wrapping around to the end of a range of length len.
  public static int previousIndex(int idx, int len) {
    return (idx + len - 1) % len;
  }

  public static int multiplyAdd(int a, int b, int x) {
    return (a * x) + b;
  }
}
