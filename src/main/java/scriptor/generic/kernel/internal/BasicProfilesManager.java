/*
 * Records, for each pair of meta name and element name, the profile that supplied it and its
 * parent element name, so a Profile can later be refilled by buildProfile. addElement files a pair
 * already known as a duplicate of the profile adding it, and adding never overwrites a stored
 * entry. Elements whose meta has no created facade are stored under EObject as "meta-element", and
 * parent links that would close a cycle are cut. Per-profile flags mark stored data that differs
 * from what was added; buildProfile combines them with the duplicate lists to mark profiles
 * modified, and getConflictsMessage reports duplicates and cut cycles. clearProfile, renameProfile
 * and removeProfile keep every profile-keyed map in step.
 */
package scriptor.generic.kernel.internal;

import com.mia.resource.NoSuchMetaObjectException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;

/**
 * Keeps track of the profile and parent of each meta/element pair, and
 * records duplicate elements and circular dependencies per profile.
 */
public final class BasicProfilesManager {

	public BasicProfilesManager(Project project) {
		this.project = project;
	}

	/**
	 * @category meta - element
	 */
	public static class MetaAndElement {
		public String metaName;

		public String elementName;

		public MetaAndElement(final String metaName, final String elementName) {
			this.metaName = metaName;
			this.elementName = elementName;
		}

		public boolean equals(final Object obj) {
			boolean result;
			if (!(obj instanceof MetaAndElement))
				result = false;
			else {
				final MetaAndElement mae = (MetaAndElement) obj;
				result = metaName.equals(mae.metaName)
						&& elementName.equals(mae.elementName);
			}
			return result;
		}

		public int hashCode() {
			return new StringBuilder(String.valueOf(metaName)).append(":")
					.append(elementName).toString().hashCode();
		}

		public String toString() {
			return new StringBuilder(String.valueOf(metaName)).append(":")
					.append(elementName).toString();
		}
	}

	private final Project project;

	/**
	 * Pair to the name of the first profile that recorded it.
	 */
	private final Map<MetaAndElement, String> mapElementProfile = new HashMap<MetaAndElement, String>();
	/**
	 * Pair to its parent element name within the same meta, or null for no parent.
	 */
	private final Map<MetaAndElement, String> mapElementParent = new HashMap<MetaAndElement, String>();
	/**
	 * Profile to the pairs it tried to add that were already recorded, in the order they were met.
	 */
	private final Map<String, List<MetaAndElement>> mapProfileDuplicates = new HashMap<String, List<MetaAndElement>>();
	/**
	 * Profile to the pairs whose parent link was cut because it closed a cycle.
	 */
	private final Map<String, List<MetaAndElement>> mapProfileCircularDependency = new HashMap<String, List<MetaAndElement>>();
	/**
	 * Profile to whether stored data differs from what was added (migration, cut cycle, explicit
	 * flag); set to false on the profile's first add.
	 */
	private final Map<String, Boolean> mapProfileIsModified = new HashMap<String, Boolean>();

	public void printStat() {
		System.out.println(new StringBuilder(
				String.valueOf(mapElementProfile.size())).append(" ").append(
				mapElementParent.size()).append(" ").append(
				mapProfileDuplicates.size()).append(" ").append(
				mapProfileCircularDependency.size()).append(" ").append(
				mapProfileIsModified.size()).toString());
	}

	public void clear() {
		mapElementProfile.clear();
		mapElementParent.clear();
		mapProfileDuplicates.clear();
		mapProfileIsModified.clear();
		mapProfileCircularDependency.clear();
	}

	public void close() {
		clear();
	}

	public void clearProfile(final String profileName) {
		// Works on a copy of the keys so entries can be removed from the map inside the loop.
		List<MetaAndElement> elements = new ArrayList<MetaAndElement>(
				mapElementProfile.keySet());
		for (MetaAndElement element : elements) {
			if (mapElementProfile.get(element).equals(profileName)) {
				mapElementProfile.remove(element);
				mapElementParent.remove(element);
			}
		}
		mapProfileDuplicates.remove(profileName);
		mapProfileIsModified.remove(profileName);
		mapProfileCircularDependency.remove(profileName);
	}

