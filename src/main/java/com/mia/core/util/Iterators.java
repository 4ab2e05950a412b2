package com.mia.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Iterator helpers.
 */
public final class Iterators {

    /**
     * An iterator over nothing.
     */
    @SuppressWarnings("rawtypes")
    public static final Iterator EMPTY_ITERATOR = Collections.emptyIterator();

    private Iterators() {
    }

    /**
     * Returns an iterator over the elements of an array, in order; it does not support remove.
     */
    public static <T> Iterator<T> asIterator(T[] array) {
        return Collections.unmodifiableList(Arrays.asList(array)).iterator();
    }

    /**
     * Returns a new list of the remaining elements of an iterator, in order.
     */
    public static <T> List<T> asList(Iterator<? extends T> iterator) {
        List<T> list = new ArrayList<T>();
        addAll(list, iterator);
        return list;
    }

    /**
     * Adds the remaining elements of an iterator to a collection.
     */
    public static <T> void addAll(Collection<? super T> collection, Iterator<? extends T> iterator) {
        while (iterator.hasNext()) {
            collection.add(iterator.next());
        }
    }

    /**
     * Returns an iterator over the remaining elements of an iterator, sorted.
     * <p>
     * The comparator need not be a total order: it may only say how some pairs are ordered and
     * return 0 for the others (e.g. "a package before its extension"). Each step takes the first
     * remaining element that no other remaining element must precede, so every such constraint
     * is kept, unordered elements keep their original order, and a comparator that contradicts
     * itself only lets the first remaining element through. Quadratic to cubic in the number of
     * elements, for short lists.
     */
    public static <T> Iterator<T> sort(Iterator<? extends T> iterator, Comparator<? super T> comparator) {
        List<T> remaining = asList(iterator);
        List<T> sorted = new ArrayList<T>(remaining.size());
        while (!remaining.isEmpty()) {
            int first = 0;
            for (int i = 0; i < remaining.size(); i++) {
                if (isMinimal(remaining, i, comparator)) {
                    first = i;
                    break;
                }
            }
            sorted.add(remaining.remove(first));
        }
        return sorted.iterator();
    }

    /**
     * Tells whether no other element of the list must come before the one at the index.
     */
    private static <T> boolean isMinimal(List<T> list, int index, Comparator<? super T> comparator) {
        T element = list.get(index);
        for (int j = 0; j < list.size(); j++) {
            if (j != index && comparator.compare(list.get(j), element) < 0) {
                return false;
            }
        }
        return true;
    }
}
