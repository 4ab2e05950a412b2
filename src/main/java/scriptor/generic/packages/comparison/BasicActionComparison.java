/*
 * Records how one BasicAction differs between an old and a new version. It holds the pair of
 * actions and three maps keyed by property name: properties only in the old action, properties
 * only in the new one, and nested comparisons for properties in both that changed. Each nested
 * comparison's owner points back to this one. The has...Modification predicates read the two
 * actions directly, so both actions must be set before any predicate is called. The maps are
 * created on first access, and the list getters return new Vector copies of the map values.
 */
package scriptor.generic.packages.comparison;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

public class BasicActionComparison {
    /**
     * Non-null only while this comparison is stored as a property comparison inside another one:
     * setBasicPropertyComparison sets it and basicPropertyComparisonRemove clears it.
     */
    private BasicActionComparison owner;
    private BasicPackageComparison basicPackageComparison;

    private BasicAction oldBasicAction;
    private BasicAction newBasicAction;
    
    /**
     * The three maps stay null until their getter first runs; always read them through the
     * getters.
     */
    private Map removedBasicProperties;
    private Map addedBasicProperties;
    private Map basicPropertyComparisons;

public boolean hasTypeModification() {
	boolean typeModification = false;

	typeModification = 
		!(getNewBasicAction().getClass()).
		equals(getOldBasicAction().getClass());
	
	// Only the new action is tested, but at this point both have the same class, so the old one is
	// a BasicScript as well.
	if ((!typeModification)&&(getNewBasicAction() instanceof BasicScript)) {
		// Scripts of the same class still differ in type when only one has a filename.
		boolean newScriptHasFilename = 
			getNewBasicAction().hasPropertyNamed(ScriptProperty.FILENAME.getValue());
		boolean oldScriptHasFilename = 
			getOldBasicAction().hasPropertyNamed(ScriptProperty.FILENAME.getValue());
		// The result is true only when exactly one script has the property: new with a filename
		// and old without gives true, and both with a filename gives false.
		typeModification = newScriptHasFilename^oldScriptHasFilename;
	}

	return typeModification;
}
public void addedBasicPropertyRemove(String propertyName) {
	BasicAction property = getAddedBasicProperty(propertyName);
	if (property != null)
		getAddedBasicPropertiesMap().remove(propertyName);
}
public void basicPropertyComparisonRemove(String propertyName) {
	BasicActionComparison propertyComparison = getBasicPropertyComparison(propertyName);
	if (propertyComparison != null) {
		getBasicPropertyComparisonsMap().remove(propertyName);
		// Clearing the owner makes the detached comparison stop reporting isPropertyComparison.
		propertyComparison.setOwner(null);
	}
}
/**
 * The list is a new copy on each call, so changing it does not affect the stored map.
 */
public List getAddedBasicProperties() {
	return new Vector(
		getAddedBasicPropertiesMap().values());
}
public Map getAddedBasicPropertiesMap() {
	if(addedBasicProperties==null){
		addedBasicProperties = new HashMap(0);
	}
	return addedBasicProperties;
}
public BasicAction getAddedBasicProperty(String propertyName) {
	return (BasicAction) getAddedBasicPropertiesMap().get(propertyName);
}
public BasicPackageComparison getBasicPackageComparison() {
	return basicPackageComparison;
}
public BasicActionComparison getBasicPropertyComparison(String propertyName) {
	return (BasicActionComparison) getBasicPropertyComparisonsMap().get(propertyName);
}
public List getBasicPropertyComparisons() {
	return new Vector(
		getBasicPropertyComparisonsMap().values());
}
public Map getBasicPropertyComparisonsMap() {
	if (basicPropertyComparisons == null)
		basicPropertyComparisons = new HashMap(0);
	return basicPropertyComparisons;
}
public BasicAction getNewBasicAction() {
	return newBasicAction;
}
public BasicAction getOldBasicAction() {
	return oldBasicAction;
}
public BasicActionComparison getOwner() {
	return owner;
}
public List getRemovedBasicProperties() {
	return new Vector(
		getRemovedBasicPropertiesMap().values());
}
public Map getRemovedBasicPropertiesMap() {
	if(removedBasicProperties==null){
		removedBasicProperties = new HashMap(0);
	}
	return removedBasicProperties;
}

public BasicAction getRemovedBasicProperty(String propertyName) {
	return (BasicAction) getRemovedBasicPropertiesMap().get(propertyName);
}
/**
 * The checks stop at the first change found. Added, removed or changed properties are not included
 * here; hasPropertyModification covers them.
 */
public boolean hasAttributeModification() {
	
	
	if (hasTypeModification()||
		hasParametersModification()||
		hasReturnTypeModification()||
		hasCategoryModification()||
		hasReturnMetaModification()||
		hasTextModification()||
		hasUseSingleEvaluationModification()||
		hasDocumentationModification()||
		hasCharsetModification())	return true; 
		
	return false;
}
public boolean hasCategoryModification() {
	String oldCategory = getOldBasicAction().getCategory();
	String newCategory = getNewBasicAction().getCategory();
	
	// The old category must be non-null. A null new category counts as a change.
	return !(oldCategory.equals(newCategory));
}
public boolean hasDocumentationModification() {
	String oldDocumentation = getOldBasicAction().getDocumentation();
	String newDocumentation = getNewBasicAction().getDocumentation();
	return !(oldDocumentation.equals(newDocumentation));
}
public boolean hasPropertyModification() {
	if	((getAddedBasicProperties().size()>0)||
			(getRemovedBasicProperties().size()>0)||
			(getBasicPropertyComparisons().size()>0))	return true;
	return false;
}
public boolean hasReturnMetaModification() {
	// Only the old action's type is checked, so the new action must also be a BasicService
	// whenever the old one is.
	if (getOldBasicAction() instanceof BasicService) {
		String oldReturnMeta = ( (BasicService) getOldBasicAction() ).getReturnMeta();
		String newReturnMeta = ( (BasicService) getNewBasicAction() ).getReturnMeta();
		return !(oldReturnMeta.equals(newReturnMeta));
	}
	return false;
}
public boolean hasCharsetModification() {
	if (getOldBasicAction() instanceof BasicFileTemplate) {
		String oldCharset = ( (BasicFileTemplate) getOldBasicAction() ).getFileEncoding();
		String newCharset = ( (BasicFileTemplate) getNewBasicAction() ).getFileEncoding();
		// Possible null pointers
		if (((oldCharset!=null)&&(newCharset!=null)&&(!oldCharset.equals(newCharset)))||
			((oldCharset!=null)&&(newCharset==null))||
			((oldCharset==null)&&(newCharset!=null)))
			return true;
	}
	return false;
}
public boolean hasTextModification() {
	String oldText = getOldBasicAction().getText();
	String newText = getNewBasicAction().getText();
	return !(oldText.equals(newText));
}
public boolean hasReturnTypeModification() {
	return !(
		getOldBasicAction().getReturnType()
		.equals(getNewBasicAction().getReturnType()));
}
public boolean hasParametersModification() {
	// Arrays.equals compares element by element in order, so the same parameters in a different
	// order count as a change, and two null arrays count as equal.
	return !(
		Arrays.equals(
			getOldBasicAction().getParameters(),
			getNewBasicAction().getParameters()));
}
public boolean hasUseSingleEvaluationModification() {
	boolean oldUseSingleEvaluation = getOldBasicAction().getUseSingleEvaluation();
	boolean newUseSingleEvaluation = getNewBasicAction().getUseSingleEvaluation();
	
	// XOR is true only when the flags differ: true and false gives true, and false and false gives
	// false.
	return oldUseSingleEvaluation^newUseSingleEvaluation;
}
public boolean isPropertyComparison() {
	if	(getOwner()!=null)	return true;
	return false;
}
public void removedBasicPropertyRemove(String propertyName) {
	BasicAction property = getRemovedBasicProperty(propertyName);
	if (property != null)
		getRemovedBasicPropertiesMap().remove(propertyName);
}
public void setAddedBasicProperty(String propertyName, BasicAction property) {
	// The check compares object identity, so storing the same object again does nothing, while a
	// different object under the same name replaces the old entry.
	if (getAddedBasicProperty(propertyName) != property) {
		addedBasicPropertyRemove(propertyName);
		getAddedBasicPropertiesMap().put(propertyName, property);
	}	
}
public void setBasicPackageComparison(BasicPackageComparison aBasicPackageComparison) {
	// Registering here makes the package comparison file this one under the new action's meta
	// object and extended signature, so the new action must be set first.
	if (basicPackageComparison != aBasicPackageComparison) {
		basicPackageComparison = aBasicPackageComparison;
		if (aBasicPackageComparison != null)
			aBasicPackageComparison.basicActionComparisonsAdd(this);
	}
}
public void setBasicPropertyComparison(String propertyName, BasicActionComparison propertyComparison) {
	if (getBasicPropertyComparison(propertyName) != propertyComparison) {
		// The comparison previously stored under this name is detached first, which clears its
		// owner. The new comparison must be non-null because its owner is set on the next lines.
		basicPropertyComparisonRemove(propertyName);
		getBasicPropertyComparisonsMap().put(propertyName, propertyComparison);
		propertyComparison.setOwner(this);
	}
}
public void setNewBasicAction(BasicAction aBasicAction) {
	if (newBasicAction!=aBasicAction)	{
		newBasicAction = aBasicAction;
	}
}
public void setOldBasicAction(BasicAction aBasicAction) {
	if (oldBasicAction!=aBasicAction)	{
		oldBasicAction = aBasicAction;
	}
}
/**
 * Package-private, so owner links are only set from this package, through
 * setBasicPropertyComparison and basicPropertyComparisonRemove.
 */
void setOwner(BasicActionComparison aBasicActionComparison) {
	if (owner != aBasicActionComparison)
		owner = aBasicActionComparison;
}
public void setRemovedBasicProperty(String propertyName, BasicAction property) {
	if (getRemovedBasicProperty(propertyName) != property) {
		removedBasicPropertyRemove(propertyName);
		getRemovedBasicPropertiesMap().put(propertyName, property);
	}	
}
}