	/**
	 * Arguments are new name first, then old. The flag entry is moved unconditionally, so renaming
	 * an unknown profile maps the new name to null; buildProfile treats null as not modified.
	 */
	public void renameProfile(final String newProfileName,
			final String oldProfileName) {
		List<MetaAndElement> elements = new ArrayList<MetaAndElement>(
				mapElementProfile.keySet());
		for (MetaAndElement element : elements) {
			if (Objects.equals(oldProfileName, mapElementProfile.get(element))) {
				mapElementProfile.put(element, newProfileName);
			}
		}
		if (mapProfileDuplicates.get(oldProfileName) != null) {
			List<MetaAndElement> duplicates = new ArrayList<MetaAndElement>(
					mapProfileDuplicates.get(oldProfileName));
			mapProfileDuplicates.remove(oldProfileName);
			mapProfileDuplicates.put(newProfileName, duplicates);
		}
		if (mapProfileCircularDependency.get(oldProfileName) != null) {
			mapProfileCircularDependency.put(newProfileName,
					mapProfileCircularDependency.get(oldProfileName));
			mapProfileCircularDependency.remove(oldProfileName);
		}
		Boolean isModified = mapProfileIsModified.get(oldProfileName);
		mapProfileIsModified.remove(oldProfileName);
		mapProfileIsModified.put(newProfileName, isModified);
	}

	// Manage element references

	/**
	 * @category adding methods
	 */

	public void addElement(String element, final String profile,
			String meta, final String originalParent) {
		// Example: meta "Foo" without a created facade and element "bar" give the migrated key
		// EObject / "Foo-bar"; if that is already stored, the add is only recorded as a duplicate
		// and nothing else changes.
		final MetaAndElement mae = new MetaAndElement(meta, element);
		final MetaAndElement migratedMae = new MetaAndElement("EObject",
				new StringBuilder(String.valueOf(meta)).append("-")
						.append(element).toString());
		// An exact duplicate still falls through to addElementWithoutDuplicateCheck, which keeps
		// the existing entry but may still create the profile's flag entry.
		if (mapElementProfile.containsKey(mae))
			addDuplicate(profile, mae);
		else if (!"EObject".equals(meta)
				&& !project.getMMScriptsContainer().isMetaObjectFacadeCreated(meta)
				&& mapElementProfile.containsKey(migratedMae)) {
			addDuplicate(profile, migratedMae);
			return;
		}
		addElementWithoutDuplicateCheck(element, profile, meta, originalParent);
	}
	
	private void addDuplicate(String profile, MetaAndElement mae){
		if (!mapProfileDuplicates.containsKey(profile))
			mapProfileDuplicates.put(profile, new ArrayList<MetaAndElement>());
		mapProfileDuplicates.get(profile).add(mae);		
	}

	/**
	 * Always returns true.
	 */
	public boolean addElementWithoutDuplicateCheck(String elementName,
			final String profile, final String metaName,
			final String originalParent) {
		String element = elementName;
		String meta = metaName;
		boolean isMigrated = false;
		final MetamodelScriptsManager msm = project.getMMScriptsContainer();
		// Elements of an unknown meta are migrated to EObject as "meta-element"
		if (!"EObject".equals(meta) && !msm.isMetaObjectFacadeCreated(meta)
				&& !mapElementProfile.containsKey(new MetaAndElement("EObject",
						new StringBuilder(String.valueOf(meta)).append("-")
								.append(element).toString()))) {
			// Example: meta "Foo" (no facade), element "bar", parent "baz" is stored as EObject /
			// "Foo-bar" with parent "Foo-baz", built from the original metaName; the profile is
			// flagged modified.
			isMigrated = true;
			System.out.println(new StringBuilder(String.valueOf(meta)).append(
					":").append(element).append(" converted to EObject:")
					.append(meta).append("-").append(element).toString());
			element = new StringBuilder(String.valueOf(meta)).append("-")
					.append(element).toString();
			meta = "EObject";
			mapProfileIsModified.put(profile, true);
		}
		final MetaAndElement mae = new MetaAndElement(meta, element);
		// The first add for a profile creates its flag as false, so later reads find an entry.
		if (!mapProfileIsModified.containsKey(profile))
			mapProfileIsModified.put(profile, false);
		if (!mapElementProfile.containsKey(mae)) {
			mapElementProfile.put(mae, profile);
			String parent = originalParent;
			// An empty parent name is stored as null, meaning no parent.
			if (parent != null && parent.length() == 0)
				parent = null;
			if (isMigrated && parent != null)
				parent = new StringBuilder(String.valueOf(metaName)).append("-")
						.append(parent).toString();
			// The cycle check uses the stored meta, which is EObject after migration, and the
			// rewritten parent; on a cycle the pair is kept but loses its parent.
			if (isCircularDependency(mae.metaName, parent, element)) {
				addCircularDependency(profile, mae);
				parent = null;
				mapProfileIsModified.put(profile, true);
			}
			mapElementParent.put(mae, parent);
		}
		return true;
	}
	
