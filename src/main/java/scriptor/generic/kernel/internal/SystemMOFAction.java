/*
 * Base for all built-in actions. Applying one reads the target's structural feature whose name
 * equals the action's name. The action never compiles and is always valid. It has no parameters,
 * calls or properties, and its signature is its name with zero parameters. Every mutator throws
 * the read-only SecurityException, and change and lifecycle hooks do nothing. Package and category
 * are held until removed() clears them, after which getPackage() and getCategory() return null.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ResolveException;
import com.mia.common.util.IteratorUtils;
import com.mia.openapi.DefaultMIAObject;
import com.mia.openapi.NoSuchFeatureException;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompileException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.TypeKind;

/**
 * Basic built-in action implementation, which everything else is based upon.
 */
abstract class SystemMOFAction extends AbstractMOFAction implements Macro {
	/**
	 * Shared zero-length array returned by getParameters for every built-in action.
	 */
	static final ManageableAction.Parameter[] EMPTY_PARAMETERS = new ManageableAction.Parameter[0];
	static final TypeKind OBJECT_ARRAY_TYPE = new TypeKind.JavaType("Object[]");

	private SystemPackage _package;
	private SystemCategory category;

	SystemMOFAction(SystemPackage _package, SystemCategory category, MetaObjectFacade metaObject) {
		super(metaObject);
		this._package = _package;
		this.category = category;
	}

	SecurityException newReadOnlyException() {
		return new SecurityException("The " + getKind() + " \"" + getName() + "\" is read-only and can't be modified");
	}

	// From ManageableAction

	public Object applyOn(EObject target, Collection parameters, GenerationManager generationManager) {
		Object result = null;
		// Migrated metamodel definitions take a path that also converts the result. Others return
		// the raw feature value.
		if(getMetaObjectFacade().getMetamodelDefinition().isMigratedMetamodelDefinition()){
			result = applyOnMigratedMetamodel(target, parameters);
		} else{
			// The feature is found by the action's own name. An action named "name" on a target
			// whose EClass has a "name" attribute returns that attribute's value. A missing
			// feature raises NoSuchFeatureException naming the target's extended EClass and the
			// action.
			EStructuralFeature feature = target.eClass().getEStructuralFeature(getName());
			if (feature == null) {
				throw new NoSuchFeatureException(getPackage().getProject().getExtendedEClass(target).getName(), getName());
			}
			result = target.eGet(feature);
		}
		return result;
	}

	public void categoryRenamed() {
		throw newReadOnlyException();
	}

	public void compile() throws CompileException {
	}

	public int getStatus() {
		// Built-ins have nothing to compile or resolve, so they always report VALID and resolve()
		// always succeeds.
		return VALID;
	}

	public boolean resolve() {
		return true;
	}

	public void resolveCallsOnChange() {
	}

	public void parseAndCheckInvocations() {
	}

	public void checkCallsOnChange() {
	}

	public void setSignature(String name, ManageableAction.Parameter[] parameters, TypeKind returnType) {
		throw newReadOnlyException();
	}

	public ManageableAction.Parameter[] getParameters() {
		return EMPTY_PARAMETERS;
	}

	public boolean canUseSingleEvaluation() {
		return false;
	}

	public Collection getCallReferences() {
		return Collections.EMPTY_LIST;
	}

	public Collection getCalls() {
		return Collections.EMPTY_LIST;
	}

	public Category getCategory() {
		return category;
	}

	public Action getCode() {
		return null;
	}

	public Date getCreationDate() {
		return null;
	}

	public Iterator getIncommingCalls() {
		return IteratorUtils.EMPTY_ITERATOR;
	}

	public CompileException getLastCompilationError() {
		return null;
	}

	public Date getModificationDate() {
		return null;
	}

	public Iterator getOutgoingCalls() {
		return IteratorUtils.EMPTY_ITERATOR;
	}

	public MOFAction getOwner() {
		return null;
	}

	public scriptor.generic.kernel.Package getPackage() {
		return _package;
	}

	public Collection getPotentialCalledActionsAt(int sourceIndex) {
		return Collections.EMPTY_SET;
	}

	public Collection getPropertyNames() {
		return Collections.EMPTY_SET;
	}

	public MOFAction getProperty(String propertyName) {
		return null;
	}

