package com.mia.modelProfiling;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A {@link ProfileResolver} that chooses among the profile element names declared for the object's
 * metaclass.
 */
public interface AdvancedProfileResolver extends ProfileResolver {

    /**
     * @param candidateNames the profile element names declared for the object's metaclass
     * @return the name of the profile element of the object, or null or "" when there is none
     */
    String getProfileMetaObjectName(EObject object, List<String> candidateNames);
}
