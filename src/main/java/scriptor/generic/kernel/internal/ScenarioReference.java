package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveManager;

import java.util.Iterator;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;

/**
 * Scenario reference. Like reference to actions, called scenarios also
 * take care of the target's metatype.
 */
class ScenarioReference extends AbstractResolvableReference {

    // the name of the supplier
    private String supplierName;
    // the kind of the supplier : static
    private String supplierKind;
    // the supplier's metaobject
    private MetaObjectFacade metaobject;
    // the logical project in which scenario should be found
    private Project project;

    /**
     * Constructor.
     *
     * @param project the logical project.
     * @param client the client.
     * @param supplier the supplier.
     */
    ScenarioReference(Project project, ScenarioCallImpl client, Scenario supplier) {
        // Takes the metaobject from the supplier's applicable type. The supplier's name is stored
        // by the setSupplier call of the super constructor.
        super(client, supplier);
        metaobject = supplier.getApplicableType();
        initialize(project, "Scenario");
    }

    /**
     * Constructor.
     *
     * @param project the logical project.
     * @param client the client.
     * @param supplierName the name of the supplier. Must not respect the
     * syntax.
     * @param metaobject the metaobject.
     */
    ScenarioReference(Project project, ScenarioCallImpl client, String supplierName, MetaObjectFacade metaobject) {
        super(client);
        this.supplierName = supplierName;
        this.metaobject = metaobject;
        initialize(project, "Scenario");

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

        // we register the reference to the manager. Priority for getClient() :
        // the client's resolve manager is used before the project's one.
        ResolveManager resolveManager = null;
        // Uses the client's resolve manager first and the project's only as a fallback. The
        // project must then be non-null.
        if (getClient() != null) {
            resolveManager = getClient().getResolveManager();
        }
        if (resolveManager == null) {
            resolveManager = project.getResolveManager();
        }
    	resolveManager.addReference(this);
    }

    /**
     * Returns the string representation of this reference.
     *
     * @return the string representation of this reference.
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
     * @return true if modification occur.
     */
    public boolean setSupplierName(String supplierName) {
        // getSupplierName never returns null, so equals is safe here. A new name drops the current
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
     * Sets the supplier's metaobject.
     *
     * @param metaobject the new supplier's metaobject.
     */
    public void setMetaobject(MetaObjectFacade metaobject) {
        this.metaobject = metaobject;
    }

    /**
     * Sets the supplier, and define the new name and metaobject of the
     * supplier.
     *
     * @param supplier the new supplier.
     * @return true if the supplier has been changed.
     */
    public boolean setSupplier(Resolvable supplier) {
        //
        // if the supplier is not null, and if the name or metaobject are
        // different we need to update them.
        //
        if (supplier != null) {
            // Copies the new supplier's name and metaobject so that a later search by name still
            // matches it. The client is flagged only when something differs. The supplier must be
            // a Scenario.
            if (supplierName == null || !supplierName.equals(supplier.getName())
                || !(((Scenario) supplier).getMetaObjectFacade().equals(metaobject))) {

                supplierName = supplier.getName();
                metaobject = ((Scenario) supplier).getMetaObjectFacade();
                basicGetClient().hasBeenModified();
            }
        }
        // Returns false for the same supplier, even if the name or metaobject was just updated
        // above.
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
            // While a supplier is set, its current name wins over the stored one, so a rename
            // shows up here.
            return getSupplier().getName();
        }
        if (supplierName == null) {
            // Turns null into an empty string, so callers can call equals on the result.
            supplierName = "";
        }
        return supplierName;
    }

    /**
     * Access the metaobject of the supplier.
     *
     * @return the supplier's metaobject.
     */
    public MetaObjectFacade getMetaobject() {
        return metaobject;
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
     * Finds the supplier based on its name and its meta-type.
     *
     * @return the supplier. May be null.
     */
    protected Resolvable findSupplier() {
    	try {
            // Scans the project's scenarios in order and returns the first match.
            for (Iterator iter = getProject().getScenarios().iterator(); iter.hasNext();) {
            	Scenario scenario = (Scenario) iter.next();
                if (this.canResolveWith(scenario)) {
                    return scenario;
                }
            }
        	return null;
        }
        catch (NullPointerException e) {
        	return null;
        }
    }

    /**
     * Can the resolvable resolve with the reference ? The reference can resolve
     * with the resolvable iff one of the following conditions is met :
     * <ul>
     * <li>resolvable is the actual supplier of this reference</li>
     * <li>resolvable is a scenario, and the kind/name/metaobject of the
     * resolvable corresponds to the kind/name/metaobject of the supplier</li>
     * </ul>
     *
     * @param resolvable the object to test
     * @return true iff the resolvable is resolvable with the reference by
     * testing resolvable parameter, false otherwise.
     */
    protected boolean canResolveWith(Resolvable resolvable) {
        // test if the resolvable is the supplier
        if (resolvable.equals(getSupplier())) {
            // The resolvable must be non-null; a null supplier never equals it.
            return true;
        }
        // test if the resolvable is a scenario
        if (resolvable instanceof Scenario) {
        	// fist check if the kind and the name are the same
        	if (!resolvable.getKind().equals(getSupplierKind())
                || !resolvable.getName().equals(getSupplierName())) {
                return false;
            }

        	// check if the metaobject are identical
        	Scenario scenario = (Scenario) resolvable;
        	// Scenarios with the same name but a different metaobject do not match.
        	if (!scenario.getMetaObjectFacade().equals(getMetaobject())) {
                return false;
        	}
            return true;
        }
        return false;
    }

    /**
     * Finds out if that reference is dependent from the specified Resolvable.
     *
     * {@inheritDoc}
     */
    public boolean isResolvableDependent(Resolvable resolvable) {
        // Uses the same test as resolution.
        return canResolveWith(resolvable);
    }

    /**
     * Is the reference dynamically triggered ?
     *
     * @return false : the scenario are not dynamicaly triggered.
     */
    public boolean isDynamicalyResolved() {
        return false;
    }

    /**
     * Access the supplier.
     *
     * @return the supplier if known, null otherwise.
     */
    public Resolvable getOrFindSupplier() {
        // Returns the cached supplier if there is one. Otherwise it searches, without storing what
        // it finds.
        if (getSupplier() != null) {
            return getSupplier();
        }
        return findSupplier();
    }

}