	private void addCircularDependency(String profile, MetaAndElement mae){
		if (!mapProfileCircularDependency.containsKey(profile))
			mapProfileCircularDependency.put(profile, new ArrayList<MetaAndElement>());
		mapProfileCircularDependency.get(profile).add(mae);
	}

	public void removeElement(final MetaAndElement mae) {
		mapElementProfile.remove(mae);
		mapElementParent.remove(mae);
	}

	public void removeElement(final String meta, final String element) {
		final MetaAndElement mae = new MetaAndElement(meta, element);
		removeElement(mae);
	}

	public String getProfile(final String meta, final String element) {
		return mapElementProfile.get(new MetaAndElement(meta, element));
	}

	public String getParent(final String meta, final String element) {
		return mapElementParent.get(new MetaAndElement(meta, element));
	}

	/**
	 * Walks the parent chain within one meta from parent, stopping at null, an empty name or a
	 * repeated name, and returns true only when it stopped on a repeat. Example: with A→B and B→C
	 * stored, adding C with parent A visits A, B, then C, which is already in the set, so it
	 * returns true.
	 */
	public boolean isCircularDependency(String meta, String parent,
			final String element) {
		final String metaName = meta;
		String parentName = parent;
		final Set<String> parents = new HashSet<String>();
		parents.add(element);
		for (; parentName != null && parentName != ""
				&& !parents.contains(parentName); parentName = mapElementParent
				.get(new MetaAndElement(metaName, parentName)))
			parents.add(parentName);
		return parents.contains(parentName);
	}

	/**
	 * @category misc methods
	 */
	public boolean hasElement(final String meta, final String element) {
		final MetaAndElement metaAndElement = new MetaAndElement(meta, element);
		return hasElement(metaAndElement);
	}

	/**
	 * An unparseable name gives a null key, which is never stored, so the answer is false.
	 */
	public boolean hasElement(final String qualifiedName) {
		return hasElement(getMetaAndElementForQualifiedName(qualifiedName));
	}

	/**
	 * True only when the pair maps to a non-null profile name.
	 */
	public boolean hasElement(final MetaAndElement metaAndElement) {
		if (mapElementProfile.containsKey(metaAndElement)
				&& mapElementProfile.get(metaAndElement) != null)
			return true;
		else
			return false;
	}

	/**
	 * An orphan has a non-empty parent name for which no pair with the same meta is recorded.
	 */
	public List<MetaAndElement> getOrphanMetaObjects() {
		List<MetaAndElement> unknownMetaObjects = new ArrayList<MetaAndElement>();
		MetaAndElement parent;
		for (MetaAndElement elem : mapElementProfile.keySet()) {
			String parentName = mapElementParent.get(elem);
			if (parentName != null && parentName != "") {
				parent = new MetaAndElement(elem.metaName, parentName);
				if (!mapElementProfile.containsKey(parent)) {
					unknownMetaObjects.add(elem);
				}
			}
		}
		return unknownMetaObjects;
	}

	/**
	 * If the orphan's meta resolves to a facade, the parent link is removed (set to null);
	 * otherwise the orphan is re-parented to EObject.
	 */
	public void correctOrphanMetaObjects() {
		List<MetaAndElement> orphanMetaObjects = getOrphanMetaObjects();
		final MetamodelScriptsManager msm = project.getMMScriptsContainer();
		for (MetaAndElement orphan : orphanMetaObjects) {
			try {
				msm.getMetaObjectFacade(orphan.metaName);
				mapElementParent.put(orphan, null);
			} catch (NoSuchMetaObjectException e) {
				// Unknown meta object: attach the orphan to EObject
				mapElementParent.put(orphan, "EObject");
			}
		}
	}

