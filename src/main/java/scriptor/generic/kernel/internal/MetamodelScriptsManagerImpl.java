package scriptor.generic.kernel.internal;

import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.metamodel.MetamodelConstants;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.modelProfiling.ProfileAdapter;
import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.resource.internal.MiaResourceImpl;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.profiles.DefaultProfileAdapter;

/**
 * Holds one facade per metaclass, keyed by qualified name, plus the system package and an optional
 * profile adapter. Profile facades are added lazily by getMetaObjectFacade(String).
 */
public class MetamodelScriptsManagerImpl implements MetamodelScriptsManager {
	
	private Scriptor	scriptor;
			
	// metamodelDefinition
    private MetamodelDefinition metamodelDefinition;
	
    // actionManager	
	private ActionManager actionManager;
	
	// package for extraCategories
	private SystemPackage systemPackage;
	
	// profiles manager for this project
	private ProfileAdapter profileAdapter;
	
	// meta profiles facades table
	private Map<String, MetaObjectFacade> metaObjectsMap;

	/** The Constant UML21_MIA_IMPORTERS_PLUGIN_NAME. */
	public static final String UML21_MIA_IMPORTERS_PLUGIN_NAME = "com.mia.studio.uml2x.connectors";
	
	private Project project;
	
	/** List of unknown Facade MetaObjects */
	private List<String> unknownMetaObjects = new ArrayList<String>();

	
	/*  
	 * close activation---------------------------------------------------------------------------------------------------
	 */
	
	public void close() {
		// After close, methods that use the scriptor or the project (debug logging, lookups,
		// reaffectation) must not be called. The maps and the profile adapter are kept.
		scriptor = null;
		actionManager = null;
		project = null;
	}
	
	/*  
	 * Constructor---------------------------------------------------------------------------------------------------
	 */ 

	/**
	 * Constructeur.
	 * 
	 * @param metamodel
	 *            the metamodel
	 * @param newScriptor
	 *            the new scriptor
	 * @param project
	 */
	public MetamodelScriptsManagerImpl(MetamodelDefinition metamodel, Scriptor newScriptor, Project project) {
		this.metamodelDefinition = metamodel;
		this.scriptor = newScriptor;
		// The project must be a ProjectImpl, because it is cast to register this manager.
		this.project = project;
		// relation with the project
		((ProjectImpl) this.project).setMMScriptsContainer(this);
		// Must run after the fields are set: initializeMetaObjects builds keys from the project,
		// and the action manager reads the scriptor.
		this.initialize();
	}

	/**
	 * Initialize.
	 */
	private void initialize() {
		// create actionsManager
		this.actionManager = new BasicActionManager(this.getScriptor());
		this.actionManager.setResolutionStatus(this.getScriptor().getProperties().getResolution());
		// create EObjectB profiles table
		this.initializeMetaObjects();
		// build extraCategories package
		this.systemPackage = new SystemPackage(this);
		// The builder runs after metaObjectsMap is filled, so it gets a manager that already holds
		// all metaclass facades.
		SystemPackageBuilder builder = new SystemPackageBuilder(this, this.systemPackage);
		builder.buildPackage();
		
		// profileAdapter
		if (this.metamodelDefinition.getProfileResolver() != null) {
			// The adapter exists only when the metamodel has a profile resolver. canUseProfile and
			// reaffectMetaObjectsWithProfiles depend on this.
			this.profileAdapter = new DefaultProfileAdapter(this.metamodelDefinition.getProfileResolver(), this.project);
		}
	}

	/*  
	 * API----------------------------------------------------------------------------------------------------------------------------
	 */
	
	/**
	 * Getter du champ scriptor.
	 * 
	 * @return the scriptor
	 */
	public Scriptor getScriptor() {
		return scriptor;
	}

	/**
	 * Gets the ProfileAdapter
	 * 
	 * @return the ProfileAdapter
	 */
	@Override
	public ProfileAdapter getProfileAdapter() {
		return profileAdapter;
	}

