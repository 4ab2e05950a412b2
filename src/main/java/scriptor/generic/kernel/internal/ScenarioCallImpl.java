package scriptor.generic.kernel.internal;

import com.mia.common.ResolveException;

import java.util.Collection;
import java.util.Collections;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.generation.ILaunchableUnitGeneration;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;

/**
 * A ScenarioCall represents a call to a scenario. It may either be called from
 * a Scenario or from a launchable unit. A ScenarioCall is itself a Resolvable,
 * so that it can reference another Scenario.
 */
class ScenarioCallImpl extends ResolvableContainer implements ScenarioCall {

	// the contained element : can be a Scenario or a ILaunchableUnitGeneration
	private ResolvableContainer resolvableContainer;
	// the real reference
	private ScenarioReference reference;

	/**
	 * Constructor of the Resolvable.
	 * 
	 * @param caller
	 *            the scenario owner of this call. Will never ben null.
	 * @param name
	 *            the name of the called scenario.
	 * @param metaobject
	 *            the metaobject to which is applied the called scenario. If the
	 *            metaobject or the service does not define or support the
	 *            metaobject, this may not correspond to the return metatype of
	 *            the service.
	 */
	ScenarioCallImpl(ScenarioImpl caller, String name, MetaObjectFacade metaobject) {
		// Calls this(caller) first, so the container and resolve manager are set before
		// getReference needs getProject.
		this(caller);
		setName(name);
		getReference().setMetaobject(metaobject);
	}

	/**
	 * Constructor of the Resolvable.
	 * 
	 * @param caller
	 *            the scenario owner of this call. Will never ben null. Must not
	 *            be the called scenario.
	 * @param calledScenario
	 *            the scenario to call. Must not be the scenario owner of this
	 *            call.
	 */
	ScenarioCallImpl(ScenarioImpl caller, Scenario calledScenario) {
		// Calls this(caller) first, so the container exists before setCalledScenario creates the
		// reference.
		this(caller);
		setCalledScenario(calledScenario);
	}

	/**
	 * Constructor of the Resolvable. The given scenario becomes the container.
	 * 
	 * @param scenario
	 *            the containing scenario.
	 */
	ScenarioCallImpl(Scenario scenario) {
		// Assumes the scenario is also a ResolvableContainer; anything else throws
		// ClassCastException.
		resolvableContainer = (ResolvableContainer) scenario;
		setResolveManager(scenario.getResolveManager());
	}

	/**
	 * Constructor of the Resolvable.
	 * 
	 * @param unit
	 *            the parent unit.
	 * @param calledScenario
	 *            the scenario to call.
	 */
	ScenarioCallImpl(ILaunchableUnitGeneration unit, Scenario calledScenario) {
		// Assumes the unit is also a ResolvableContainer; anything else throws ClassCastException.
		resolvableContainer = (ResolvableContainer) unit;
		setResolveManager(unit.getResolveManager());
		setCalledScenario(calledScenario);
	}

	protected void basicRemove() {
		// Reads the scenario before the reference is removed. Top-level calls, whose container is
		// a unit, notify nobody.
		ScenarioImpl scenario = (ScenarioImpl) getScenario();
		getReference().remove();
		if (scenario != null) {
			scenario.fireContainedElementsCountChanged();
		}
	}

