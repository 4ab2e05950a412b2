package com.mia.resource.modisco.internal;

import com.mia.resource.MiaResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;

/**
 * Indexes the objects of a model by metaclass. Once attached to the model it follows its changes
 * and passes every change on to its listeners.
 */
public class MetaclassInstancesAdapter extends EContentAdapter implements MetaclassInstances {

    private final MiaResource resource;

    private final List<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>();

    /** Objects by metaclass, in the order of the model; null when it has to be built again */
    private Map<EClass, List<EObject>> instances;

    /**
     * @param resource the model to index
     * @param updateNow whether to attach to the model and build the index at once; a subclass whose
     *            {@link #getEClasses(EObject)} reads its own fields passes false, the index is then
     *            built by {@link #clearAndUpdateCache()} or the first query
     */
    public MetaclassInstancesAdapter(MiaResource resource, boolean updateNow) {
        this.resource = resource;
        if (updateNow) {
            clearAndUpdateCache();
        }
    }

    /**
     * @return the metaclasses the element is indexed under: its own metaclass
     */
    protected List<EClass> getEClasses(EObject element) {
        return Collections.singletonList(element.eClass());
    }

    /**
     * Attaches to the model if not yet done, and builds the index again.
     */
    public void clearAndUpdateCache() {
        if (!resource.eAdapters().contains(this)) {
            resource.eAdapters().add(this);
        }
        Map<EClass, List<EObject>> map = new LinkedHashMap<EClass, List<EObject>>();
        for (TreeIterator<EObject> i = resource.getAllContents(); i.hasNext();) {
            EObject element = i.next();
            for (EClass eClass : getEClasses(element)) {
                List<EObject> list = map.get(eClass);
                if (list == null) {
                    list = new ArrayList<EObject>();
                    map.put(eClass, list);
                }
                list.add(element);
            }
        }
        instances = map;
    }

    /**
     * @param eClass a metaclass; EObject stands for every metaclass
     * @param withSubtypes whether objects of the subtypes of the metaclass are wanted too
     * @return a new list of the objects indexed under the metaclass (or its subtypes)
     */
    public List<EObject> getInstances(EClass eClass, boolean withSubtypes) {
        if (instances == null) {
            clearAndUpdateCache();
        }
        List<EObject> result = new ArrayList<EObject>();
        boolean all = withSubtypes && eClass == EcorePackage.Literals.EOBJECT;
        for (Map.Entry<EClass, List<EObject>> entry : instances.entrySet()) {
            if (all || entry.getKey() == eClass || (withSubtypes && eClass.isSuperTypeOf(entry.getKey()))) {
                result.addAll(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public void notifyChanged(Notification notification) {
        super.notifyChanged(notification);
        Object feature = notification.getFeature();
        boolean containment;
        if (feature instanceof EReference) {
            containment = ((EReference) feature).isContainment();
        } else {
            containment = notification.getNotifier() instanceof Resource
                    && notification.getFeatureID(Resource.class) == Resource.RESOURCE__CONTENTS;
        }
        if (containment && notification.getEventType() != Notification.RESOLVE) {
            instances = null;
        }
        for (ModelChangeListener listener : new ArrayList<ModelChangeListener>(listeners)) {
            listener.modelChanged(notification);
        }
    }

    public boolean hasListener(ModelChangeListener listener) {
        return listeners.contains(listener);
    }

    public void addListener(ModelChangeListener listener) {
        listeners.add(listener);
    }
}
