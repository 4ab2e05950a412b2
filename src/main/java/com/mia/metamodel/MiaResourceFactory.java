package com.mia.metamodel;

import com.mia.resource.ConnectorException;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * A connector: reads the models of a metamodel in one format, with an EMF resource factory.
 */
public class MiaResourceFactory {

    private final String id;

    private final String name;

    private final MetamodelDefinition metamodelDefinition;

    private final Resource.Factory resourceFactory;

    /**
     * @param id the identifier of the connector
     * @param name the name of the format, e.g. "ecore" or "xmi"
     * @param metamodelDefinition the metamodel of the models read
     * @param resourceFactory the EMF factory creating the resources
     */
    public MiaResourceFactory(String id, String name, MetamodelDefinition metamodelDefinition,
            Resource.Factory resourceFactory) {
        this.id = id;
        this.name = name;
        this.metamodelDefinition = metamodelDefinition;
        this.resourceFactory = resourceFactory;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the name of the format, reported as the model format of a generation
     */
    public String getName() {
        return name;
    }

    public MetamodelDefinition getMetamodelDefinition() {
        return metamodelDefinition;
    }

    /**
     * @return what finds the auxiliary models of a model; null, this connector has none
     */
    public Object getAuxiliaryResourcesRetriever() {
        return null;
    }

    /**
     * Creates a resource for the URI in the resource set and loads it.
     *
     * @param options EMF load options, or null
     * @throws ConnectorException when the model cannot be read; the resource is then removed
     */
    public Resource load(ResourceSet resourceSet, URI uri, Map<?, ?> options) throws ConnectorException {
        Resource resource = resourceFactory.createResource(uri);
        resourceSet.getResources().add(resource);
        try {
            resource.load(options);
        } catch (IOException e) {
            resourceSet.getResources().remove(resource);
            throw new ConnectorException("Unable to load the model " + uri + ": " + e.getMessage(), e);
        }
        return resource;
    }
}
