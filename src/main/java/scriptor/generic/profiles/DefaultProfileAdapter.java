/*
 * Switches the metaclass an EObject is exposed under between its standard metaclass and a profiled
 * variant named "base:stereotype". The choice comes from the metaObjectNames map and the
 * ProfileResolver. reaffectMetaObjects registers this adapter as a listener on the resource's
 * instances cache and, unless deferred, reaffects every instance. modelChanged later picks out the
 * element whose stereotype application changed and reaffects only that element. Whenever
 * metaclasses may have moved, the resource's instances cache is turned off and on and the profiled
 * metaclass cache is rebuilt. Until setMetaObjectNames supplies a map, no object can gain a
 * stereotype.
 */
package scriptor.generic.profiles;

import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.modelProfiling.AdvancedProfileResolver;
import com.mia.modelProfiling.ProfileAdapter;
import com.mia.modelProfiling.ProfileResolver;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.resource.internal.MiaResourceImpl;
import com.mia.resource.modisco.internal.MetaclassInstances;
import com.mia.resource.modisco.internal.ModelChangeListener;
import com.mia.resource.modisco.internal.ProfiledMetaclassInstances;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

import scriptor.generic.kernel.Project;

public class DefaultProfileAdapter implements ProfileAdapter, ModelChangeListener {

    // The first elements are the metaobject names, the second ones are the
    // stereotype to affects
    private Map<String, java.util.List<String>> metaObjectNames = null;

    /**
     * When true, reaffectMetaObjects only registers the listener and skips the walk and the cache
     * refresh, so elements are reaffected one at a time as modelChanged receives notifications.
     */
    private boolean differMetaObjectsReaffect = false;

    private ProfileResolver resolver;
    
    private final Project project;

    public DefaultProfileAdapter(ProfileResolver profileResolver, Project project) {
        this.resolver = profileResolver;
        this.project = project;
    }

    private static String getStereotypeMetaclassRolePrefix() {
        return STEREOTYPE_METACLASS_ROLE_PREFIX;
    }

    /**
     * In isUMLStereotypeApplication, a feature whose name starts with this prefix marks an object
     * as a stereotype application. In modelChanged, a reference with this prefix is the link from
     * the application to the stereotyped element.
     */
    private static final String STEREOTYPE_METACLASS_ROLE_PREFIX = "base_";

    public Map<String, java.util.List<String>> getMetaObjectNames() {
        return this.metaObjectNames;
    }

    public void setMetaObjectNames(Map<String, List<String>> value) {
        metaObjectNames = value;
    }

    public boolean isDifferMetaObjectsReaffect() {
        return differMetaObjectsReaffect;
    }

    public void setDifferMetaObjectsReaffect(boolean value) {
        differMetaObjectsReaffect = value;
    }

    private ProfileResolver getResolver() {
        return resolver;
    }

    private void setResolver(ProfileResolver value) {
        resolver = value;
    }

    /**
     * Returns null when metaObjectName is not a key of metaObjectNames. An AdvancedProfileResolver
     * also receives the key's stereotype list to choose from; any other resolver only sees the
     * object.
     */
    public String getStereotype(EObject object, String metaObjectName) {
        String result = null;
        if (contains(metaObjectName)) {
            if (resolver instanceof AdvancedProfileResolver) {

                result = ((AdvancedProfileResolver) resolver).getProfileMetaObjectName(object, metaObjectNames
                        .get(metaObjectName));
            } else {
                result = resolver.getProfileMetaObjectName(object);
            }
        }
        return result;
    }

    /**
     * This method will reaffect the metaobjects of every object of the model.
     *
     * @param model the MIA resource containing the not reaffected objects
     */
   
    public void reaffectMetaObjects(MiaResource model) {
        String modelName;
        // modelName only feeds the debug message: the URI is preferred and the name is the
        // fallback.
        if (model.getURI() != null) {
            modelName = model.getURI().toString();
        } else {
            modelName = model.getName();
        }
        DebugUtils.debug(MiaGenerationPlugin.getDefault(),"The URI Resource : " + modelName);
        // Listen to notifications to be able to rollback affectation of
        // metaobjects.
        MetaclassInstances metaclassInstances = ((MiaResourceImpl) model).getInstancesByEClassCache();
        if (!metaclassInstances.hasListener(this)) {
            metaclassInstances.addListener(this);
        }
        if (!isDifferMetaObjectsReaffect()) {
            for (EObject element : model.getAllInstances()) {
                reaffectMetaObject(element);
            }
            // After the walk the instances cache is turned off and on and the profiled metaclass
            // cache is cleared and updated; modelChanged uses the same sequence after a single
            // element changes.
            model.enableInstancesCache(false);
            model.enableInstancesCache(true);
            ProfiledMetaclassInstances profileMeta = model.getProfileAdapter();
            if (profileMeta != null) {
                profileMeta.clearAndUpdateCache();
            }
        }
    }

