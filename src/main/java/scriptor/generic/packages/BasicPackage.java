/*
 * Holds one package's scenarios and actions in lazily created lists, and answers lookups that
 * filter them by meta object, category, kind, name, parameter count or signature. It also keeps
 * two caches that map metamodel import clauses and container qualified names to meta object names.
 * The add methods skip duplicates (by equals) and point the element back at this package. Public
 * getters return unmodifiable views, while the private basicGet* accessors hand out the live lists
 * used for mutation and sorting. Equality and hash code rest only on name and metamodel, so two
 * packages with different contents can still be equal.
 */
package scriptor.generic.packages;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.emf.common.util.UniqueEList;

import scriptor.generic.kernel.ManageableAction;

public class BasicPackage {

	/**
	 * Null until setLock is called; getLock reports NOT_LOCKED in that case.
	 */
	private ProjectUnitLock fLock;
	private String fName;
	private String fDocumentation;
	private String fSuperPackageName;
	private String fMetamodel;
	/**
	 * Cleared by the constructor; nothing in this class sets it to true on its own.
	 */
	private boolean fIsModified;
	private int fVersion;

	/**
	 * Both lists stay null until first accessed through basicGetScenarios or basicGetActions;
	 * basicScenariosRemove reads the scenario field directly and so tolerates the null state.
	 */
	private List<BasicScenario> fBasicScenarios;
	private List<BasicAction> fBasicActions;

	/**
	 * Keys are import clauses; getCacheJavaQualifiedName drops their last two characters (the ".*"
	 * suffix) to get a Java package name. Values are the meta object names each clause covers.
	 */
	private Map<String, Set<String>> cacheImportsToMetaObjectNamesMap = new HashMap<String, Set<String>>();
	/**
	 * Keys are container qualified names; values are the unqualified meta object names they
	 * contain, read by getCacheMetamodelQName.
	 */
	private Map<String, Set<String>> cacheContainerQNamesToMetaObjectNamesMap = new HashMap<String, Set<String>>();

	public BasicPackage() {
		this.setModified(false);
	}

	/**
	 * Replaces null with NOT_LOCKED and stores it, so callers never get null, even after
	 * setLock(null).
	 */
	public ProjectUnitLock getLock() {
		if (this.fLock == null) {
			this.fLock = ProjectUnitLock.NOT_LOCKED;
		}
		return this.fLock;
	};

	public void setLock(ProjectUnitLock lock) {
		this.fLock = lock;
	}

	/**
	 * The duplicate test is List.contains, so it uses BasicAction.equals. A duplicate is ignored
	 * and its package back-reference is left untouched.
	 */
	public void basicActionsAdd(BasicAction aBasicAction) {
		if (!this.basicGetActions().contains(aBasicAction)) {
			this.basicGetActions().add(aBasicAction);
			aBasicAction.setBasicPackage(this);
		}
	}

	/**
	 * The property cleanup and remove() on the action run only if it was actually in the list;
	 * removing an absent action does nothing.
	 */
	public void basicActionsRemove(BasicAction aBasicAction) {
		if (this.basicGetActions().remove(aBasicAction)) {
			aBasicAction.basicPropertiesRemove();
			aBasicAction.remove();
		}
	}

	public void basicScenariosAdd(BasicScenario aBasicScenario) {
		if (!this.basicGetScenarios().contains(aBasicScenario)) {
			this.basicGetScenarios().add(aBasicScenario);
			aBasicScenario.setBasicPackage(this);
		}
	}

	/**
	 * Unlike basicActionsRemove, this neither cleans up the scenario nor resets its package
	 * reference. A null argument, or a list that was never created, is a no-op.
	 */
	public void basicScenariosRemove(BasicScenario aBasicScenario) {
		if (aBasicScenario != null && this.fBasicScenarios != null) {
			this.fBasicScenarios.remove(aBasicScenario);
		}
	}

	/**
	 * Rebuilds the whole signature map on each call. Returns null when no action matches,
	 * including when aMetaObject is null, because the map is then empty.
	 */
	public BasicAction getBasicActionForMetaObjectBySignature(String aMetaObject, ManageableAction.Signature signature) {
		return this.getBasicActionsForMetaObjectBySignature(aMetaObject).get(signature);
	}

	/**
	 * The view wraps the live list, so it reflects later adds, removes and sorts.
	 */
	public List<BasicScenario> getBasicScenarios() {
		return Collections.unmodifiableList(this.basicGetScenarios());
	}

	private List<BasicScenario> basicGetScenarios() {
		if (this.fBasicScenarios == null) {
			this.fBasicScenarios = new ArrayList<BasicScenario>();
		}
		return this.fBasicScenarios;
	}

