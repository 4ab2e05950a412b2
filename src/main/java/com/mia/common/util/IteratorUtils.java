package com.mia.common.util;

import com.mia.core.util.Iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Iterator helpers, under the names some callers use for those of {@link Iterators}.
 */
public final class IteratorUtils {

    /**
     * An iterator over nothing.
     */
    @SuppressWarnings("rawtypes")
    public static final Iterator EMPTY_ITERATOR = Iterators.EMPTY_ITERATOR;

    private IteratorUtils() {
    }

    /**
     * Returns an iterator over nothing.
     */
    public static <E> Iterator<E> emptyIterator() {
        return Collections.emptyIterator();
    }

    /**
     * Returns an iterator over the elements of an array, in order; it does not support remove.
     */
    public static <E> Iterator<E> arrayIterator(E[] array) {
        return Iterators.asIterator(array);
    }

    /**
     * Returns a new modifiable list of the remaining elements of an iterator, in order.
     */
    public static <E> List<E> toList(Iterator<? extends E> iterator) {
        return Iterators.asList(iterator);
    }
}
