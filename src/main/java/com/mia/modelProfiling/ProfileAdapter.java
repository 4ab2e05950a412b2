package com.mia.modelProfiling;

import com.mia.resource.MiaResource;

import java.util.List;
import java.util.Map;

/**
 * Gives the objects of a model their profiled metaclass ("Base:Stereotype").
 */
public interface ProfileAdapter {

    /**
     * Gives every object of the model its profiled metaclass, and follows the model's changes.
     */
    void reaffectMetaObjects(MiaResource model);

    /**
     * @param metaObjectNames the profile element names declared, by qualified metaclass name
     */
    void setMetaObjectNames(Map<String, List<String>> metaObjectNames);

    /**
     * @param differ whether {@link #reaffectMetaObjects(MiaResource)} only starts following the
     *            model's changes, leaving the objects as they are
     */
    void setDifferMetaObjectsReaffect(boolean differ);
}