	public List<BasicAction> getBasicActions() {
		return Collections.unmodifiableList(this.basicGetActions());
	}

	private List<BasicAction> basicGetActions() {
		if (this.fBasicActions == null) {
			this.fBasicActions = new ArrayList<BasicAction>();
		}
		return this.fBasicActions;
	}

	/**
	 * Walks the actions in list order. If two actions for the same meta object share a signature,
	 * the later one overwrites the earlier in the map. A null meta object yields an empty map.
	 */
	public Map<ManageableAction.Signature, BasicAction> getBasicActionsForMetaObjectBySignature(String aMetaObject) {
		Map<ManageableAction.Signature, BasicAction> signatureToActionMap = new HashMap<ManageableAction.Signature, BasicAction>();
		if (aMetaObject != null) {
			Iterator<BasicAction> iterators = this.getBasicActions().iterator();
			while (iterators.hasNext()) {
				BasicAction basicAction = iterators.next();
				if (aMetaObject.equals(basicAction.getMetaObject())) {
					signatureToActionMap.put(basicAction.getSignature(), basicAction);
				}
			}
		}
		return Collections.unmodifiableMap(signatureToActionMap);
	}

	/**
	 * Same walk as the signature variant, keyed by extended signature; the last action with a
	 * given key wins.
	 */
	public Map<BasicAction.ExtendedSignature, BasicAction> getBasicActionsForMetaObjectByExtendedSignature(String aMetaObject) {
		Map<BasicAction.ExtendedSignature, BasicAction> basicActionsForMetaObject = new HashMap<BasicAction.ExtendedSignature, BasicAction>();
		if (aMetaObject != null) {
			Iterator<BasicAction> iterator = this.getBasicActions().iterator();
			while (iterator.hasNext()) {
				BasicAction basicAction = iterator.next();
				if (aMetaObject.equals(basicAction.getMetaObject())) {
					basicActionsForMetaObject.put(basicAction.getExtendedSignature(), basicAction);
				}
			}
		}
		return Collections.unmodifiableMap(basicActionsForMetaObject);
	}

	/**
	 * Returns a snapshot: a later change in an action's conflict state is not reflected in the
	 * returned list.
	 */
	public List<BasicAction> getBasicActionsInConflict() {
		Iterator<BasicAction> iterator = this.getBasicActions().iterator();
		List<BasicAction> basicActionsInConflict = new ArrayList<BasicAction>();
		while (iterator.hasNext()) {
			BasicAction currentBasicAction = iterator.next();
			if (currentBasicAction.isInConflict()) {
				basicActionsInConflict.add(currentBasicAction);
			}
		}
		return Collections.unmodifiableList(basicActionsInConflict);
	}

	public String getDocumentation() {
		String doc;
		// A null documentation is reported as the empty string, so callers need no null check.
		if (this.fDocumentation == null) {
			doc = "";
		} else {
			doc = this.fDocumentation;
		}
		return doc;
	}

	public String getSuperPackageName() {
		return fSuperPackageName;
	}

	/**
	 * Removes duplicates with contains while walking actions in order, so each meta object appears
	 * once, at its first occurrence. Unlike the other getters, this returns a modifiable Vector.
	 */
	public List<String> getMetaObjects() {
		Vector<String> metaObjects = new Vector<>(0);
		Iterator<BasicAction> iterator = this.getBasicActions().iterator();
		while (iterator.hasNext()) {
			BasicAction basicAction = iterator.next();
			if (!metaObjects.contains(basicAction.getMetaObject())) {
				metaObjects.add(basicAction.getMetaObject());
			}
		}
		return metaObjects;
	}

	/**
	 * UniqueEList discards repeated categories and keeps first-occurrence order. A null metaObject
	 * throws NullPointerException on the first action.
	 */
	public List<String> getCategories(String metaObject) {
		List<String> categories = new UniqueEList<String>();
		Iterator<BasicAction> iterator = this.getBasicActions().iterator();
		while (iterator.hasNext()) {
			BasicAction basicAction = iterator.next();
			if (metaObject.equals(basicAction.getMetaObject())) {
				categories.add(basicAction.getCategory());
			}
		}
		return Collections.unmodifiableList(categories);
	}

	public String getName() {
		return fName;
	}

	/**
	 * Only actions count, so a package holding only scenarios is reported empty.
	 */
	public boolean isEmpty() {
		return this.getBasicActions().isEmpty();
	}

	public void setDocumentation(String aValue) {
		this.fDocumentation = aValue;
	}

	public void setName(String aValue) {
		this.fName = aValue;
	}

	public void setSuperPackageName(String name) {
		fSuperPackageName = name;
	}