    /**
     * Returns true only when the object's extended EClass was set or removed, which callers use as
     * the signal to refresh caches.
     */
    public boolean reaffectMetaObject(EObject object) {
        // Qualified name of the object's current metaclass.
    	String metaObjectOriginalName = MiaGenEcoreUtil.getQualifiedName(project.getExtendedEClass(object), project);
        boolean isAlreadyProfiled = false;
        boolean mustClearMiaResourceInstancesCache = false;

        // A ':' after the first character means the object is already profiled. For example,
        // "Class:Entity" is cut to "Class" and isAlreadyProfiled becomes true; a name starting
        // with ':' is not treated as profiled.
        if (metaObjectOriginalName.indexOf(':') > 0) {
            metaObjectOriginalName = metaObjectOriginalName.substring(0, metaObjectOriginalName.indexOf(':'));
            isAlreadyProfiled = true;
        }

        String profileName = getStereotype(object, metaObjectOriginalName);
        boolean comeBackToStandardMetaObject = false;
        if (profileName != null && profileName.length() > 0) {
            try {
                // For example, "Class" and "Entity" give "Class:Entity". It is assigned only when
                // it differs from the current profile EClass, so an object that is already correct
                // returns false.
                EClass profiledMetaObject = project.getMetaObject(metaObjectOriginalName + ':'
                        + profileName);
                if (!profiledMetaObject.equals(project.getProfileEClass(object))) {
                    project.setExtendedEClassForEObject(object, profiledMetaObject);
                    mustClearMiaResourceInstancesCache = true;
                }
            }
            catch (NoSuchMetaObjectException e) {
                // The metaclass instance is not profiled, then this case must
                // be deactivated.
                if (isAlreadyProfiled) {
                    comeBackToStandardMetaObject = true;
                }
            }
        }
        else {
            // With no stereotype, an already profiled object falls back to its base metaclass and
            // an unprofiled one is left as is.
            if (isAlreadyProfiled) {
                comeBackToStandardMetaObject = true;
            }
        }
        if (comeBackToStandardMetaObject) {
            try {
                // This lookup only checks that the base metaclass exists; if it throws, the
                // profiled EClass is kept and the result is unchanged.
                project.getMetaObject(metaObjectOriginalName);
                project.removeExtendedEClassForEObject(object);
                mustClearMiaResourceInstancesCache = true;
            }
            catch (NoSuchMetaObjectException e) {
            }
        }
        return mustClearMiaResourceInstancesCache;
    }

    public void modelChanged(Notification message) {
        EObject stereotypedElement = null;
        Object notifier = message.getNotifier();
        int eventType = message.getEventType();

        // For a stereotype application, only a SET on a "base_" reference counts. The element is
        // the new value, or the old value when the reference is set to null, so both applying and
        // removing a stereotype reach reaffectMetaObject.
        if (notifier instanceof EObject && isUMLStereotypeApplication((EObject) notifier)) {
            Object newValue = message.getNewValue();
            Object oldValue = message.getOldValue();
            Object feature = message.getFeature();
            if (eventType == Notification.SET && feature instanceof EReference
                    && ((EReference) feature).getName().startsWith(getStereotypeMetaclassRolePrefix())) {
                if (newValue == null) {
                    if (oldValue instanceof EObject) {
                        stereotypedElement = (EObject) oldValue;
                    }
                }
                else {
                    if (newValue instanceof EObject) {
                        stereotypedElement = (EObject) newValue;
                    }
                }
            }
        }
        else if (eventType == 14) {
            Object object = message.getNewValue();
            if (object != null) {
                if (object instanceof EObject) {
                    stereotypedElement = (EObject) object;
                }
            }
            else {
                object = message.getOldValue();
                if (object instanceof EObject) {
                    stereotypedElement = (EObject) object;
                }
            }
        }

        // An element whose resource maps to no MiaResource is not reaffected at all. Caches are
        // refreshed only when reaffectMetaObject reports a change.
        if (stereotypedElement != null) {
            MiaResource resource = getCorrespondingMiaResource(stereotypedElement.eResource());
            if (resource != null && reaffectMetaObject(stereotypedElement)) {
                resource.enableInstancesCache(false);
                resource.enableInstancesCache(true);
                ProfiledMetaclassInstances profileMeta = resource.getProfileAdapter();
                if (profileMeta != null) {
                    profileMeta.clearAndUpdateCache();
                }
            }
        }
    }

    private boolean contains(String metaObjectName) {
        if (metaObjectNames != null && metaObjectNames.keySet().contains(metaObjectName)) {
            return true;
        }
        return false;
    }

    /**
     * Compares each model's decorated resource by identity across every MiaResourceSet and returns
     * null when none matches. The break only ends the scan of the current set, so the last set
     * holding a match wins.
     */
    private static MiaResource getCorrespondingMiaResource(Resource resource) {
        MiaResource result = null;
        for (MiaResourceSet miaRSet : MiaResourceSet.MiaResourceSets) {
            Iterator iterator = miaRSet.getModels().iterator();
            MiaResource miaRS;
            while (iterator.hasNext()) {
                miaRS = (MiaResource) iterator.next();
                if (((MiaResourceImpl) miaRS).getDecoratedResource() == resource) {
                    result = miaRS;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * getEStructuralFeatures lists only the features declared by the object's own EClass, so a
     * "base_" feature inherited from a supertype is not seen here.
     */
    private static boolean isUMLStereotypeApplication(EObject object) {
        boolean result = false;
        for (EStructuralFeature feature : object.eClass().getEStructuralFeatures()) {
            if (feature.getName().startsWith(getStereotypeMetaclassRolePrefix())) {
                result = true;
                break;
            }
        }
        return result;
    }

}