	@Override
	public boolean canUseProfile() {
		if (getProfileAdapter() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Getter du champ actionManager.
	 * 
	 * @return the actionManager
	 */
	public ActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * Getter du champ metamodelDefinition.
	 * 
	 * @return the metamodel definition
	 */
	public MetamodelDefinition getMetamodelDefinition() {
		return metamodelDefinition;
	}

	/**
	 * Returns the MetaObjectFacade extra-category.
	 * 
	 * @param metaObjectType
	 *            MetaObjectFacade type
	 * @return the MetaObjectFacade extra-category
	 */
	public Category getSystemCategory(MetaObjectFacade metaObjectType) {
		return ((MetaObjectFacadeImpl) metaObjectType).getSystemCategory();
	}

	/**
	 * Gets the extra-categories package.
	 * 
	 * @return the extra-categories package
	 */
	public scriptor.generic.kernel.Package getSystemPackage() {
		return this.systemPackage;
	}

	@Override
	public ProfileMetaObject addProfile(String name, MetaObjectFacadeImpl parent, Profile profile) {
		// Search eclass for profile definition
    	EClass newEClass = profile.getExtendedMetaObject(name);
    	// Search the base MetaObject
    	MetaObjectFacade standardParent =  parent; //Default
    	// Walks up to the first non-profile ancestor. The map key and the profile registration use
    	// this base, while the new EClass extends the direct parent.
    	while (standardParent.isProfile()) {
    		standardParent = ((ProfileMetaObject)standardParent).getParent();
    	}
    	// When the profile defines no EClass for the name, one is created here, subtyping the
    	// direct parent's EClass.
    	if (newEClass == null ) { // No define for this profile
    		// Create a new eclass for this profile definition
    		newEClass = EcoreFactory.eINSTANCE.createEClass();
    		newEClass.setName(name);
    		newEClass.getESuperTypes().add(parent.getMetaObject());
    		// register this new ePackage in the profile
    		profile.addExtendedEclass(newEClass, standardParent.getMetaObject());
		}
		// Create new profile meta object
		ProfileMetaObject metaObject = new ProfileMetaObject(newEClass, this, profile);
		// Add metaobject in the metaObjects map
		String metaObjectKey = MiaEcoreUtil.getQualifiedName(standardParent.getMetaObject()); 
		// The name must contain ':'; otherwise substring(-1, ...) throws. For example, base
		// "uml.Class" and name "Class:Entity" give the key "uml.Class:Entity".
		int indxColon = name.indexOf(":"); 
		metaObjectKey += name.substring(indxColon, name.length()); 
		metaObjectsMap.put(metaObjectKey, metaObject);
		// Affect extended meta object parent
		metaObject.setParent(parent);
		// Add metaobject in the systemPackage class
		this.systemPackage.addProfileService(metaObject);
		
		DebugUtils.debug(MiaGenerationPlugin.getDefault(),  "The project name : " + project.getName());
		DebugUtils.debug(MiaGenerationPlugin.getDefault(),  "The profileElement qualified name : " + metaObject.getMetaObjectQualifiedName());
		
		return metaObject;
	}
	
	/**
	 * Unregisters in the reverse order of addProfile: system package service, then map entry, then
	 * the extended EClass.
	 */
	public void removeProfile(ProfileMetaObject metaObject, Profile profile) {
		DebugUtils.debug(MiaGenerationPlugin.getDefault(),  "The project name : " + project.getName());
		DebugUtils.debug(MiaGenerationPlugin.getDefault(),  "The profileElement qualified name : " + metaObject.getMetaObjectQualifiedName());
		// Remove metaobject from the systemPackage class
		this.systemPackage.removeProfileService(metaObject);
		// Remove metaobject from the metaObjects map
		metaObjectsMap.remove(metaObject.getMetaObjectQualifiedName());
		// Remove esuperType to the extended EClass
		profile.removeExtendedEclass(metaObject.getMetaObject());
	}

	@Override
	public void renameProfile(ProfileMetaObject metaObject, String newName) {
		// Remove normal name
		String rawName = newName;
		// Keeps only the text after the last dot, e.g. "pkg.Entity" becomes "Entity". A dot at
		// index 0 leaves the name unchanged.
		if (newName.indexOf('.') > 0) {
			rawName = newName.substring(newName.lastIndexOf('.')+1);
		}
		// Update the metaObjectsMap 
		MetaObjectFacade facade = metaObjectsMap.remove(metaObject.getMetaObjectQualifiedName());
		metaObject.getMetaObject().setName(rawName);
		// Register the facade again under its new qualified name
		metaObjectsMap.put(MiaGenEcoreUtil.getQualifiedName(metaObject.getMetaObject(), project), facade);
	}

	/**
	 * Gets the MetaObjectFacade associated to an eClass.
	 * 
	 * @param eClass
	 *            the metaObject
	 * @return the MetaObjectFacade associated to the eClass, or null if none is found
	 */
	public MetaObjectFacade getMetaObjectFacade(EClass eClass) {
		// Returns null instead of propagating NoSuchMetaObjectException, so callers must check for
		// null.
		MetaObjectFacade result = null;
		try {
			result = getMetaObjectFacade(MiaGenEcoreUtil.getQualifiedName(eClass, project));
		} catch (NoSuchMetaObjectException mnof) {
			
		}
		
		return result;
	}
	
	
	public boolean isMetaObjectFacadeCreated(String name) {
		
		// EObject always counts as created, whether or not the metamodel lists it.
		if(name.equals(MetamodelConstants.EOBJECT_META_QNAME)){
			return true;
		}
		
		MetaObjectFacade result = null;
		
		try {
		
			List<EClass> candidate = getMetamodelDefinition().getMetaObjects(name);
			
			// Only the first matching EClass is checked; an empty list gives false.
			if(candidate.size() > 0){
				EClass eClass = candidate.get(0);
				result = metaObjectsMap.get(MiaGenEcoreUtil.getQualifiedName(eClass, project));
			}
		
		} catch (NoSuchMetaObjectException e) {
			return false;
		}
		
		if(result != null) {
			return true;
		} else {
			return false;			
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see scriptor.generic.kernel.MetamodelScriptsManager#getMetaObjectFacade(java.lang.String)
	 */
	public MetaObjectFacade getMetaObjectFacade(String aStr) throws NoSuchMetaObjectException {
		MetaObjectFacade result = null;
		// A null name yields null. Lookup order: exact key, then unqualified names, then lazy
		// creation of a profile element.
		if (aStr != null) {
			result = this.metaObjectsMap.get(aStr);
			// A name without a dot is resolved through the project, except "EObject", which maps
			// to its constant key.
			if (result == null && aStr.indexOf('.') < 0){
				// try t resolve the eClass aStr
				
				if("EObject".equals(aStr)){
					// ecore
					result = this.metaObjectsMap.get(MetamodelConstants.EOBJECT_META_QNAME);
				} else {					
					EClass eClass = project.getMetaObject(aStr);
					result = this.metaObjectsMap.get(MiaGenEcoreUtil.getQualifiedName(eClass, project));
				} 
			} else  if (result == null) {
				// Search profile element
				int idxDot;
				int idxColon = aStr.indexOf(':');
				// The dot is searched only before the colon. "uml.Class:Entity" gives prefix
				// "uml", metaName "Class" and elementName "Entity".
				if (idxColon > 0){
					idxDot = aStr.substring(0, idxColon).lastIndexOf('.');
				} else { // No profile
					idxDot = aStr.lastIndexOf('.');
				}
			
				if (idxDot == -1) {
					idxDot = 0;
				}
				if (idxColon > -1) {
					String prefix = aStr.substring(0, idxDot);
					String metaName = aStr.substring(idxDot + 1, idxColon);
					String elementName = aStr.substring(aStr.lastIndexOf(':') + 1);
					// Search profile name
					if (project.getBasicProfilesManager().hasElement(metaName, elementName)) {
						String parentName = project.getBasicProfilesManager().getParent(metaName, elementName);
						// Search parent
						if (parentName == null || parentName.length() == 0) {
							// With no declared parent, the parent is the base metaclass; otherwise
							// it is the parent profile element. The recursive call may create that
							// parent first.
							parentName = prefix + "." + metaName;
						} else {
							parentName = prefix + "." + metaName + ":" + parentName;
						}
						// parent found
						MetaObjectFacade parent = getMetaObjectFacade(parentName);
						// Profile element
						if (parent != null && !isMetaObjectFacadeCreated(metaName + ":" + elementName)) { // add a new profile element
							String porfileName = project.getBasicProfilesManager().getProfile(metaName, elementName);
							result = this.addProfile(metaName + ":" + elementName, (MetaObjectFacadeImpl) parent, project.getProfile(porfileName));
						}						
					}					
				}
			}
		}
			
		return result;
	}

	/**
	 * Returns the EObject eClass.
	 * 
	 * @return the EObject eClass
	 */
	private static EClass getEObjectMetaObject() {
		return EcorePackage.eINSTANCE.getEObject();
	}

	/**
	 * Gets the metaObjects maps.
	 * 
	 * @return the metaObjects maps
	 */
	public Collection<MetaObjectFacade> getMetaObjectFacades() {
		// A view of the map, so facades added or removed later show up in it.
		return this.metaObjectsMap.values();
	}

	/** Initialize the metaObjects table. */
	private void initializeMetaObjects() {
		// initialisation du champ metaObjects
		this.metaObjectsMap = new HashMap<String, MetaObjectFacade>();
		// Recuperation de la liste des MetaClass du MM
		for (EClass eClass : this.getMetamodelDefinition().getAllMetaObjects()) {
			// Creation Emetaclass
			MetaObjectFacade metaObjectFacade = new MetaObjectFacadeImpl(eClass, this);
			// dans la table
			
			this.metaObjectsMap.put(MiaGenEcoreUtil.getQualifiedName(eClass, project), metaObjectFacade);
		}
		// gestion du type EOject
		EClass EObjectClass = getEObjectMetaObject();
		// Registers EObject under its constant key only when the metamodel does not list it, so
		// "EObject" lookups always resolve.
		if (!this.getMetamodelDefinition().getAllMetaObjects().contains(EObjectClass)) {
			MetaObjectFacade metaObjectFacade = new MetaObjectFacadeImpl(EObjectClass, this);
			this.metaObjectsMap.put(MetamodelConstants.EOBJECT_META_QNAME, metaObjectFacade);
		}

	}

	public List<String> getUnknownMetaObjects() {
		return unknownMetaObjects;
	}

	public Project getProject() {
		return project;
	}

	@Override
	public void reaffectMetaObjectsWithProfiles(MiaResource mainModel) {

		// Nothing is done unless the project has profiles, an adapter exists and a main model is
		// given.
		if (project.hasProfile() || project.hasProfileEClass()) {
			if (getProfileAdapter() != null && mainModel != null) {
				// Create adapter
				((MiaResourceImpl)mainModel).setProfileAdapter(new ProfiledMetaclassInstancesAdapter((ProjectImpl)project,  mainModel));
				// Reaffect metaObject with profile
				getProfileAdapter().reaffectMetaObjects(mainModel); 
				// We reaffect the external resources dependencies
				
				if (((MiaResourceImpl) mainModel).isDecoratedResourceInExternalResourceSet()
						&& (mainModel.getLastFactoryUsed() == null || mainModel.getLastFactoryUsed()
								.getAuxiliaryResourcesRetriever() == null)) {
					// An externally decorated resource without an auxiliary resource retriever
					// gets its used resources reaffected. Otherwise the public models of the
					// scriptor's resource set are reaffected.
					List<MiaResource> usedResources = mainModel.getResourcesUsed();
					for (MiaResource aux : usedResources) {
						// Reaffect metaObject with profile
						getProfileAdapter().reaffectMetaObjects(aux); 
					}
				} else { // Reaffect the public models of the resource set
					reaffectAuxiliaryResourcesCompatibility(mainModel);
				}
			}
		}
	}
	
	private void reaffectAuxiliaryResourcesCompatibility(MiaResource mainModel) {
		// Reaffect 
		for(MiaResource resource : this.getScriptor().getMiaResourceSet().getPublicModels()){
			// Reaffect metaObject with profile
			getProfileAdapter().reaffectMetaObjects(resource); 
		}
	}


}
