/*
 * Finds the most specific metaobject type shared by a group of objects or metaobjects. The project
 * and generation-manager entry points map each EObject to the facade of its extended EClass, then
 * fold the list pair by pair. Each pair step intersects the two types plus their supertypes and
 * orders the shared types subtype first. It returns the first type in one inheritance line with
 * every other shared type, or else Ecore's EObject facade.
 */
package com.mia.gen.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;

public class MetaobjectUtil {

	/**
	 * Compare metaobjects of specified objects and return the most concrete
	 * common meta object available.
	 * 
	 * @param project
	 * 
	 * @param objects
	 *            a collection of objects that must be generated.
	 * 
	 * @return the most concrete common {@link MetaObjectFacade} for
	 *         <code>objects</code> else return eObject {@link MetaObjectFacade}
	 *         as MetaObjectFacade of {@link EcorePackage}.
	 */
	public static MetaObjectFacade getCommonMetaObject(Project project, Collection<EObject> objects) {
		List<MetaObjectFacade> metaobjects = new ArrayList<MetaObjectFacade>();
		for (EObject eObject : objects) {
			// Here facades come from the project's scripts container; the GenerationManager
			// overload takes them from the manager's scripts manager.
			metaobjects.add(project.getMMScriptsContainer().getMetaObjectFacade(project.getExtendedEClass(eObject)));
		}
			
		return getCommonMetaobject(metaobjects);
	}

	public static MetaObjectFacade getCommonMetaObject(GenerationManager manager, Collection<EObject> objects) {
		List<MetaObjectFacade> metaobjects = new ArrayList<MetaObjectFacade>();
		for (EObject eObject : objects) {
			metaobjects.add(manager.getMMScriptsManager().getMetaObjectFacade(manager.getProject().getExtendedEClass(eObject)));
		}
			
		return getCommonMetaobject(metaobjects);
	}

	/**
	 * An empty collection gives null and a single facade comes back unchanged. More facades are
	 * folded from left to right.
	 */
	public static MetaObjectFacade getCommonMetaobject(Collection<MetaObjectFacade> metaobjects) {
		if (metaobjects.isEmpty()) {
			return null;
		}
		
		MetaObjectFacade commonMetaobject = null;
		for (MetaObjectFacade metaobject : metaobjects) {
			if (commonMetaobject == null) {
				commonMetaobject = metaobject;
			} else {
				commonMetaobject = getCommonMetaobject(commonMetaobject, metaobject);
			}
		}
		
		return commonMetaobject;
	}

	public static MetaObjectFacade getCommonMetaobject(MetaObjectFacade metaA, MetaObjectFacade metaB) {
		List<MetaObjectFacade> sortedCandidates = getSortedCommonCompatibleTypeCandidates(metaA, metaB);
		
		// Example: A and B both extend C, and C extends D. The shared candidates are C and D,
		// sorted C first, and C is in line with both, so C is returned.
		for (MetaObjectFacade candidate : sortedCandidates) {
			if (isCommonCompatibleType(candidate, sortedCandidates)) {
				return candidate;
			}
		}

		// Reached when no type is shared, or when two shared types are not in one inheritance
		// line.
		return metaA.getMMScriptsManager().getMetaObjectFacade(EcorePackage.eINSTANCE.getEObject());
	}

	private static List<MetaObjectFacade> getSortedCommonCompatibleTypeCandidates(MetaObjectFacade metaA, MetaObjectFacade metaB) {
		List<MetaObjectFacade> result = getCompatibleTypesOf(metaA);
		List<MetaObjectFacade> compatibleTypesOfB = getCompatibleTypesOf(metaB);
		// Keeps only the types found in both lists, compared with equals.
		result.retainAll(compatibleTypesOfB);
		
		Collections.sort(result, new MetaObjectTypeHierarchyComparator());
		
		return result;
	}

	private static List<MetaObjectFacade> getCompatibleTypesOf(MetaObjectFacade metaobject) {
		List<MetaObjectFacade> compatibles = new ArrayList<MetaObjectFacade>(metaobject.getAllSuperTypes());
		compatibles.add(metaobject);
		return compatibles;
	}

	private static boolean isCommonCompatibleType(MetaObjectFacade candidate, List<MetaObjectFacade> candidates) {
		for (MetaObjectFacade otherCandidate : candidates) {
			if (!isLooslyCompatibleWith(candidate, otherCandidate)) {
				return false;
			}
		}

		return true;
	}

	private static boolean isLooslyCompatibleWith(MetaObjectFacade metaA, MetaObjectFacade metaB) {
		if (metaA.equals(metaB)) {
			return true;
		}

		if (metaA.getAllSuperTypes().contains(metaB)) {
			return true;
		}

		if  (metaB.getAllSuperTypes().contains(metaA)) {
			return true;
		}

		return false;
	}

	private static class MetaObjectTypeHierarchyComparator implements Comparator<MetaObjectFacade> {
		public int compare(MetaObjectFacade metaA, MetaObjectFacade metaB) {
			if (metaA.getAllSuperTypes().contains(metaB)) {
				// A subtype sorts before its supertype, so the most concrete candidates come
				// first. Unrelated types compare as equal.
				return -1;
			} else if (metaB.getAllSuperTypes().contains(metaA)) {
				return 1;
			} else {
				// both are not in the same inheritance line...
				return 0;
			}
		}
	}	
}
