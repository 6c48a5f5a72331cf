/*
 * Returns the smaller of two ints, or b when both are equal.
 */
package com.quarinex.scanner.activities;

/**
 * Integer-only math helpers.
 */

public abstract class IntMath {

    private static final int smaller(int a, int b) {
        return a < b ? a : b;
    }

    public static final int min (int a, int b) {
       return smaller(a, b);
    }

}
