package com.mia.core.util;

/**
 * Selects, and may transform, the elements a {@link FilteredIterator} yields.
 */
public interface Filter {

    /**
     * Returns the element to yield for the given one (itself or another object), or null to
     * skip it.
     */
    Object filter(Object object);
}
