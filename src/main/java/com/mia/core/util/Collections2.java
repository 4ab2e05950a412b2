package com.mia.core.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class Collections2 {

    private Collections2() {
    }

    /**
     * Tells whether a collection is null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