	/**
	 * The adapter's deferred reaffect mode is on for the whole refill and reset in finally, even
	 * if adding fails. Keys are copied before the loop.
	 */
	public void buildProfile(final Profile profile) {
		try {
			project.getMMScriptsContainer().getProfileAdapter()
					.setDifferMetaObjectsReaffect(true);
			final Set<MetaAndElement> elementProfileKeys = new HashSet<MetaAndElement>(
					mapElementProfile.keySet());
			for (MetaAndElement element : elementProfileKeys) {
				if (mapElementProfile.get(element).equals(profile.getName())) {
					// Saving and restoring the flag stops each add from marking the profile
					// modified by itself; only the stored flag or a recorded duplicate does so
					// afterwards.
					final boolean oldModifiedState = profile.isModified();
					final String parent = mapElementParent.get(element);
					profile.add(element.metaName, element.elementName, parent);
					profile.setModified(oldModifiedState);
				}
			}
			if (mapProfileIsModified.get(profile.getName()) != null
					&& mapProfileIsModified.get(profile.getName())
					|| mapProfileDuplicates.get(profile.getName()) != null
					&& mapProfileDuplicates.get(profile.getName()).size() > 0)
				profile.setModified(true);
		} finally {
			project.getMMScriptsContainer().getProfileAdapter()
					.setDifferMetaObjectsReaffect(false);
		}
	}

	/**
	 * Empties the profile, removes it from its project, then drops every record kept under its
	 * name.
	 */
	public void removeProfile(final Profile profile) {
		profile.clear();
		profile.getProject().removeUnit(profile);
		clearProfile(profile.getName());
	}

	public void setProfileModified(final String profileName) {
		mapProfileIsModified.put(profileName, true);
	}

	/**
	 * The meta name is the text between the first code-46 character and the first code-58
	 * character, and the element name is the text after the last code-58 character; null unless
	 * the code-46 character sits past index 0 and the first code-58 character comes after it.
	 */
	public static MetaAndElement getMetaAndElementForQualifiedName(
			String qualifiedName) {
		final int idxDot = qualifiedName.indexOf(46);
		final int idxSep = qualifiedName.indexOf(58);
		if (idxDot > 0 && idxSep > idxDot) {
			final String metaName = qualifiedName.substring(idxDot + 1, idxSep);
			final int idxLastSep = qualifiedName.lastIndexOf(58);
			final String elementName = qualifiedName.substring(idxLastSep + 1);
			return new MetaAndElement(metaName, elementName);
		} else {
			return null;
		}
	}

	/**
	 * Drops everything from the first code-58 character on, then keeps only the text after the
	 * last code-46 character; either cut happens only when its character sits past index 0.
	 */
	public static String getRootMetaName(String qualifiedName) {
		final int idxSep = qualifiedName.indexOf(58);
		if (idxSep > 0)
			qualifiedName = qualifiedName.substring(0, idxSep);
		final int idxDot = qualifiedName.lastIndexOf(46);
		String rootMetaName = qualifiedName;
		if (idxDot > 0)
			rootMetaName = rootMetaName.substring(idxDot + 1);
		return rootMetaName;
	}

	public class MultiProfileException extends Exception {
	}

	/**
	 * Returns the internal map itself, so changes by the caller affect this manager.
	 */
	public Map<String, List<MetaAndElement>> getMapProfileDuplicates() {
		return mapProfileDuplicates;
	}

	/**
	 * Covers every profile having duplicates, cut cycles or both: a header per profile, then one
	 * line per duplicate and one per cut link. Profile order follows HashSet iteration and is
	 * unspecified; with no conflicts the result is empty.
	 */
	public String getConflictsMessage() {
		String conflicts = "";
		Set<String> profiles = new HashSet<String>(mapProfileDuplicates.keySet());
		profiles.addAll(mapProfileCircularDependency.keySet());
		if (profiles.size() > 0) {
			for (String profile : profiles) {
				conflicts += new StringBuilder("In Profile ").append(profile)
						.append(":\n").toString();
				List<MetaAndElement> duplicates = mapProfileDuplicates.get(profile);
				if (duplicates != null){
					for (MetaAndElement element : duplicates) {
						conflicts += new StringBuilder(
								"   Duplicate element : Element ").append(element)
								.append(" removed\n").toString();
					}
				}
				List<MetaAndElement> dependencies = mapProfileCircularDependency.get(profile);
				if (dependencies != null){
					for (MetaAndElement element : dependencies) {
						conflicts += new StringBuilder(
								"   Circular dependency : Element ").append(
								element).append(
								" disconnected from its parent\n").toString();
					}
				}
			}
			return conflicts;
		} else {
			return conflicts;
		}
	}
}
