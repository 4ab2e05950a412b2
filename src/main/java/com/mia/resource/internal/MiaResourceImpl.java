/*
 * Wraps a raw EMF resource and passes the Resource methods below to it. On top of that it adds a
 * metamodel, the factory that loaded the model, a file time stamp and look-ups of objects by
 * metaclass name. A look-up resolves the name through the metamodel definition and asks a
 * MetaclassInstancesAdapter, which is created on first use and then reused. When the cache is
 * turned off, each look-up rebuilds that index first. getResourcesUsed wraps the other resources
 * reached by cross references in new decorators that share this metamodel.
 */
package com.mia.resource.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.resource.modisco.internal.MetaclassInstances;
import com.mia.resource.modisco.internal.MetaclassInstancesAdapter;
import com.mia.resource.modisco.internal.ProfiledMetaclassInstances;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A {@link MiaResource} decorating a raw EMF resource: every {@link Resource} method goes to the
 * decorated resource, which keeps the model objects.
 */
public class MiaResourceImpl implements MiaResource {

    /**
     * Holds the model objects. MiaResourceSet.getModel finds a model by comparing this field by
     * identity, so it must stay the resource that was loaded.
     */
    private final Resource decoratedResource;

    private final MetamodelDefinition metamodelDefinition;

    private final MiaResourceFactory lastFactoryUsed;

    /**
     * Only stored here, reported by isDecoratedResourceInExternalResourceSet and handed on to the
     * wrappers built by getResourcesUsed.
     */
    private final boolean inExternalResourceSet;

    /** Time stamp of the file when the model was loaded */
    private final long fileTimeStamp;

    /**
     * Null until the first look-up or until enableInstancesCache(true); getInstancesCache then
     * creates it once.
     */
    private MetaclassInstancesAdapter instancesCache;

    /**
     * While false, getInstances rebuilds the index before every query instead of trusting it.
     */
    private boolean instancesCacheEnabled = true;

    /**
     * Stays null until setProfileAdapter is called, and getProfileAdapter returns it as it is.
     */
    private ProfiledMetaclassInstances profileAdapter;

    /**
     * @param decoratedResource the raw resource holding the model
     * @param metamodelDefinition the metamodel of the model
     * @param lastFactoryUsed the factory that loaded the model, or null
     * @param inExternalResourceSet whether the raw resource was loaded elsewhere than in a
     *            {@link com.mia.resource.MiaResourceSet} (e.g. by an editor); such a model is never reloaded
     */
    public MiaResourceImpl(Resource decoratedResource, MetamodelDefinition metamodelDefinition,
            MiaResourceFactory lastFactoryUsed, boolean inExternalResourceSet) {
        this.decoratedResource = decoratedResource;
        this.metamodelDefinition = metamodelDefinition;
        this.lastFactoryUsed = lastFactoryUsed;
        this.inExternalResourceSet = inExternalResourceSet;
        // getFile reads getURI, which goes to decoratedResource, so this call must come after that
        // field is assigned.
        File file = getFile();
        // The value 0 is used when the model is not a local file; hasFileBeenModified then returns
        // false because getFile gives null.
        this.fileTimeStamp = (file != null) ? file.lastModified() : 0;
    }

    public Resource getDecoratedResource() {
        return decoratedResource;
    }

    public boolean isDecoratedResourceInExternalResourceSet() {
        return inExternalResourceSet;
    }

    /**
     * @return the index of the objects by their own metaclass, attached to the model
     */
    public MetaclassInstances getInstancesByEClassCache() {
        return getInstancesCache();
    }

    private MetaclassInstancesAdapter getInstancesCache() {
        if (instancesCache == null) {
            // Created once; later queries and rebuilds reuse this same instance.
            instancesCache = new MetaclassInstancesAdapter(this, true);
        }
        return instancesCache;
    }

    public void setProfileAdapter(ProfiledMetaclassInstances profileAdapter) {
        this.profileAdapter = profileAdapter;
    }

    public ProfiledMetaclassInstances getProfileAdapter() {
        return profileAdapter;
    }

    public String getName() {
        URI uri = getURI();
        if (uri == null) {
            return null;
        }
        // The last segment is percent-decoded, so "my%20model.xmi" gives "my model.xmi". A URI
        // without segments falls back to the whole URI text.
        return (uri.lastSegment() != null) ? URI.decode(uri.lastSegment()) : uri.toString();
    }

    public File getFile() {
        URI uri = getURI();
        // Only file URIs map to a File; for example, a platform: URI gives null.
        if (uri != null && uri.isFile()) {
            return new File(uri.toFileString());
        }
        return null;
    }

    public boolean hasFileBeenModified() {
        File file = getFile();
        // The check needs a strictly later time. If the file is deleted after loading,
        // lastModified returns 0, so the model counts as unmodified.
        return file != null && file.lastModified() > fileTimeStamp;
    }

    public MiaResourceFactory getLastFactoryUsed() {
        return lastFactoryUsed;
    }

    public MetamodelDefinition getMetamodelDefinition() {
        return metamodelDefinition;
    }