	public ManageableAction.Signature getSignature() {
		// Name plus a parameter count of zero, consistent with getParameters(). Categories
		// register built-ins under this key.
		return new ManageableAction.Signature(getName(), 0);
	}

	public boolean getUseSingleEvaluation() {
		return false;
	}

	public boolean hasParameters() {
		return false;
	}

	public boolean hasProperties() {
		return false;
	}

	public boolean hasPropertyNamed(String propertyName) {
		return false;
	}

	public boolean isProperty() {
		return false;
	}

	public boolean isSystem() {
		return true;
	}

	public void move(scriptor.generic.kernel.Package aPackage, Category aCategory) {
		throw newReadOnlyException();
	}

	public void removeProperty(String propertyName) {
		throw newReadOnlyException();
	}

	public void setProperty(String propertyName, MOFAction action) {
		throw newReadOnlyException();
	}

	public void setSource(String source) {
		throw newReadOnlyException();
	}

	public void setUseSingleEvaluation(boolean value) {
		throw newReadOnlyException();
	}

	public void updateCreationDate(Date creationDate) {
	}

	public void updateModificationDate(Date modificationDate) {
	}

	public void managementPolicyChanged() {
	}

	public String getDocumentation() {
		return "";
	}

	public boolean isDocumentable() {
		return false;
	}

	public void setDocumentation(String documentation) {
		throw newReadOnlyException();
	}

	public ResolveException getLastError() {
		return null;
	}

	public boolean hasError() {
		return false;
	}

	public boolean hasWarning() {
		return false;
	}

	public Collection getPotentialCalls() {
		return Collections.EMPTY_SET;
	}

	public Collection getPotentialCalledObjects() {
		return Collections.EMPTY_SET;
	}

    public boolean isPotentialInvokerOf(PackageElement packageElement) {
        return false;
    }

    @Override
    protected boolean isActionCalled(MOFAction anAction) {
    	return false;
    }

    @Override
    protected void registerInvoker(MOFAction action) {
    }

    @Override
    protected void unregisterInvoker(MOFAction action) {
    }

	// From PackageElement

	public void remove() {
		throw newReadOnlyException();
	}

	// From Manageable

	/**
	 * Removal handler for builtin actions.
	 */
	void removed() {
		// Called from SystemCategory.removed for each of its actions. Afterwards package and
		// category are null.
		_package = null;
		category = null;
	}

	public boolean isManageable() {
		return true;
	}

	public boolean isRegisterable()	{
		return true;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Unsupported so far.
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		// Unsupported so far.
	}

	public int[] whereInSourceIs(String actionName) {
		return new int[0];
	}

	public void actionUpdated() {
		// Unused for builtins so far.
	}
	
	private Object applyOnMigratedMetamodel(EObject target, Collection parameters){
		Object result = null;
		String featureName = getName();
		// A special case for the UMLMIA metamodel: "stereotype" reads the linked object
		// "stereotypes", which requires the target to be a DefaultMIAObject.
		if(getMetaObjectFacade().getMetamodelDefinition().getName().equals("UMLMIA") && featureName.equals("stereotype")){
			result = ((DefaultMIAObject)target).getLinkedObject("stereotypes");			
		} else{
			EStructuralFeature feature = target.eClass().getEStructuralFeature(getName());
			if (feature == null) {
				throw new NoSuchFeatureException(getMMScriptsManager().getProject().getExtendedEClass(target).getName(), getName());
			}
			result = target.eGet(feature);
			// Many-valued features come back as an array: a feature holding three elements yields
			// an Object[] of length 3.
			if(feature.isMany()){
				result = ((EList)result).toArray();
			}
			// Enum values are reduced to their literal's name string rather than the enumerator
			// object.
			if(feature.getEType() instanceof EEnum && result instanceof Enumerator){
				result = ((Enumerator)result).getName();
			}
		}
		return result;
	}

	public IFile getSourceFile(boolean regenerate) throws CompileException {
		// Built-ins have no source file or workspace location, so these return null.
		return null;
	}

	public IPath getVirtualLocation() {
		return null;
	}

	public IResource getVirtualResource() {
		return null;
	}

	public void unsetLastErrorBeforeElementRemoval() {
	}
}
