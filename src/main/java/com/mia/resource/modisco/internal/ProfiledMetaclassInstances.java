package com.mia.resource.modisco.internal;

/**
 * An index of the objects of a model by profiled metaclass ("Base:Stereotype").
 */
public interface ProfiledMetaclassInstances extends MetaclassInstances {

    /**
     * Drops the index and builds it again from the model.
     */
    void clearAndUpdateCache();
}
