package com.mia.core.context;

import java.util.Set;

/**
 * Editing view of a context's keys and values, telling the keys of the system context apart.
 */
public interface MapEditor {

    void clear();

    Object getValue(String key);

    void setValue(String key, Object value);

    void removeKey(String key);

    /**
     * Tells whether the edited context itself holds a value for the key.
     */
    boolean isCommonKey(String key);

    /**
     * Tells whether the key belongs to the system context.
     */
    boolean isSystemKey(String key);

    /**
     * Tells whether the key is a system key for which the edited context holds a value of its
     * own.
     */
    boolean isOverrideSystemKey(String key);

    @SuppressWarnings("rawtypes")
    Set keySet();

    int size();
}
