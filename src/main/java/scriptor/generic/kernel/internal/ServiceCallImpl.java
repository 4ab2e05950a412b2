/*
 * Represents a call to a service and tightens resolution: when the call sits in a scenario that
 * has a service, the call's meta object must contain the scenario's meta object or one of its
 * super types before the inherited resolve runs. Its reference class also relaxes supplier
 * matching so that a macro service with the same name, defined on a super type of the call's meta
 * object, is accepted.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ServiceCall;
import scriptor.generic.kernel.Template;

class ServiceCallImpl extends MOFActionCallImpl implements ServiceCall {

	public static final String KIND = "Service Call";
	public static final String KINDS = "Service Calls";
	
	static class ServiceReference extends ScriptorActionReference {
		ServiceReference(Project p, ServiceCallImpl mofActionCall, Template supplier) {
			super(p, mofActionCall, supplier);
		}
		
		ServiceReference(Project p, ServiceCallImpl mofActionCall, String supplier) {
			super(p, mofActionCall, supplier);
		}
		
		@Override
		protected boolean canResolveWith(Resolvable newSupplier) {
			// Null or unrelated suppliers fall through to false; an equal supplier is accepted at
			// once.
			if (newSupplier != null) {
				if (newSupplier.equals(getSupplier())) {
					return true;
				}
				
				if (newSupplier instanceof MacroService) {
					// On autorise une macro service de même nom dont le meta-objet
					// est un super type du meta-objet de l'appel
					
					if (getScriptorActionCall().getMetaObject() != null) {
						if (!getScriptorActionCall().getMetaObject().isKindOf(((MOFAction)newSupplier).getMetaObjectFacade().getMetaObject())) {
							return false;
						}
						
						// Both the type check and the name check must pass; a macro service on a
						// compatible type but with another name is rejected.
						if (!newSupplier.getName().equals(getSupplierName())) {
							return false;
						}
						
						return true;
					}
				}
			}
			
			return false;
		}
	}
	
	ServiceCallImpl(Project p, MetaObjectFacade mo, ScenarioImpl container, String name) {
		super(p, mo, container, name);
	}
	
	ServiceCallImpl(Project p, MetaObjectFacade mo, ScenarioImpl container, MOFAction action) {
		super(p, mo, container, action);
	}

	/**
	 * Cette méthode est réécrite pour gérer le cas particulier de l'héritage et du retour de services
	 */
	@SuppressWarnings("boxing")
	@Override
	public boolean resolve() {
		// Non-resolvable calls return true without any check.
		if (!isResolvable()) {
			return true;
		}
		
		if (getContainer() instanceof Scenario) {
			Scenario scn = (Scenario)getContainer();
			if (scn != null && scn.getService() != null) {
				if (!getMetaObject().containsCurrentOrSuperTypeOf(scn.getMetaObjectFacade())) {
					// A mismatch is recorded as the last error and the method returns true without
					// calling the inherited resolve.
					setLastError(new ResolveException(this, "Metaobject returned by service not compatible with metaobject of scenario " + getName()));
					return true;
				}
			}
		}
		
		return super.resolve();
	}

	protected ScriptorActionReference createReference(ProjectImpl p) {
		return new ServiceReference(p, this, "");
	}
}
