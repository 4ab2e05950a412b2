package com.mia.modelProfiling;

import org.eclipse.emf.ecore.EObject;

/**
 * Tells which profile element (stereotype) applies to a model object.
 */
public interface ProfileResolver {

    /**
     * @return the name of the profile element of the object, or null or "" when there is none
     */
    String getProfileMetaObjectName(EObject object);
}
