package com.mia.resource;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.modisco.internal.ProfiledMetaclassInstances;

import java.io.File;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A model given to generations: an EMF resource with its metamodel and instance look-ups by
 * metaclass name.
 */
public interface MiaResource extends Resource {

    /**
     * @return the name of the model (the last segment of its URI)
     */
    String getName();

    /**
     * @return the file the model was loaded from, or null when it is not a local file
     */
    File getFile();

    /**
     * @return whether the file has changed since the model was loaded
     */
    boolean hasFileBeenModified();

    /**
     * @return the factory that loaded the model, or null
     */
    MiaResourceFactory getLastFactoryUsed();

    MetamodelDefinition getMetamodelDefinition();

    /**
     * @return the models this model references
     */
    List<MiaResource> getResourcesUsed();

    /**
     * @return all the objects of the model
     */
    List<EObject> getAllInstances();

    /**
     * @param metaObjectName a simple or qualified metaclass name
     * @return a new list of the objects whose metaclass is exactly the named one
     */
    List<EObject> getAllInstancesOfClass(String metaObjectName) throws NoSuchMetaObjectException;

    /**
     * @param metaObjectName a simple or qualified metaclass name
     * @return a new list of the objects whose metaclass is the named one or one of its subtypes
     */
    List<EObject> getAllInstancesOfType(String metaObjectName) throws NoSuchMetaObjectException;

    /**
     * Stops (false) or starts again (true) using the index of the objects by metaclass; stopping
     * drops it.
     */
    void enableInstancesCache(boolean enable);

    /**
     * @return the index of the objects by profiled metaclass, or null when none was set
     */
    ProfiledMetaclassInstances getProfileAdapter();
}
