package scriptor.generic.kernel.internal;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Profile;

/**
 * Facade for a profile element's EClass. It always reports isProfile and takes its Java class name
 * from the profiled parent, so setParent must run before getJavaClassName or remove.
 */
public class ProfileMetaObject extends MetaObjectFacadeImpl {

	/**
	 * The meta-object that's profiled
	 */
	private MetaObjectFacade parent;
	/**
	 * The profile that contains this object
	 */
	private Profile profile;

	// //////////////////////////////////////////////////////////////////////////////
	// ///////////////// METHODS DEFINITION ///////////////////
	// //////////////////////////////////////////////////////////////////////////////

	// //////////////// CONSTRUCTORS

	/**
	 * Constructor
	 * @param metaObject The eClass prototype for this profile meta object.
	 * @param mmScriptsManager The metamodel scripts manager that uses this profile.
	 * @param profile The profile that contains this profile meta object.
	 */
	ProfileMetaObject(EClass metaObject, MetamodelScriptsManagerImpl mmScriptsManager, Profile profile) {
		super(metaObject, mmScriptsManager);
		this.profile = profile;
	}

	/**
	 * @see scriptor.generic.kernel.MetaObjectFacade#isProfile()
	 */
	@Override
	public boolean isProfile() {
		return true;
	}

	void renamed(String qualifiedName) {
		getMetaObject().setName(qualifiedName);
	}

	void setParent(MetaObjectFacadeImpl parent) {
		this.parent = parent;
		// Adds this as a subtype only once, so repeated calls do not duplicate it.
		if (!parent.getSubTypes().contains(this))
			parent.getSubTypes().add(this);
	}

	void remove() {
		// Detaches from the parent before the scripts manager unregisters it.
		getParent().getSubTypes().remove(this);
		((MetamodelScriptsManagerImpl) getMMScriptsManager()).removeProfile(this, profile);
	}

	@Override
	public String getJavaClassName() {
		return parent.getJavaClassName();
	}

	public MetaObjectFacade getParent() {
		return parent;
	}
}
