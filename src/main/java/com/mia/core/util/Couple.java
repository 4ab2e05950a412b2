package com.mia.core.util;

import java.util.Objects;

/**
 * An immutable pair of values, equal to another pair with equal values.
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

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Couple)) {
            return false;
        }
        Couple<?, ?> other = (Couple<?, ?>) object;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
