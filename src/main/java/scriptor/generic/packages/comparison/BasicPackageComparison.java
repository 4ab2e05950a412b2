/*
 * Holds the result of comparing two packages: a list of added actions, a list of removed actions,
 * and the comparisons of changed actions. The comparisons sit in a two-level map, keyed first by
 * the new action's meta object name and then by its extended signature. getComparisonStatus gives
 * one action's Status by checking these collections in a fixed order, and for a property it falls
 * back to the comparison of the action that owns it. All collections are created on first use.
 */
package scriptor.generic.packages.comparison;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;

public class BasicPackageComparison {
	
	/**
	 * Status has exactly three shared instances and a package-private constructor, so the is...
	 * methods can compare with ==.
	 */
	public static final class Status {
		public static final Status ADDED =			new Status("Added");
		public static final Status REMOVED =		new Status("Removed");
		public static final Status MODIFIED =		new Status("Modified");
		private String name;
		Status(String aName) {
			name = aName;
		}
		public boolean isAdded() {
			if	(this==ADDED)	return true;
			return false;
		}
		public boolean isRemoved() {
			if	(this==REMOVED)	return true;
			return false;
		}
		public boolean isModified() {
			if	(this==MODIFIED)	return true;
			return false;
		}
		public String toString() {
			return name;
		}
	}
		
	private BasicPackage newBasicPackage;
	private BasicPackage oldBasicPackage;

	private List addedBasicActions;
	private List removedBasicActions;
	private Map basicActionComparisons;

	
public BasicPackageComparison(BasicPackage oldBasicPackage, BasicPackage newBasicPackage) {
	this.newBasicPackage = newBasicPackage;
	this.oldBasicPackage = oldBasicPackage;
}
public boolean hasDiff() {
	return 
	((!getAddedBasicActions().isEmpty())||(!getRemovedBasicActions().isEmpty())||(!getBasicActionComparisons().isEmpty()));	
}
public void addedBasicActionsAdd(BasicAction aBasicAction) {
	// The contains check keeps duplicates, judged by equals, out of the list.
	if (!getAddedBasicActions().contains(aBasicAction))
		getAddedBasicActions().add(aBasicAction);
}
public void addedBasicActionsRemove(BasicAction aBasicAction) {
	if (getAddedBasicActions().contains(aBasicAction))
		getAddedBasicActions().remove(aBasicAction);
}
private Map getBasicActionComparisonsMap() {
	if (basicActionComparisons == null)
		basicActionComparisons = new HashMap();
	return basicActionComparisons;
}
private Map getBasicActionComparisons(String metaObjectName) {
	Map comparisons = (Map) getBasicActionComparisonsMap().get(metaObjectName);
	// A lookup for an unknown meta object stores a new empty map, so even a read adds an entry to
	// the outer map.
	if (comparisons == null) {
		comparisons = new HashMap();
		getBasicActionComparisonsMap().put(metaObjectName, comparisons);
	}
	return comparisons;
}
public void basicActionComparisonsAdd(BasicActionComparison comparison) {
	// Comparisons are filed under the new action's keys, so a later lookup must use an action with
	// the same meta object and extended signature as the new one.
	Map comparisons = getBasicActionComparisons(comparison.getNewBasicAction().getMetaObject());
	comparisons.put(comparison.getNewBasicAction().getExtendedSignature(), comparison);	
}
public void basicActionComparisonsRemove(BasicActionComparison comparison) {
	Map comparisons = getBasicActionComparisons(comparison.getNewBasicAction().getMetaObject());
	comparisons.remove(comparison.getNewBasicAction().getExtendedSignature());
}
public List getAddedBasicActions() {
	if (addedBasicActions == null)
		addedBasicActions = new Vector();
	return addedBasicActions;
}
public BasicActionComparison getBasicActionComparison(String metaObjectName, BasicAction.ExtendedSignature extendedSignature) {
	Map comparisons = getBasicActionComparisons(metaObjectName);
	return (BasicActionComparison ) comparisons.get(extendedSignature);
}
public BasicActionComparison getBasicActionComparison(BasicAction action) {
	Map comparisons = getBasicActionComparisons(action.getMetaObject());
	return (BasicActionComparison ) comparisons.get(action.getExtendedSignature());
}
public List getBasicActionComparisons() {
	List comparisons = new ArrayList();
	// Flattens the inner maps into one new list. Changes to the list do not reach the stored maps.
	Iterator i = getBasicActionComparisonsMap().values().iterator();
	while (i.hasNext()) {
		Map comparisonsMap = (Map) i.next();
		comparisons.addAll(comparisonsMap.values());
	}
	return comparisons;
	
}
/**
 * Checks run in this order: added, removed, own comparison, then property fallback. An action
 * whose comparison has only property changes does not get MODIFIED from its own comparison. Unless
 * that action is itself a property, the result is then null.
 */
public Status getComparisonStatus(BasicAction basicAction) {
	if (getAddedBasicActions().contains(basicAction))
		return Status.ADDED;
	if (getRemovedBasicActions().contains(basicAction))
		return Status.REMOVED;
	if (getBasicActionComparison(basicAction) != null) {
		BasicActionComparison basicActionComparison = getBasicActionComparison(basicAction);
		if (basicActionComparison.hasAttributeModification())	return Status.MODIFIED;
	}
	// Search for properties
	if (basicAction.isBasicProperty()) {
		BasicAction owner = basicAction.getOwner();
		BasicActionComparison ownerComparison = getBasicActionComparison(owner);
		// A property whose owner has no comparison gets no status, because nothing about it was
		// recorded.
		if (ownerComparison == null)
			return null;
		// The owner's comparison keys nested comparisons by property name, so that name is derived
		// from the action's name before the lookup.
		String propertyName = MOFActionUtils.getPropertyName(basicAction.getName());
		if (ownerComparison.getAddedBasicProperties().contains(basicAction))
			return Status.ADDED;
		if (ownerComparison.getRemovedBasicProperties().contains(basicAction))
			return Status.REMOVED;

		if (ownerComparison.getBasicPropertyComparisonsMap().containsKey(propertyName)) {

			return Status.MODIFIED;
		}
			
	}
	return null;
}
public BasicPackage getNewBasicPackage() {
	return newBasicPackage;
}
public BasicPackage getOldBasicPackage() {
	return oldBasicPackage;
}
public List getRemovedBasicActions() {
	if (removedBasicActions == null)
		removedBasicActions = new ArrayList();	
	return removedBasicActions;
}
public void removedBasicActionsAdd(BasicAction aBasicAction) {
	if (!getRemovedBasicActions().contains(aBasicAction))
		getRemovedBasicActions().add(aBasicAction);
}
public void removedBasicActionsRemove(BasicAction aBasicAction) {
	// Removing an absent action just leaves the list unchanged, so no contains check is needed.
	getRemovedBasicActions().remove(aBasicAction);
}
}
