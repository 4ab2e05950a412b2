package com.mia.gen.util;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Project;

/** Utility class to deal with meta-object types
 */
public final class MiaGenEcoreUtil {

	/**
	 * Both levels use weak keys, so entries go away once a metamodel or EClass is no longer
	 * referenced elsewhere. All access synchronizes on this outer map.
	 */
	private final static Map<MetamodelDefinition, Map<EClass, String>> Q_NAME_CACHE = new WeakHashMap<MetamodelDefinition, Map<EClass, String>>();

    /**
     * Return objects instances of given a metaclass containing also those instances
     * of subclasses of given metaclass only if it does not have a profiled class.
     * @param metaObjectName
     * @param aResource
     * @param project
     * @return objects instances of a metaclass
     * @throws NoSuchMetaObjectException
     */
    public static List<EObject> getAllInstancesOfClass(String metaObjectName,
            MiaResource aResource, Project project) throws NoSuchMetaObjectException {
    	//-- MIA specific search extension taking meta-profiles into account
    	List<EObject> resultList = null;
    	// The name counts as qualified only if a dot appears after the first character.
    	final boolean isMetaNameQualified = (metaObjectName.indexOf('.')>0);
    	
    	// A colon marks a profiled name. The part before the colon selects the base metaclass
    	// instances, and each instance's profile class name must equal the whole name. Example:
    	// "Class:Entity" loads the "Class" instances and keeps those whose profile class is named
    	// "Class:Entity".
    	final int indxColon = metaObjectName.indexOf(":");
    	if (indxColon >= 0) {   		
 			resultList = new ArrayList<EObject>();
 			
 			final Collection<EObject> allInstances = aResource.getAllInstancesOfClass(metaObjectName.substring(0, indxColon));

 			for (EObject anEObject : allInstances) {
 				String extendedEClassName;
				if(isMetaNameQualified){
					// Qualified names are compared against the profile class's qualified name,
					// which keeps the colon suffix. Instances without a profile class get null and
					// never match.
					extendedEClassName=(project.getProfileEClass(anEObject) != null) ? 
							getQualifiedName(project.getProfileEClass(anEObject), project) : null;
				}
				else{
					extendedEClassName=(project.getProfileEClass(anEObject) != null) ?
						project.getProfileEClass(anEObject).getName(): null;
				}
 				if (extendedEClassName != null && extendedEClassName.equals(metaObjectName)) {
 					resultList.add(anEObject);
 				}			
 			}
 			return resultList;
 		}
    	
    	resultList=aResource.getAllInstancesOfClass(metaObjectName);
 		
    	// When the project has profiles, a plain metaclass name returns only instances that carry
    	// no profile class. The list returned by the resource is filtered in place.
    	if (project.getProfiles().hasNext()) {
    		//[implicit] look only for instance of a metaClass which does not have a profile class
    		for (Iterator<EObject> iterator = resultList.iterator(); iterator.hasNext();) {
				EObject anEObject = iterator.next();
				if (project.getProfileEClass(anEObject) != null){
					iterator.remove();
				}
			}
 			return resultList;
 		}
    	else {
    		/** look only for instance of a metaClass*/
    		return resultList;
    	}
 		
    }

    
    /**
     * Return objects instances of given a metaclass or a profile
     * @param metaObjectName
     * @param aResource
     * @param project
     * @return objects instances of a metaclass or profiles
     * @throws NoSuchMetaObjectException
     */
    public static List<EObject> getAllInstancesOfType(String metaObjectName,
            MiaResource aResource, Project project) throws NoSuchMetaObjectException {
    	
    	// Unlike getAllInstancesOfClass, a profiled name here also matches instances whose
    	// extended EClass inherits from the named one.
    	final int indxColon = metaObjectName.indexOf(":");
    	   	
    	if (indxColon >= 0) {   		    		    	
 			final List<EObject> resultList = new ArrayList<EObject>();
 			
 			final EClass metaObject = project.getMetaObject(metaObjectName);
 			
 			final String metaObjectSimpleName = metaObjectName.substring(0, indxColon);

 			final Collection<EObject> allInstances = aResource.getAllInstancesOfType(metaObjectSimpleName);
 			
 			for (EObject anEObject : allInstances) {
 				EClass extendedEClass = project.getExtendedEClass(anEObject);
 				if (extendedEClass.equals(metaObject) || extendedEClass.getEAllSuperTypes().contains(metaObject)) { 					
 					resultList.add(anEObject);
 				}
 			}
 			
 			return resultList;
 		}

 		/** look only for instance of a metaClass*/
 		return aResource.getAllInstancesOfType(metaObjectName);
    }