	public boolean isModified() {
		return fIsModified;
	}

	public void setModified(boolean isModified) {
		this.fIsModified = isModified;
	}

	public void setVersion(int version) {
		fVersion = version;

	}

	public int getVersion() {
		return fVersion;
	}

	public void setMetamodel(String metamodel) {
		fMetamodel = metamodel;
	}

	public String getMetamodel() {
		return fMetamodel;
	}

	/**
	 * Returns the first scenario in list order whose name matches. A null name gives null.
	 */
	public BasicScenario getBasicScenario(String scenarioName) {
		BasicScenario result = null;
		if (scenarioName != null) {
			for (Iterator iterator = this.getBasicScenarios().iterator(); iterator.hasNext();) {
				BasicScenario scn = (BasicScenario) iterator.next();
				if (scenarioName.equals(scn.getName())) {
					result = scn;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Name and meta object must both match; if either argument is null, the result is null.
	 */
	public BasicScenario getBasicScenario(String scenarioName, String scenarioMetaObject) {
		BasicScenario result = null;
		if (scenarioName != null && scenarioMetaObject != null) {
			for (Iterator iterator = this.getBasicScenarios().iterator(); iterator.hasNext();) {
				BasicScenario scn = (BasicScenario) iterator.next();
				if (scenarioName.equals(scn.getName()) && scenarioMetaObject.equals(scn.getMetaObject())) {
					result = scn;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A null kind never equals BasicScenario.kind(), so it searches actions only. In the action
	 * branch, each null argument acts as a wildcard, and actions with an owner count only when
	 * includeProperties is true. The scenario branch ignores includeProperties. Example:
	 * (metaObject "X", category null, kind null, false) is true if any owner-less action has meta
	 * object "X".
	 */
	public boolean atLeastOneElementExists(String metaObject, String category, String kind, boolean includeProperties) {
		boolean match = false;
		if (BasicScenario.kind().equals(kind)) {
			for (Iterator iterator = this.basicGetScenarios().iterator(); iterator.hasNext();) {
				BasicScenario scenario = (BasicScenario) iterator.next();
				if ((category == null || category.equals(scenario.getCategory()))
						&& (metaObject == null || metaObject.equals(scenario.getMetaObject()))) {
					match = true;
					break;
				}
			}
		} else {
			for (BasicAction action : this.basicGetActions()) {
				if ((kind == null || kind.equals(action.getKind()))
						&& (category == null || category.equals(action.getCategory()))
						&& (metaObject == null || metaObject.equals(action.getMetaObject())) && (action.getOwner() == null || includeProperties)) {
					match = true;
					break;
				}
			}
		}
		return match;
	}

	/**
	 * Filters like atLeastOneElementExists, but it excludes properties with isBasicProperty
	 * instead of checking the owner. The cast to T is unchecked, so a caller asking for a type
	 * that does not fit the matched elements gets ClassCastException when reading them.
	 */
	public <T extends BasicElement> List<T> getBasicElementsFor(String metaObject, String category, String kind, boolean includeProperties) {
		List<T> elements = new ArrayList<>();
		if (BasicScenario.kind().equals(kind)) {
			for (BasicScenario scenario : this.basicGetScenarios()) {
				if ((category == null || category.equals(scenario.getCategory())) && (metaObject == null || metaObject.equals(scenario.getMetaObject()))) {
					elements.add((T) scenario);
				}
			}
		} else {
			for (BasicAction action : this.basicGetActions()) {
				if ((kind == null || kind.equals(action.getKind())) && (category == null || category.equals(action.getCategory()))
						&& (metaObject == null || metaObject.equals(action.getMetaObject())) && (!action.isBasicProperty() || includeProperties)) {
					elements.add((T) action);
				}
			}
		}
		return Collections.unmodifiableList(elements);
	}

	/**
	 * Requires all four strings to be non-null, otherwise returns null. The scenario branch
	 * compares against the literal "Scenario" and ignores parameterCount. Actions must also have
	 * exactly parameterCount parameters. The first match in list order wins.
	 */
	public BasicElement getBasicElement(String metaObject, String category, String kind, String name, int parameterCount) {
		BasicElement result = null;
		if (kind != null && metaObject != null && category != null && name != null) {
			if ("Scenario".equals(kind)) {
				Iterator<BasicScenario> iterator = this.basicGetScenarios().iterator();
				while (iterator.hasNext()) {
					BasicScenario scenario = iterator.next();
					if (category.equals(scenario.getCategory()) && metaObject.equals(scenario.getMetaObject()) && name.equals(scenario.getName())) {
						result = scenario;
						break;
					}
				}
			} else {
				Iterator<BasicAction> iterator = this.basicGetActions().iterator();
				while (iterator.hasNext()) {
					BasicAction action = iterator.next();
					if (kind.equals(action.getKind()) && category.equals(action.getCategory()) && metaObject.equals(action.getMetaObject())
							&& name.equals(action.getName()) && action.getParameters().length == parameterCount) {
						result = action;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sorts the live list in place, which changes the order seen by the getters and the
	 * first-match lookups.
	 */
	public void sortBasicScenarios(Comparator<BasicScenario> comparator) {
		Collections.sort(this.basicGetScenarios(), comparator);
	}

	public void sortBasicActions(Comparator<BasicAction> comparator) {
		Collections.sort(this.basicGetActions(), comparator);
	}

	/**
	 * Uses the same two fields as equals (metamodel and name), as the equals/hashCode contract
	 * requires.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fMetamodel == null) ? 0 : fMetamodel.hashCode());
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicPackage other = (BasicPackage) obj;
		if (fMetamodel == null) {
			if (other.fMetamodel != null)
				return false;
		} else if (!fMetamodel.equals(other.fMetamodel))
			return false;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		return true;
	}

	/**
	 * Returns the live map, so changes the caller makes alter this package's cache.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Set<String>> getCacheMetamodelImports() {
		return this.cacheImportsToMetaObjectNamesMap;
	}

	/**
	 * Replaces the map reference rather than copying entries into the existing map.
	 */
	public void setCacheMetamodelImports(Map<String, Set<String>> cacheImportsToMetaObjectNamesMap) {
		this.cacheImportsToMetaObjectNamesMap = cacheImportsToMetaObjectNamesMap;
	}

	public void addCacheMetamodelImportClause(String importClause, Set<String> relatedMetas) {
		this.cacheImportsToMetaObjectNamesMap.put(importClause, relatedMetas);
	}

	/**
	 * The simple name is the text after the last dot, or the whole string if there is no dot.
	 * Example: metaObject "m.Foo", listed in the set under "com.x.model.*", gives
	 * "com.x.model.Foo". There is no break, so if several clauses list the meta object, the last
	 * one in HashMap iteration order wins. A null metaObject throws NullPointerException.
	 */
	public String getCacheJavaQualifiedName(String metaObject) {
		String basicMetaObjectname = metaObject.substring(metaObject.lastIndexOf(".") + 1);

		String javaPackageName = null;
		String javaPackageImport;
		String importClauseSuffix = ".*";
		int importClauseSuffixLength = importClauseSuffix.length();

		for (Map.Entry<String, Set<String>> entry : this.cacheImportsToMetaObjectNamesMap.entrySet()) {
			if (entry.getValue().contains(metaObject)) {
				javaPackageImport = entry.getKey();
				javaPackageName = javaPackageImport.substring(0, javaPackageImport.length() - importClauseSuffixLength);
			}
		}

		// When no clause lists the meta object, the result is a "JAVATYPE_NOT_FOUND_"-prefixed
		// marker string instead of null.
		if (javaPackageName == null) {
			return new StringBuilder("JAVATYPE_NOT_FOUND_").append(metaObject).toString();
		} else {
			return new StringBuilder(javaPackageName).append(".").append(basicMetaObjectname).toString();
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, Set<String>> getCacheMetamodelQNames() {
		return this.cacheContainerQNamesToMetaObjectNamesMap;
	}

	public void setCacheMetamodelQName(Map<String, Set<String>> cacheQNameToMetaObjectNamesMap) {
		this.cacheContainerQNamesToMetaObjectNamesMap = cacheQNameToMetaObjectNamesMap;
	}

	public void addCacheMetamodelQName(String qName, Set<String> relatedMetas) {
		this.cacheContainerQNamesToMetaObjectNamesMap.put(qName, relatedMetas);
	}

	/**
	 * A dot after position 0 is taken to mean the name is already qualified, and it is returned
	 * unchanged; a dot only at index 0 does not count. Otherwise the first container whose set
	 * lists the name is used. Example: "Foo" under "pkg.sub" gives "pkg.sub.Foo", and an unlisted
	 * name gives null.
	 */
	public String getCacheMetamodelQName(String metaObject) {
		if (metaObject.indexOf(".") > 0) {
			return metaObject;
		}
		String javaContainerQName = null;
		for (Map.Entry<String, Set<String>> entry : this.cacheContainerQNamesToMetaObjectNamesMap.entrySet()) {
			if (entry.getValue().contains(metaObject)) {
				javaContainerQName = entry.getKey();
				break;
			}
		}

		if (javaContainerQName == null) {
			return null;
		} else {
			return new StringBuilder(javaContainerQName).append(".").append(metaObject).toString();
		}
	}

}
