package scriptor.generic.kernel.internal;

import com.mia.core.util.Iterators;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;

import scriptor.generic.Scriptor;
import scriptor.generic.io.ProfileWriter;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.ProfileElement;
import scriptor.generic.kernel.Scenario;

/**
 * A project unit holding profile elements plus an EPackage of extended EClasses, each mapped to
 * its base class. Element bookkeeping is mirrored in the project's profiles manager, keyed by root
 * meta name and element name.
 */
public class ProfileImpl extends AbstractProjectUnit implements Profile {
	private Scriptor scriptor;
	private List<ProfileElement> elements;
	// Stores the qualified name of each new element in the profile being edited that is
	// already defined by a previous profile
	private List<String> elementsInConflict = new ArrayList<String>();

	// Stores the qualified name of every elements being part of this profile but having a parent which isn't part
	// of the profile (thus belonging to a previous profile). The keys are the root metamodel types affected.
	private Map<String, List<String>> elementsWithExternalParent = new HashMap<String, List<String>>();

	// Keep track of elements in 'elementsWithExternalParent' map and the profile they are part of.
	private Map<String, String> externalElementProfile = new HashMap<String, String>();
	/**
	 * Null until the first addExtendedEclass call, which creates it together with the map below.
	 */
	private EPackage extendedEClassContainer;
	/**
	 * Weak keys, so an entry alone does not keep an extended class alive; the package above holds
	 * it while it is contained.
	 */
	private Map<EClass, EClass> extendedEClassToBaseEClassMap;

	// Constructor
	public ProfileImpl(ProjectImpl project, String name) {
		super(project, name);
		scriptor = project.getManager().getScriptor();
	}

	// // // // // // // // KIND MANAGEMENT // // // // // // //
	public String getKind() {
		return "Profile";
	}

	public String getKinds() {
		return "Profiles";
	}

