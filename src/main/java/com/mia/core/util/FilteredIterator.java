package com.mia.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the non-null results of a {@link Filter} applied to each element of another
 * iterator, computed as the iteration goes.
 */
@SuppressWarnings("rawtypes")
public class FilteredIterator implements Iterator {

    private final Iterator source;

    private final Filter filter;

    private Object next;

    public FilteredIterator(Iterator source, Filter filter) {
        this.source = source;
        this.filter = filter;
    }

    @Override
    public boolean hasNext() {
        while (next == null && source.hasNext()) {
            next = filter.filter(source.next());
        }
        return next != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object result = next;
        next = null;
        return result;
    }
}
