package com.mia.resource.modisco.internal;

/**
 * An index of the objects of a model by metaclass, which tells its listeners of the model changes.
 */
public interface MetaclassInstances {

    boolean hasListener(ModelChangeListener listener);

    void addListener(ModelChangeListener listener);
}
