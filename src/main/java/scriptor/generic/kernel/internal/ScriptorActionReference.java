package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionCall;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.Project;

/**
 *  Reference from an MOF Action Caller to a Scriptor action.
 */
class ScriptorActionReference extends AbstractResolvableReference {

    // the name of the supplier
    private String supplierName;
    // the kind of the supplier : static
    private String supplierKind;
    // the logical project
    private Project project;

    /**
     * Constructor.
     *
     * @param project the logical project.
     * @param client the client.
     * @param supplier the supplier.
     */
    ScriptorActionReference(Project project, MOFActionCallImpl client, MOFAction supplier) {
        // The supplier's name is stored by the setSupplier call of the super constructor.
        super(client, supplier);
        initialize(project, "Script");
    }

    /**
     * Constructor.
     *
     * @param project the logical project.
     * @param client the client.
     * @param supplierName the name of the supplier. Must not respect the
     * syntax.
     */
    ScriptorActionReference(Project project, MOFActionCallImpl client, String supplierName) {
        super(client);
        this.supplierName = supplierName;
        initialize(project, "Script");

    }

    /**
     * Initialize.
     *
     * @param project the logical project.
     * @param supplierKind the kind of the supplier in static : "Script" or
     * "Scenario".
     */
    private void initialize(Project project, String supplierKind) {
        this.project = project;
        this.supplierKind = supplierKind;

        // we register the reference to the manager
        getClient().getResolveManager().addReference(this);
    }

    /**
     * Returns the string representation of this ScriptorActionReference.
     *
     * @return the string representation of this ScriptorActionReference.
     */
    public String toString() {
        if (hasSupplier()) {
            return getClient().toString() + " -> " + getSupplier();
        }
        return getClient().toString() + " -> [" + getSupplierName() + "]";
    }

    /**
     * Sets the supplier's name.
     *
     * @param supplierName the new supplier's name.
     * @return true if modification occurs
     */
    public boolean setSupplierName(String supplierName) {
        // getSupplierName never returns null, so equals is safe. A new name drops the current
        // supplier, so it is found again by name.
        if (getSupplierName().equals(supplierName)) {
            return false;
        }
        this.supplierName = supplierName;
        super.setSupplier(null);
        basicGetClient().hasBeenModified();
        return true;
    }

    /**
     * Sets the supplier, and define the new name of the supplier.
     *
     * @param supplier the new supplier.
     * @return true if the supplier has been changed.
     */
    public boolean setSupplier(Resolvable supplier) {
        //
        // if the supplier is not null, and if the name are
        // different we need to update them.
        //
        if (supplier != null) {
            // Only the name is kept in step with the new supplier, since this reference stores no
            // metaobject.
            if (supplierName == null || !supplierName.equals(supplier.getName())) {
                supplierName = supplier.getName();
                basicGetClient().hasBeenModified();
            }
        }
        // Returns false for the same supplier, even if the name was just updated above.
        if (getSupplier() == supplier) {
            return false;
        }
        return super.setSupplier(supplier);
    }

    /**
     * Accesses the supplier's name. This value is the easy access to the
     * supplier. It is always filed, and it is safe to use it (doesn't need to
     * get the reference and to resolve the reference) whereas an object
     * reference has not been resolved (resolving a reference lead to find
     * potentially the supplier in the resolvemanager).
     * <p>
     * NOTE : you must always use this value for undo/redo actions because the
     * supplier name may be updated.
     *
     * @return the supplier's name.
     */
    public String getSupplierName() {
        // Remark : to avoid NullPointExceptions. This code must be present in
        // ResolvableReference classes
        if (hasSupplier()) {
            // While a supplier is set, its current name wins over the stored one.
            return getSupplier().getName();
        }
        // Turns null into an empty string, so callers can call equals on the result.
        if (supplierName == null) {
            supplierName = "";
        }
        return supplierName;
    }

    /**
     * Access the supplier's kind.
     *
     * @return the supplier's kind.
     * @see #initialize(Project, String)
     */
    protected String getSupplierKind() {
        return supplierKind;
    }

    /**
     * Access the logical project.
     *
     * @return the logical project.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Is the link resolvable ?
     *
     * @return true : the link is always resolvable.
     */
    protected boolean isResolvableProperty() {
        return true;
    }

    /**
     * Finds the supplier based on its signature and the MOFActionCall metaobject
     * @return the supplier. May be null.
     */
    protected Resolvable findSupplier() {
    	// Without a metaobject on the call nothing can resolve. The lookup uses a signature built
    	// from the name alone.
    	if (getScriptorActionCall().getMetaObject() != null) {
    		ManageableAction.Signature signature = new ManageableAction.Signature(getSupplierName());
    		MOFAction action = getScriptorActionCall().getMetaObject().getActionNamed(signature);

    		// canResolveWith rejects null, which covers a metaobject that has no action of that
    		// name.
    		if (canResolveWith(action)) {
            	return action;
            }
        }
        return null;
    }

    /**
     * Accesses the MOFActionCall which is the client of this reference.
     * @return the ScriptorActionCall.
     */
    protected MOFActionCall getScriptorActionCall() {
    	// The client must be a MOFActionCall, or this cast fails.
    	return (MOFActionCall) getClient();
    }

    /**
     * Can the resolvable resolve with the reference ? The reference can resolve
     * with the resolvable iff one of the following conditions is met :<br>
     * <ul>
     * <li>resolvable is the actual supplier of this reference</li>
     * <li>resolvable is a MOFAction whose metaobject is compatible with the
     * call's metaobject, and whose name corresponds to the name of the
     * supplier</li>
     * </ul>
     *
     * @param resolvable the object to test
     * @return true iff the resolvable is resolvable with the reference by
     * testing resolvable parameter, false otherwise.
     */
    protected boolean canResolveWith(Resolvable resolvable) {
        // test if the resolvable is null : can't resolve...
        if (resolvable == null) {
        	return false;
        }
        // test if the resolvable is the supplier
        if (resolvable.equals(getSupplier())) {
            return true;
        }

        // test if the resolvable is a MOFAction
        if (resolvable instanceof MOFAction) {
            // first check if the metaobject kind and the name are the same
            if (!getScriptorActionCall().getMetaObject().isKindOf(((MOFAction) resolvable).getMetaObjectFacade().getMetaObject())
                || !resolvable.getName().equals(getSupplierName())) {
                return false;
            }

        	return true;
        }
        return false;
    }

    /**
     * Finds out if that reference is dependent from the specified Resolvable
     * (because its supplier could change because of modifications on the
     * candidate).
     *
     * {@inheritDoc}
     */
    public boolean isResolvableDependent(Resolvable resolvable) {
    	return canResolveWith(resolvable);
    }

    /**
     * Returns the supplier's name, without accessing to getSupplier().getName().
     * In other words, returns the supplier's name contained in this reference.
     *
     * @return the supplier's name held by this reference, may be null.
     */
    protected String basicGetSupplierName() {
        // The raw field. It can still be null before getSupplierName has run.
        return supplierName;
    }

    /**
     * Finds out if that reference is dynamic or not.
     *
     * {@inheritDoc}
     */
    public boolean isDynamicalyResolved() {
        // Always true, unlike ScenarioReference, which is never dynamic.
        return true;
    }

}
