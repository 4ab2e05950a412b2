/*
 * Holds two values of unrelated types, fixed at construction with no null checks, so either may be
 * null.
 */
package com.mia.core.util;

/**
 * An immutable pair of values.
 */
public class Couple<A, B> {

    private final A first;

    private final B second;

    public Couple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
