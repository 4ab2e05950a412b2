package com.mia.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Iterator helpers.
 */
public final class IteratorUtils {

    /**
     * An iterator over nothing.
     */
    @SuppressWarnings("rawtypes")
    public static final Iterator EMPTY_ITERATOR = Collections.emptyIterator();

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
        return Collections.unmodifiableList(Arrays.asList(array)).iterator();
    }

    /**
     * Returns a new modifiable list of the remaining elements of an iterator, in order.
     */
    public static <E> List<E> toList(Iterator<? extends E> iterator) {
        List<E> list = new ArrayList<E>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