    /**
     * The models of the objects this model references, with the same metamodel.
     */
    public List<MiaResource> getResourcesUsed() {
        List<Resource> used = new ArrayList<Resource>();
        Map<EObject, Collection<EStructuralFeature.Setting>> references =
                EcoreUtil.ExternalCrossReferencer.find(decoratedResource);
        for (EObject target : references.keySet()) {
            Resource resource = target.eResource();
            // A target with no resource is skipped. The contains check keeps each resource once,
            // in the order it was first met.
            if (resource != null && resource != decoratedResource && !used.contains(resource)) {
                used.add(resource);
            }
        }
        List<MiaResource> result = new ArrayList<MiaResource>();
        for (Resource resource : used) {
            // Each call builds new wrappers with no factory, so two calls give distinct objects
            // for the same raw resource.
            result.add(new MiaResourceImpl(resource, metamodelDefinition, null, inExternalResourceSet));
        }
        return result;
    }

    public List<EObject> getAllInstances() {
        List<EObject> result = new ArrayList<EObject>();
        // The tree iterator visits every contained object, parents before their children.
        for (TreeIterator<EObject> i = getAllContents(); i.hasNext();) {
            result.add(i.next());
        }
        return result;
    }

    public List<EObject> getAllInstancesOfClass(String metaObjectName) throws NoSuchMetaObjectException {
        return getInstances(metaObjectName, false);
    }

    public List<EObject> getAllInstancesOfType(String metaObjectName) throws NoSuchMetaObjectException {
        return getInstances(metaObjectName, true);
    }

    private List<EObject> getInstances(String metaObjectName, boolean withSubtypes)
            throws NoSuchMetaObjectException {
        MetaclassInstancesAdapter cache = getInstancesCache();
        if (!instancesCacheEnabled) {
            // With the cache off, each query pays for a full rebuild, so its result follows the
            // current contents.
            cache.clearAndUpdateCache();
        }
        // The metaclass name, simple or qualified, is resolved by the metamodel definition before
        // the index is asked.
        return cache.getInstances(metamodelDefinition.getMetaObject(metaObjectName), withSubtypes);
    }

    /**
     * When the cache is off, the index is built again at each query; turning it on rebuilds it.
     */
    public void enableInstancesCache(boolean enable) {
        instancesCacheEnabled = enable;
        if (enable) {
            // Turning the cache on rebuilds the index at once, so the first query afterwards sees
            // the current contents.
            getInstancesCache().clearAndUpdateCache();
        }
    }

    // Resource, to the decorated resource

    public ResourceSet getResourceSet() {
        // For models loaded through MiaResourceSet, this is its internal EMF resource set, not the
        // MiaResourceSet itself.
        return decoratedResource.getResourceSet();
    }

    public URI getURI() {
        return decoratedResource.getURI();
    }

    public void setURI(URI uri) {
        decoratedResource.setURI(uri);
    }

    public long getTimeStamp() {
        return decoratedResource.getTimeStamp();
    }

    public void setTimeStamp(long timeStamp) {
        decoratedResource.setTimeStamp(timeStamp);
    }

    public EList<EObject> getContents() {
        return decoratedResource.getContents();
    }

    public TreeIterator<EObject> getAllContents() {
        return decoratedResource.getAllContents();
    }

    public String getURIFragment(EObject eObject) {
        return decoratedResource.getURIFragment(eObject);
    }

    public EObject getEObject(String uriFragment) {
        return decoratedResource.getEObject(uriFragment);
    }

    public void save(Map<?, ?> options) throws IOException {
        decoratedResource.save(options);
    }

    public void load(Map<?, ?> options) throws IOException {
        decoratedResource.load(options);
    }

    public void save(OutputStream outputStream, Map<?, ?> options) throws IOException {
        decoratedResource.save(outputStream, options);
    }

    public void load(InputStream inputStream, Map<?, ?> options) throws IOException {
        decoratedResource.load(inputStream, options);
    }

    public boolean isTrackingModification() {
        return decoratedResource.isTrackingModification();
    }

    public void setTrackingModification(boolean isTrackingModification) {
        decoratedResource.setTrackingModification(isTrackingModification);
    }

    public boolean isModified() {
        return decoratedResource.isModified();
    }

    public void setModified(boolean isModified) {
        decoratedResource.setModified(isModified);
    }

    public boolean isLoaded() {
        return decoratedResource.isLoaded();
    }

    public void unload() {
        decoratedResource.unload();
    }

    public void delete(Map<?, ?> options) throws IOException {
        decoratedResource.delete(options);
    }

    public EList<Diagnostic> getErrors() {
        return decoratedResource.getErrors();
    }

    public EList<Diagnostic> getWarnings() {
        return decoratedResource.getWarnings();
    }

    /**
     * Adapters are added to the raw resource, so they receive the notifications of the resource
     * that holds the objects.
     */
    public EList<Adapter> eAdapters() {
        return decoratedResource.eAdapters();
    }

    public boolean eDeliver() {
        return decoratedResource.eDeliver();
    }

    public void eSetDeliver(boolean deliver) {
        decoratedResource.eSetDeliver(deliver);
    }

    public void eNotify(Notification notification) {
        decoratedResource.eNotify(notification);
    }
}
