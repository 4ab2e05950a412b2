package com.mia.resource;

import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.internal.MiaResourceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The set of the models loaded for generations, each with its visibility.
 */
public class MiaResourceSet {

    /** Every live resource set */
    public static final Set<MiaResourceSet> MiaResourceSets =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MiaResourceSet, Boolean>()));

    /** The EMF resource set holding the raw resources */
    private final ResourceSet resourceSet = new ResourceSetImpl();

    private final List<MiaResource> models = new ArrayList<MiaResource>();

    private final List<MiaResource> publicModels = new ArrayList<MiaResource>();

    public MiaResourceSet() {
        MiaResourceSets.add(this);
    }

    /**
     * Loads a model, or gives the model of that URI when it is already loaded.
     *
     * @param factory the connector reading the model format
     * @param uri the model to load
     * @param visibility PUBLIC for a model given to generations
     * @param options EMF load options, or null
     * @return the loaded model
     * @throws ConnectorException when the model cannot be loaded
     */
    public MiaResource loadModel(MiaResourceFactory factory, URI uri, VisibilityKind visibility,
            Map<?, ?> options) throws ConnectorException {
        for (MiaResource model : models) {
            if (uri.equals(model.getURI())) {
                if (visibility == VisibilityKind.PUBLIC && !publicModels.contains(model)) {
                    publicModels.add(model);
                }
                return model;
            }
        }
        Resource resource = factory.load(resourceSet, uri, options);
        MiaResource model = new MiaResourceImpl(resource, factory.getMetamodelDefinition(), factory, false);
        models.add(model);
        if (visibility == VisibilityKind.PUBLIC) {
            publicModels.add(model);
        }
        return model;
    }

    /**
     * @return the loaded models
     */
    public List<MiaResource> getModels() {
        return Collections.unmodifiableList(models);
    }

    /**
     * @return the loaded models of visibility PUBLIC
     */
    public List<MiaResource> getPublicModels() {
        return Collections.unmodifiableList(publicModels);
    }

    /**
     * @return the model holding the object, or null
     */
    public MiaResource getModel(EObject eObject) {
        Resource resource = eObject.eResource();
        for (MiaResource model : models) {
            if (((MiaResourceImpl) model).getDecoratedResource() == resource) {
                return model;
            }
        }
        return null;
    }

    /**
     * Unloads and forgets every model.
     */
    public void removeAllModels() {
        for (Resource resource : new ArrayList<Resource>(resourceSet.getResources())) {
            resource.unload();
        }
        resourceSet.getResources().clear();
        models.clear();
        publicModels.clear();
    }
}