    /**
     * Utility method returning the eClass parameter qualified name,
     * using the metamodel definition of the project.
     * 
     * @param anEClass
     * @param project
     * @return the qualified name of the parameter
     */
    public static String getQualifiedName(EClass anEClass, Project project) {
    	return getQualifiedName(anEClass, project.getMetamodelDefinition());
    }

    /**
     * Get the qualified name of a metaobject.
     * 
     * @param anEClass
     * 
     * @param metamodel
     * 
     * @return the qualified name of <code>anEClass</code> metaobject.
     */
    public static String getQualifiedName(EClass anEClass, MetamodelDefinition metamodel) {
    	// A null EClass yields an empty string and is not cached.
    	String result = "";
    	if (anEClass != null) {
    		result = getCachedQualifiedName(metamodel, anEClass);
    		// A null from the cache means not yet computed. If the lookup below fails, null is
    		// cached, so the next call recomputes it and logs again.
    		if (result == null) {
    			final String name = anEClass.getName();
    			final int i = name.indexOf(':');
    			if (i < 0) {
    				// No need to qualified the metaobject name...
    				result = MiaEcoreUtil.getQualifiedName(anEClass);
    			} else {
    				try {
    					final EClass metaObject = metamodel.getMetaObject(name.substring(0, i));
    					result = MiaEcoreUtil.getQualifiedName(metaObject);
    					// The colon suffix is appended unchanged. Example: for "Class:Entity" the
    					// result is the qualified name of Class followed by ":Entity".
    					result += name.substring(i, name.length());
					} catch (NoSuchMetaObjectException e) {
						MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
					}
    			}

    			cacheQualifiedName(metamodel, anEClass, result);
			}
    	}
    	return result;
    }
   
	/**
	 * Get the qualified name of <code>anEClass</code> stored in the cache of
	 * <code>aMetamodel</code>.
	 * A <code>null</code> return means that the key is not yet pushed in the cache.
	 * 
	 * @param aMetamodel
	 * 
	 * @param anEClass
	 * 
	 * @return the cached qualified name of <code>anEClass</code>.
	 */
	private static String getCachedQualifiedName(MetamodelDefinition aMetamodel, EClass anEClass) {
		String qName = null;

		// Lookup and store are separate synchronized blocks. Two threads may compute the same name
		// concurrently, and both store the same value.
		synchronized(Q_NAME_CACHE) {
			Map<EClass, String> map = Q_NAME_CACHE.get(aMetamodel);
			if (map != null) {
				qName = map.get(anEClass);
			}
		}

		return qName;
	}

	/**
	 * Add <code>anEClass</code> key to the cache of <code>aMetamodel</code>.
	 * 
	 * @param aMetamodel
	 * 
	 * @param anEClass
	 * 
	 * @param qualifiedName
	 * 
	 */
	private static void cacheQualifiedName(MetamodelDefinition aMetamodel, EClass anEClass, String qualifiedName) {
		synchronized (Q_NAME_CACHE) {
			Map<EClass, String> map = Q_NAME_CACHE.get(aMetamodel);
			if (map == null) {
				map = new WeakHashMap<EClass, String>();
				Q_NAME_CACHE.put(aMetamodel, map);
			}

			map.put(anEClass, qualifiedName);
		}
	}
}