	// // // // // // // // CHANGE MANAGEMENT // // // // // // //
	protected void fireContainedElementsCountChanged() {
		firePropertyChanged("containedElementsCount", false, null, null);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// ///////////////// METHODS DEFINITION ///////////////////
	// //////////////////////////////////////////////////////////////////////////////
	// //////////////// CHECKED MODIFYING/ACCESSING
	public boolean resolve() {
		return true;
	}

	/**
	 * Add an element to the profile
	 * @param meta The prototype meta object
	 * @param name The new element's name
	 * @param parent The parent element's name if the element is not a root type/settings.
	 */
	public void add(String meta, String name, String parent) {
		ProfileElement elem = new ProfileElementImpl(this, meta, name, parent);
		// Elements whose name comes out null are built but neither stored nor registered.
		if (elem.getName() != null) {
			add(elem);
		}
	}

	/**
	 * @param parent The parent meta object
	 * @param name The new element's name
	 * @return The new created model object
	 * @exception IllegalArgumentException if the name is empty or an element with the same qualified name already exists
	 */
	public ProfileElement add(MetaObjectFacade parent, String name) {
		// Cleared first so the check below only sees conflicts reported while this element is
		// being built.
		elementsInConflict.clear();
		if ((name == null) || (name.length() == 0)) {
			throw new IllegalArgumentException("Empty name");
		}

		final ProfileElement parentElement = getElement(parent);
		// A parent that is itself a profile element passes on its own standard meta, so every
		// element in a chain hangs off the same standard meta; a plain meta object is its own
		// standard parent.
		final String standardParentName = (parentElement != null) ? parentElement.getStandardParentQName() : parent.getMetaObjectQualifiedName();
		// Null when the parent is a plain meta object, which makes the new element a root of the
		// profile.
		final String profileParentName = (parentElement != null) ? parentElement.getName() : null;
		ProfileElement element = new ProfileElementImpl(this, standardParentName, name, profileParentName);
		// Any conflict reported during construction stops the call before the element is added.
		if (getElementsInConflict().size() > 0) {
			throw new IllegalArgumentException(element.getKind() + " \"" + ProfileElementImpl.getMetaName(standardParentName, name) + "\" already exists");
		}
		if (element.getName() != null) {
			add(element);
		}
		// Returned even when its name is null and it was not added.
		return element;
	}

	/**
	 * Order matters: the element must be in the list before setModified, which rebuilds the
	 * displayed names from every profile's elements. Duplicates are not checked here; only
	 * add(MetaObjectFacade, String) checks them through the conflict list.
	 */
	protected void add(ProfileElement element) {
		basicGetElements().add(element);
		manageExternalElement(element);
		getProject().getBasicProfilesManager().addElementWithoutDuplicateCheck(element.getName(), getName(),
				BasicProfilesManager.getRootMetaName(element.getMetaName()), element.getProfileParentName());
		fireContainedElementsCountChanged();
		setModified(true);
	}

	/**
	 * Created lazily. This live list is also what getElements returns, so callers change the
	 * profile directly.
	 */
	protected List<ProfileElement> basicGetElements() {
		if (elements == null) {
			elements = new ArrayList<ProfileElement>();
		}
		return elements;
	}

	protected void checkCanClear() {
		for (Iterator<ProfileElement> iterator = basicGetElements().iterator(); iterator.hasNext();) {
			ProfileElementImpl element = (ProfileElementImpl) iterator.next();
			element.checkCanRemove(false);
		}
	}

	public void clear() {
		// Every element is checked before any is removed, so a check that throws leaves the
		// profile untouched.
		checkCanClear();
		// Iterate over a copy, because removing elements changes the live list.
		List<ProfileElement> temp = new ArrayList<ProfileElement>(getElements());

		for (ProfileElement pe : temp) {
			((ProfileElementImpl) pe).remove(false);
		}
		setModified(true);
		fireContainedElementsCountChanged();
		// Mark invokers to be modified
		setInvokersModified();
	}

	/**
	 * @see scriptor.generic.kernel.Profile#getElement(scriptor.generic.kernel.MetaObjectFacade)
	 */
	public ProfileElement getElement(MetaObjectFacade meta) {
		// This profile is searched first, then every other profile of the project; the first
		// element whose meta object equals meta wins. meta must not be null.
		for (Iterator iterator = basicGetElements().iterator(); iterator.hasNext();) {
			ProfileElement element = (ProfileElement) iterator.next();
			if (meta.equals(element.getMetaObject())) {
				return element;
			}
		}

		for (Iterator<Profile> itProfiles = getProject().getProfiles(); itProfiles.hasNext();) {
			Profile profile = itProfiles.next();
			if (profile == this) {
				continue;
			}
			for (Iterator iterator = profile.getElements().iterator(); iterator.hasNext();) {
				ProfileElement element = (ProfileElement) iterator.next();
				if (meta.equals(element.getMetaObject())) {
					return element;
				}
			}
		}
		return null;
	}

	public ProfileElement getElement(String qualifiedName) {
		// Searches this profile only, by meta name; a null qualifiedName matches nothing.
		for (Iterator iterator = getElements().iterator(); iterator.hasNext();) {
			ProfileElement element = (ProfileElement) iterator.next();
			if (element.getMetaName().equals(qualifiedName)) {
				return element;
			}
		}
		return null;
	}

	@Override
	protected Collection basicGetContainedElements() {
		// Profile elements are counted by getContainedElementsCount, not listed as contained
		// elements.
		return Collections.EMPTY_LIST;
	}

	public int getContainedElementsCount() {
		return basicGetElements().size();
	}

	public List<ProfileElement> getElements() {
		return basicGetElements();
	}

	/**
	 * @return The packages having an action on one of the profile's meta objects, the system package excepted
	 */
	public Set<scriptor.generic.kernel.Package> getPackageInvokers() {
		Set<scriptor.generic.kernel.Package> packages = new HashSet<scriptor.generic.kernel.Package>();
		for (Iterator iter = getProfileMetaObjects().iterator(); iter.hasNext();) {
			MetaObjectFacade metaObject = (MetaObjectFacade) iter.next();
			// Elements without a meta object are skipped.
			if (metaObject != null) {
				for (Iterator iterator = metaObject.getActions().iterator(); iterator.hasNext();) {
					MOFAction action = (MOFAction) iterator.next();
					packages.add(action.getPackage());
				}
			}
		}
		// Removed last, so the system package is excluded even when several actions lead to it.
		packages.remove(getMetamodelScriptsManager().getSystemPackage());
		return packages;
	}

	/**
	 * @see scriptor.generic.kernel.Profile#getProfileableMetas()
	 */
	public List<MetaObjectFacade> getProfileableMetas() {
		List<MetaObjectFacade> visibleMetaObjects = new Vector<MetaObjectFacade>();
		MetamodelScriptsManager metaModel = getMetamodelScriptsManager();
		for (MetaObjectFacade meta : metaModel.getMetaObjectFacades()) {
			// Offered metas are concrete, belong to this metamodel manager and are not profiled
			// yet by any profile of the project, since getElement also searches the other
			// profiles.
			if (!(meta.getMetaObject().isAbstract())
					&& meta.getMMScriptsManager().equals(
							metaModel)
					&& (getElement(meta) == null)) {
				// If the meta object is a profile meta object then it must belong to the current profile
				boolean filterMetaNotInProfile = !meta.isProfile() || getProfileMetaObjects().contains(meta.getMetaObject());
				if (filterMetaNotInProfile) {
					visibleMetaObjects.add(meta);
				}
			}
		}
		return visibleMetaObjects;
	}

	/**
	 * @see scriptor.generic.kernel.Profile#getProfileMetaObjects()
	 */
	public Set<MetaObjectFacade> getProfileMetaObjects() {
		// A set, so elements sharing a meta object count once.
		Set<MetaObjectFacade> metaObjects = new HashSet<MetaObjectFacade>();
		for (Iterator iterator = basicGetElements().iterator(); iterator.hasNext();) {
			ProfileElement element = (ProfileElement) iterator.next();
			metaObjects.add(element.getMetaObject());
		}
		return metaObjects;
	}

	/**
	 * @return An empty set of scenarios
	 */
	public Set<Scenario> getScenarioInvokers() {
		return new HashSet<Scenario>();
	}

	/**
	 * @return The scriptor instance
	 */
	protected Scriptor getScriptor() {
		return scriptor;
	}

	public Collection<MetaObjectFacade> getStandardMetaObjects() {
		// Keyed by standard parent name so each standard meta is resolved only once; names the
		// manager cannot resolve are left out.
		Map<String, MetaObjectFacade> metaObjects = new HashMap<String, MetaObjectFacade>();
		for (Iterator iterator = basicGetElements().iterator(); iterator.hasNext();) {
			ProfileElement element = (ProfileElement) iterator.next();
			String name = element.getStandardParentQName();
			if (metaObjects.get(name) == null) {
				try {
					metaObjects.put(name, getMetamodelScriptsManager().getMetaObjectFacade(name));
				}
				catch (NoSuchMetaObjectException exception) {
				}
			}
		}
		return metaObjects.values();
	}

	public List<ProfileElement> getSubElements(MetaObjectFacade parent) {
		// Only direct children from this profile whose parent meta object equals parent; parent
		// must not be null.
		List<ProfileElement> children = new Vector<ProfileElement>();
		for (Iterator iterator = basicGetElements().iterator(); iterator.hasNext();) {
			ProfileElement element = (ProfileElement) iterator.next();
			if (parent.equals(element.getParentMetaObject())) {
				children.add(element);
			}
		}
		return children;
	}

	/**
	 * @see scriptor.generic.kernel.Profile#isEmpty()
	 */
	public boolean isEmpty() {
		return basicGetElements().isEmpty();
	}

	@Override
	protected void basicRemove() {
		getProject().getBasicProfilesManager().removeProfile(this);
	}

	protected void remove(ProfileElement element) {
		// Unregisters with the same key add uses: root meta name plus element name. Unlike add,
		// this does not mark the profile modified.
		basicGetElements().remove(element);
		externalElementProfile.remove(element.getMetaName());
		int idx = element.getMetaName().indexOf(':');
		List<String> external = (idx < 0) ? null : elementsWithExternalParent.get(element.getMetaName().substring(0, idx));
		if (external != null) {
			external.removeAll(Collections.singleton(element.getMetaName()));
			if (external.isEmpty()) {
				elementsWithExternalParent.remove(element.getMetaName().substring(0, idx));
			}
		}
		getProject().getBasicProfilesManager().removeElement(BasicProfilesManager.getRootMetaName(element.getMetaName()), element.getName());
		fireContainedElementsCountChanged();
	}

	/**
	 * Marks the packages and scenarios invoking this profile as modified.
	 */
	public void setInvokersModified() {
		// All packages that have an action related to one of the profile's
		// meta-objects are marked as modified
		for (Iterator iter = getPackageInvokers().iterator(); iter.hasNext();) {
			scriptor.generic.kernel.Package _package = (scriptor.generic.kernel.Package) iter.next();
			_package.setModified(true);
		}

		// All scenarios invoking the profile are marked as modified
		for (Iterator iterator = getScenarioInvokers().iterator(); iterator.hasNext();) {
			Scenario scenario = (Scenario) iterator.next();
			scenario.setModified(true);
		}
	}

	@Override
	public void rename(String newName) throws DuplicateNameException {
		// Case-sensitive check against the project's other profiles. The uniqueness check lives
		// here because isNameAlreadyExist always answers false.
		List<Profile> profiles = Iterators.asList(getProject().getProfiles());
		for (Profile profile : profiles) {
			if (profile != this && profile.getName().equals(newName)) {
				throw new DuplicateNameException(newName);
			}
		}
		super.rename(newName);
	}

	@Override
	public void setModified(boolean modified) {
		super.setModified(modified);

		// Only setting the flag to true refreshes the adapter; clearing it leaves the display
		// names as they are.
		if (modified) {
			// Update the metamodel scripts manager so that it refreshes the list of object's name in which a profile element will be displayed.
			getMetamodelScriptsManager().getProfileAdapter().setMetaObjectNames(getProfiledElementsNameByMetaObjectName());
		}
	}

	@Override
	protected boolean isNameAlreadyExist(String name) {
		// Always false; rename does the duplicate check against the other profiles.
		return false;
	}

	// //////////////////// SAVE/LOAD ///////////////////

	public void save(OutputStream output) throws IOException {
		ProfileWriter writer = getProject().getManager().getScriptor().getResourceWriterFactory().createProfileWriter();
		writer.fileOut(this, output);
	}

	public void exportStandalone(OutputStream output) throws IOException {
		ProfileWriter writer = getProject().getManager().getScriptor().getResourceWriterFactory().createProfileStandaloneWriter();
		writer.fileOut(this, output);
	}

	@Override
	public String getDefaultFilenameExtension() {
		return "prf";
	}

	private void sortProfileElements() {
		// Build a hash map of list of direct children of an element
		final Map<String, List<ProfileElement>> elementsByParent = new HashMap<String, List<ProfileElement>>();
		final Set<String> standardMetas = new HashSet<String>();

		// Compute the map of profile's elements by parent
		for (final Iterator iterator = basicGetElements().iterator(); iterator.hasNext();) {
			final ProfileElement element = (ProfileElement) iterator.next();
			String parentName = element.getParentMetaName();
			// Elements without a profile parent become roots under their standard meta.
			if (element.getProfileParentName() == null) {
				String standardName = element.getStandardParentQName();
				standardMetas.add(standardName);
			}
			else {
				// Strip everything up to the first dot to get the root meta name, e.g.
				// "CAR.Person": indexOf gives 3, idxDot 4, leaving "Person". With no dot idxDot is
				// 0 and the name is kept as is.
				String meta = element.getStandardParentQName();
				int idxDot = meta.indexOf('.') + 1;
				if (idxDot > 0) {
					meta = meta.substring(idxDot);
				}
				if (!isInProfile(meta, element.getProfileParentName())) {
					// The parent is not part of this profile: attach the element to its standard meta
					String standardName = element.getStandardParentQName();
					standardMetas.add(standardName);
					parentName = standardName;
				}
			}

			List<ProfileElement> children = elementsByParent.get(parentName);
			if (children == null) {
				children = new ArrayList<ProfileElement>();
				elementsByParent.put(parentName, children);
			}
			children.add(element);
		}

		// Sort each list of elements with the same parent
		final List<ProfileElement> sortedElements = new ArrayList<ProfileElement>();
		// Only standard metas start a walk, in name order; an element is emitted only if one of
		// them reaches it through its parents.
		final List<String> sortedStandardMetas = new ArrayList<String>(standardMetas);
		Collections.sort(sortedStandardMetas);
		for (final String parentName : sortedStandardMetas) {
			sortProfileElements(elementsByParent, parentName, sortedElements);
		}
		// Replaces the list with a new one; lists obtained earlier from getElements keep the old
		// order.
		elements = sortedElements;
	}

	private void sortProfileElements(final Map<String, List<ProfileElement>> elementsByParent, final String parentName, final List<ProfileElement> sortedElements) {
		final List<ProfileElement> children = elementsByParent.get(parentName);
		if (children != null) {
			// Siblings use the elements' natural ordering.
			Collections.sort(children);
			for (final ProfileElement element : children) {
				sortedElements.add(element);
				// Children are keyed by their parent meta name, so recursing on this element's
				// meta name emits its subtree right after it, and parents always come before their
				// children.
				sortProfileElements(elementsByParent, element.getMetaName(), sortedElements);
			}
		}
	}

	/**
	 * Return the list element names for each profiled meta object. Those names will be used by the metamodel scripts manager to retrieve the profile of each profiled meta object. Note that each meta object can be define in several profiles.
	 * @return The map key = standard parent meta object name and its value is a list of profile element names.
	 */
	private Map<String, List<String>> getProfiledElementsNameByMetaObjectName() {
		// Hashtable rejects null keys and values, so an element with a null standard parent name
		// or null name throws here.
		Map<String, List<String>> names = new Hashtable<String, List<String>>();
		// Built from every profile of the project, not only this one, since a meta object may be
		// profiled in several profiles.
		Iterator<Profile> profiles = getProject().getProfiles();
		while (profiles.hasNext()) {
			Profile profile = profiles.next();
			for (ProfileElement profileElement : profile.getElements()) {
				List<String> ns = names.get(profileElement.getStandardParentQName());
				if (ns == null) {
					ns = new ArrayList<String>();
					names.put(profileElement.getStandardParentQName(), ns);
				}
				// Names are not de-duplicated.
				ns.add(profileElement.getName());
			}
		}
		return names;
	}

	public void cut() {
	}

	public void addElementInConflict(String element) {
		elementsInConflict.add(element);
	}

	public List<String> getElementsInConflict() {
		return elementsInConflict;
	}

	public void addElementWithExternalParent(String element) {
		// element must look like "meta:..."; the key is the text before the first colon. Without a
		// colon idx is -1 and substring throws.
		int idx = element.indexOf(':');
		String meta = element.substring(0, idx);
		if (elementsWithExternalParent.get(meta) == null) {
			elementsWithExternalParent.put(meta, new ArrayList<String>());
		}
		elementsWithExternalParent.get(meta).add(element);
	}

	/**
	 * Tells the profile to handle this element if its parent is not part of it. The parent must be part of a previous profile. This method will look for the parent in previous profiles and store the element in a map with a key equals to the root metamodel type of the element.
	 * @param element
	 */
	private void manageExternalElement(ProfileElement element) {
		// Parents that are not profile meta objects count as part of the profile, so only elements
		// under another profile's element are tracked.
		if (!isInProfile(element.getParentMetaObject())) {
			String profile = getProfileForElement(element.getParentMetaObject());
			// A parent whose profile the manager cannot name is not tracked.
			if (profile != null) {
				addElementWithExternalParent(element.getMetaName());
				externalElementProfile.put(element.getMetaName(), profile);
			}
		}
	}

	/**
	 * Tells whether or not this meta-object exists in the profile.
	 * @param meta - the meta object to be looked for
	 * @return true if the meta object is not a profile meta object or the profile contains it in one of its elements, false otherwise.
	 */
	public boolean isInProfile(MetaObjectFacade meta) {
		// Standard meta objects always count as part of every profile.
		if (!(meta instanceof ProfileMetaObject)) {
			return true;
		}

		for (Iterator iterator = basicGetElements().iterator(); iterator.hasNext();) {
			ProfileElement element = (ProfileElement) iterator.next();
			// Identity comparison, not equals.
			if (element.getMetaObject() == meta) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether or not this meta-object is part of the current profile
	 * @param meta - The root type to which the element belongs
	 * @param element - The name of the element
	 * @return true if the profile contains this in one of its elements, false otherwise.
	 */
	private boolean isInProfile(String meta, String element) {
		// Check whether the element is part of another profile
		String profileName = getProject().getBasicProfilesManager().getProfile(meta, element);
		if (profileName == null) {
			// The element is still to be created.
			return false;
		}
		else if (profileName.equals(getName())) {
			// The element belongs to this profile
			return true;
		}
		else {
			// The element belongs to another profile
			return false;
		}
	}

	/**
	 * Returns the name of the profile to which this element belongs
	 * @param element
	 * @return The profile name, or null if the element's qualified name does not designate a profile element
	 */
	private String getProfileForElement(MetaObjectFacade element) {
		// Expects "prefix.Meta:...:Element": the meta lies between the first dot and the first
		// colon, and the element comes after the last colon. E.g. "CAR.Person:Family" gives idxDot
		// 3 and idxSep 10, so meta "Person" and element "Family".
		String qualifiedName = element.getMetaObjectQualifiedName();
		int idxDot = qualifiedName.indexOf('.');
		int idxSep = qualifiedName.indexOf(':');
		// A dot at index 0, a missing dot or a colon before the dot all yield null.
		if ((idxDot > 0) && (idxSep > idxDot)) {
			String metaName = qualifiedName.substring(idxDot + 1, idxSep);
			String elementName = qualifiedName.substring(qualifiedName.lastIndexOf(':') + 1);

			return getProject().getBasicProfilesManager().getProfile(metaName, elementName);
		}
		return null;
	}

	/**
	 * Returns the elements of the profile which parent is not part of the profile.
	 * @param meta
	 * @return The elements whose parent comes from a profile not contained in the given profiles, or null if there are none for this meta
	 */
	public List<String> getElementsWithExternalParentForMeta(String meta, Collection<String> profiles) {
		List<String> temp = elementsWithExternalParent.get(meta);
		if (temp == null) {
			// Null means nothing is recorded for meta; an empty list means every recorded element
			// comes from one of the given profiles.
			return null;
		}

		List<String> list = new ArrayList<String>();

		for (String element : temp) {
			// Elements without a recorded profile are skipped, and the contains check drops
			// repeats added by addElementWithExternalParent.
			if (externalElementProfile.get(element) != null) {
				if (!profiles.contains(externalElementProfile.get(element))) {
					// The element comes from a profile that is not in the given profiles
					if (!list.contains(element)) {
						list.add(element);
					}
				}
			}
		}
		return list;
	}

	/**
	 * @param meta
	 * @return Always null
	 */
	public List<String> getElementsWithExternalParentForMeta(String meta) {
		return null;
	}

	public List<MetaObjectFacade> getExternalRootTypesUsed() {
		List<MetaObjectFacade> rootMetaObjects = new ArrayList<MetaObjectFacade>(0);
		// Keys are root meta names; names the manager cannot resolve are skipped, and each meta
		// object is listed once.
		for (String elem : elementsWithExternalParent.keySet()) {
			try {
				MetaObjectFacade mo = getMetamodelScriptsManager().getMetaObjectFacade(elem);
				if (!rootMetaObjects.contains(mo)) {
					rootMetaObjects.add(mo);
				}
			}
			catch (NoSuchMetaObjectException e) {
				// Should never happen really
			}
		}
		return rootMetaObjects;
	}

	@Override
	public String toString() {
		return "Profile (artefact : " + getArtefact() + " ,Project : " + getProject() + ")";
	}

	@Override
	public MSProfile getArtefact() {
		return (MSProfile) super.getArtefact();
	}

	public void addExtendedEclass(EClass eClass, EClass baseEClass) {
		// The package, named and URI'd after the profile's current name, and the base-class map
		// are created together on first use.
		if (extendedEClassContainer == null) {
			extendedEClassContainer = EcoreFactory.eINSTANCE.createEPackage();
			extendedEClassContainer.setName(getName());
			extendedEClassContainer.setNsURI(getName());
			extendedEClassToBaseEClassMap = new WeakHashMap<EClass, EClass>();

		}
		// Under EMF containment this package becomes the class's container, which takes the class
		// out of any earlier container.
		extendedEClassContainer.getEClassifiers().add(eClass);
		extendedEClassToBaseEClassMap.put(eClass, baseEClass);
		// Cached extended metadata is dropped after each change so lookups see the current set of
		// classes.
		cleanEpackageCache();
	}

	public void removeExtendedEclass(EClass eClass) {
		// Nothing to remove before the first addExtendedEclass.
		if (extendedEClassContainer != null) {
			extendedEClassContainer.getEClassifiers().remove(eClass);
			extendedEClassToBaseEClassMap.remove(eClass);
			cleanEpackageCache();
		}
	}

	public EClass getExtendedMetaObject(String metaObjectName) {
		EClass result = null;
		String metaObjectOriginalName = null;

		String profileName = null;

		String eClassmetaObjectOriginalName = null;

		String eClassprofileName = null;
		// Returns null for a null or empty name, and before any extended class exists.
		if (metaObjectName != null && metaObjectName.length() > 0 && extendedEClassContainer != null) {
			// metaObjectName must contain ':'. With indxColon at -1, substring(0, -1) throws.
			int indxColon = metaObjectName.indexOf(":");
			// Example of metaObjectName (Person:Family)
			// metaObjectOriginalName is Person
			metaObjectOriginalName = metaObjectName.substring(0, indxColon);
			// profileName Family
			profileName = metaObjectName.substring(indxColon + 1);
			// Check whether we will search a local only or a qualified name.
			boolean isParameterQualified = metaObjectName.indexOf('.') > 0;

			// The first extended class whose profile part and base name both match wins; each
			// class needs its base registered in the map.
			for (EClassifier eClass : extendedEClassContainer.getEClassifiers()) {
				indxColon = eClass.getName().indexOf(":");
				final EClass baseEClass = extendedEClassToBaseEClassMap.get(eClass);
				if (isParameterQualified) {
					// The qualified name of each extended class is based on the base class this
					// extended class comes from.
					// For example the qualified name of a 'Family' class which extends the 'Person'
					// base class is : CAR.Person:Family
					eClassmetaObjectOriginalName = MiaGenEcoreUtil.getQualifiedName(baseEClass, getProject());
				}
				else {
					eClassmetaObjectOriginalName = baseEClass.getName();

				}
				// The profile part is the text after the first colon of the class name; a name
				// without a colon is kept whole, since indxColon + 1 is 0.
				eClassprofileName = eClass.getName().substring(indxColon + 1);
				if (eClassprofileName.equals(profileName) && eClassmetaObjectOriginalName.equals(metaObjectOriginalName)) {
					result = (EClass) eClass;
					break;
				}

			}
		}
		return result;
	}

	public List<EClass> getMetaObjects() {
		// A snapshot copy, so later additions are not reflected; the cast assumes the package
		// holds only EClasses.
		List<EClass> result = new ArrayList<EClass>();
		if (extendedEClassContainer != null) {
			for (EClassifier candidate : extendedEClassContainer.getEClassifiers()) {
				result.add((EClass) candidate);
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Cleans the cached extended meta data of the EPackage holding the extended EClasses, so that new created EClasses are directly visible.
	 */
	private void cleanEpackageCache() {
		// Only packages implementing the holder carry this cache; setting it to null makes EMF
		// recompute it on next use.
		if (extendedEClassContainer instanceof BasicExtendedMetaData.EPackageExtendedMetaData.Holder) {
			BasicExtendedMetaData.EPackageExtendedMetaData.Holder holder = (BasicExtendedMetaData.EPackageExtendedMetaData.Holder) extendedEClassContainer;
			holder.setExtendedMetaData(null);

		}
	}
}