	/**
	 * The call to scenario is valid iff :
	 * <ul>
	 * <li>the called scenario is found and has no error</li>
	 * <li>the metaobject associated to the scenario call is compatible with the
	 * return metatype of the service called by the scenario</li>
	 * </ul>
	 * Note : no error is returned for services without return types.
	 */
	public boolean resolve() {

		// Always returns true; the outcome is reported through the last error. The resolvable flag
		// is forced on during the checks and restored in finally, even on an early return.
		boolean oldResolvable = isResolvable();
		try {
			setResolvable(true);

			// Checks run in this order: scenario not found, then scenario with errors, then
			// metaobject mismatch. Only the first failure is recorded.
			if (!getReference().resolveReference()) {
				setLastError(new ResolveException(this,
						"Unable to find Scenario \"" + getName() + "\""));
				return true;
			}

			if (getCalledScenario().hasError()) {
				setLastError(new ResolveException(this, "Called Scenario \""
						+ getName() + "\" has errors",
						1));
				return true;
			}

			// The metaobject check applies only to calls inside a scenario that has a service.
			if (getContainer() instanceof Scenario) {
				Scenario scn = (Scenario) getContainer();

				if (scn != null && scn.getService() != null) {
					if (scn.getServiceCall().hasError()
							|| !getApplicableType().containsCurrentOrSuperTypeOf(
									scn.getService().getReturnMeta())) {
						setLastError(new ResolveException(
										this,
										"Metaobject returned by service not compatible "
												+ "with metaobject of scenario " + getName()));
						return true;
					}
				}
			}

			// Reached only when every check passed, so any earlier error is cleared.
			setLastError(null);
		} finally {

			setResolvable(oldResolvable);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getKind() {
		return "Scenario Call";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getKinds() {
		return "Scenario Calls";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return getReference().getSupplierName();
	}

	/**
	 * Access the reference, creating it if needed. Returns null once removed
	 * and never created.
	 * 
	 * @return the reference to the ScenarioCallImpl's target.
	 */
	private ScenarioReference getReference() {
		// Created lazily with an empty supplier name and no metaobject. It registers with a
		// resolve manager, so the container must already be set.
		if (reference == null && !isRemoved()) {
			reference = new ScenarioReference(getProject(), this, "", null);
		}
		return reference;
	}

	/**
	 * {@inheritDoc}
	 */
	public Scenario getCalledScenario() {
		return (Scenario) getReference().getOrFindSupplier();
	}

	/**
	 * {@inheritDoc}
	 */
	public Scenario getCalledElement() {
		return getCalledScenario();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean setCalledScenario(Scenario calledScenario) {
		// Compares by identity and returns false for the same scenario, so the call is not flagged
		// as modified.
		if (getCalledScenario() == calledScenario) {
			return false;
		}
		getReference().setSupplier(calledScenario);
		hasBeenModified();
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setName(String name) {
		getReference().setSupplierName(name);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDocumentation() {
		// Gives an empty string while the called scenario cannot be found.
		if (getCalledScenario() != null) {
			return getCalledScenario().getDocumentation();
		}
		return "";
	}

	/**
	 * For the moment ScenarioCall can't have any description.
	 * 
	 * {@inheritDoc}
	 */
	public boolean isDocumentable() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDocumentation(String documentation) {
		// see the above method comment ...
	}

	/**
	 * {@inheritDoc}
	 */
	protected Collection basicGetContainedElements() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Has no effect on ScenarioCall.
	 */
	public void cut() {
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResolvableContainer getContainer() {
		return resolvableContainer;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setContainer(ResolvableContainer newContainer) {
		resolvableContainer = newContainer;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getQualifiedName() {
		// For example, container "A" and called scenario "B" give A\B.
		return getContainer().getQualifiedName() + "\\" + getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLightweightResolvable() {
		return true;
	}

	/**
	 * Access the scenario.
	 * 
	 * @return the scenario to which this scenario call belongs. Will be null
	 *         for TopLevel scenario calls.
	 */
	public Scenario getScenario() {
		if (getContainer() instanceof Scenario) {
			return (Scenario) getContainer();
		}
		return null;
	}

	/**
	 * Returns the same result as {@link #getApplicableType()}.
	 * 
	 * {@inheritDoc}
	 */
	public MetaObjectFacade getMetaObject() {
		return getApplicableType();
	}

	/**
	 * {@inheritDoc}
	 */
	public MetaObjectFacade getApplicableType() {
		return getReference().getMetaobject();
	}

	/**
	 * {@inheritDoc}
	 */
	public VisibilityKind getVisibility() {
		// Top-level calls are always PUBLIC. Calls inside a scenario take that scenario's
		// visibility.
		if (getContainer() instanceof Scenario) {
			return ((Scenario) getContainer()).getVisibility();
		}
		return VisibilityKind.PUBLIC;
	}

	/**
	 * For the moment ScenarioCall can't have any applicable type.
	 * 
	 * {@inheritDoc}
	 */
	public void setApplicableType(MetaObjectFacade metaObjectFacade) {
		// see the above method comment ...
	}

	/**
	 * For the moment ScenarioCall can't have any visibility type.
	 * 
	 * {@inheritDoc}
	 */
	public void setVisibility(VisibilityKind visibilityKind) {
		// see the above method comment ...
	}

	/**
	 * Access the logical Project, retrieved from the Scenario container or
	 * from the launchable unit container.
	 * 
	 * @return the project, or null if the container is of another kind.
	 */
	private Project getProject() {
		// Returns null for any other kind of container.
		if (getContainer() instanceof Scenario) {
			return ((Scenario) getContainer()).getPackage().getProject();
		} else if (getContainer() instanceof ILaunchableUnitGeneration) {
			return ((ILaunchableUnitGeneration) getContainer())
					.getMMScriptsManager().getProject();
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * When a ScenarioCall is removed we must reset the last error (resolve
	 * error most often) because the ScenarioCall is not contained anymore so it
	 * doesn't depend on anything.
	 * 
	 */
	public void remove() {
		// Clears the error only after super.remove has run.
		super.remove();
		setLastError(null);
	}
}
