package com.mia.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * Keeps the references between resolvables and resolves clients again when their suppliers change.
 */
public interface ResolveManager {

    /**
     * @return false while resolution is delayed (bulk loading)
     */
    boolean canCheckAccess();

    /**
     * Delays resolution (false) or resolves what was delayed (true).
     */
    void setCanCheckAccess(boolean canCheckAccess);

    void addPropertyChangeListener(Resolvable source, PropertyChangeListener listener);

    void removePropertyChangeListener(Resolvable source, PropertyChangeListener listener);

    void addPropertyChangeListener(String kind, PropertyChangeListener listener);

    void removePropertyChangeListener(String kind, PropertyChangeListener listener);

    void add(Resolvable object);

    void remove(Resolvable object);

    void addReference(ResolvableReference reference);

    void removeReferences(Resolvable object);

    void clear();

    boolean isEmpty();

    /**
     * @return the {@link ResolvableReference}s whose client is the given object
     */
    Iterator getReferencesFrom(Resolvable object);

    /**
     * @return the {@link ResolvableReference}s whose supplier is the given object
     */
    Iterator getReferencesTo(Resolvable object);

    /**
     * Notifies the listeners of a property change of a resolvable.
     */
    void propertyChanged(PropertyChangeEvent event, boolean isResolvableProperty);
}
