/*
 * Compares two versions of a BasicPackage and returns a BasicPackageComparison, or null when
 * nothing differs. compare walks the old package's top-level actions and matches each one in the
 * new package by meta object and extended signature. Matched pairs go through compareBasicActions,
 * and unmatched old actions are recorded as removed. A second pass records new actions that have
 * no old counterpart as added. compareBasicActions handles properties by name in the same two-pass
 * way and recurses on properties present in both versions.
 */
package scriptor.generic.packages.comparison;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;

public class BasicPackageComparator {
	private BasicPackageComparison basicPackageComparison;
	
	
	public BasicActionComparison compareBasicActions(BasicAction oldBasicAction, BasicAction newBasicAction) {
				
		BasicAction newBasicProperty =		null;
		BasicAction oldBasicProperty =		null;

		BasicActionComparison basicActionComparison = new BasicActionComparison();
		basicActionComparison.setOldBasicAction(oldBasicAction);
		basicActionComparison.setNewBasicAction(newBasicAction);

		String oldBasicPropertyName = null;

		// Each item these iterators return is cast to String and used as a property name.
		Iterator oldBasicProperties = oldBasicAction.getBasicProperties().iterator(); 
		Iterator newBasicProperties = newBasicAction.getBasicProperties().iterator();

		Set oldBasicPropertyNames = oldBasicAction.getBasicPropertiesMap().keySet();
		Set newBasicPropertyNames = newBasicAction.getBasicPropertiesMap().keySet();		

		// A property name found in both actions is compared recursively. A name missing from the
		// new action is recorded as removed.
		while (oldBasicProperties.hasNext()) {
			oldBasicPropertyName = (String) oldBasicProperties.next();
			
			oldBasicProperty =  oldBasicAction.getBasicProperty(oldBasicPropertyName);
			if (newBasicPropertyNames.contains(oldBasicPropertyName)) {
				newBasicProperty = newBasicAction.getBasicProperty(oldBasicPropertyName);
				BasicActionComparison basicPropertyActionComparison = compareBasicActions(oldBasicProperty, newBasicProperty);
				// The recursive call returns null when the property is unchanged, so only changed
				// properties are stored.
				if (basicPropertyActionComparison != null) {
					basicActionComparison.setBasicPropertyComparison(oldBasicPropertyName, basicPropertyActionComparison);				
				}
			}
			else
				basicActionComparison.setRemovedBasicProperty(oldBasicPropertyName, oldBasicProperty);
		}
	
		// Names present in both actions were already handled in the first loop, so this pass only
		// records properties that are new.
		while (newBasicProperties.hasNext()) {
			String newBasicPropertyName = (String) newBasicProperties.next();				
			newBasicProperty = newBasicAction.getBasicProperty(newBasicPropertyName);
			if (!oldBasicPropertyNames.contains(newBasicPropertyName))
					basicActionComparison.setAddedBasicProperty(newBasicPropertyName, newBasicProperty);
		}
		
		// The comparison is dropped when there is neither an attribute change nor a property
		// change. For example, two actions with equal attributes and identical properties give
		// null, while a single added property keeps the comparison.
		if (!(basicActionComparison.hasAttributeModification() ||
			  basicActionComparison.hasPropertyModification()))
			basicActionComparison = null;
		
		return basicActionComparison;
	}
	
	public BasicPackageComparison compare(BasicPackage oldBasicPackage, BasicPackage newBasicPackage) {
		
		BasicPackageComparison basicPackageComparison = new BasicPackageComparison(oldBasicPackage, newBasicPackage);
		setBasicPackageComparison(basicPackageComparison);
		
		BasicAction newBasicAction = 		null;
		BasicAction oldBasicAction = 		null;

		BasicActionComparison basicActionComparison = 		null;

		Iterator oldBasicActions = oldBasicPackage.getBasicActions().iterator(); 
		Iterator newBasicActions = newBasicPackage.getBasicActions().iterator(); 

		String oldMetaObject = null;		
		String newMetaObject = null;

		while (oldBasicActions.hasNext()) {
			oldBasicAction =  (BasicAction) oldBasicActions.next();
			// Properties are skipped at this level because compareBasicActions already compares
			// them through the action that owns them.
			if (!oldBasicAction.isBasicProperty()) {
				oldMetaObject = oldBasicAction.getMetaObject();
				// Matching takes two steps: first the meta object selects a map, then the extended
				// signature selects the action inside it.
				Map newBasicActionsForMetaObject = newBasicPackage.getBasicActionsForMetaObjectByExtendedSignature(oldMetaObject);
				if (newBasicActionsForMetaObject.containsKey(oldBasicAction.getExtendedSignature())) {
					newBasicAction = (BasicAction) newBasicActionsForMetaObject.get(oldBasicAction.getExtendedSignature());				
					basicActionComparison = compareBasicActions(oldBasicAction, newBasicAction);
					if (basicActionComparison != null) {
						basicPackageComparison.basicActionComparisonsAdd(basicActionComparison);				
					}
				}
				else
					basicPackageComparison.removedBasicActionsAdd(oldBasicAction);
			}
		}

		// Actions that have a match were already compared in the first loop, so this pass only
		// looks for actions with no old counterpart.
		while (newBasicActions.hasNext()) {
			newBasicAction = (BasicAction) newBasicActions.next();				
			if (!newBasicAction.isBasicProperty()) {
				newMetaObject = newBasicAction.getMetaObject();
				Map oldBasicActionsForMetaObject = oldBasicPackage.getBasicActionsForMetaObjectByExtendedSignature(newMetaObject);
				if (!oldBasicActionsForMetaObject.containsKey(newBasicAction.getExtendedSignature()))
					basicPackageComparison.addedBasicActionsAdd(newBasicAction);
			}
		}

		// A comparison with no added actions, no removed actions and no changed actions yields
		// null.
		if (basicPackageComparison.hasDiff())	
			return basicPackageComparison;
		return null;
	}
	private BasicPackageComparison getBasicPackageComparison() {
		return basicPackageComparison;
	}
	private void setBasicPackageComparison(BasicPackageComparison aBasicPackageComparison) {
		basicPackageComparison = aBasicPackageComparison;
	}
}
