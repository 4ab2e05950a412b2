/*
 * Implements the built-in "current" service, which hands back the object it is applied to. Its
 * return meta-object is the one of the category that holds it. Most setters throw, while copy
 * produces an ordinary, editable service once an access check passes.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.TypeKind;

/**
 * The "current" service implementation.
 */
class SystemCurrentService extends SystemMOFAction implements MacroService {
	public SystemCurrentService(SystemPackage _package, SystemCategory category, MetaObjectFacade metaObject) {
		super(_package, category, metaObject);
	}

	/**
	 * Parameters and generation manager are ignored: applied to element X, it returns X itself.
	 */
	public Object applyOn(EObject target, Collection parameters, GenerationManager generationManager) {
		return target;
	}

	// From Action

	public String getKind() {
		return "Service";
	}

	public String getKinds() {
		return "Services";
	}

	public String type() {
		return "MacroService";
	}

	public String getName() {
		return "current";
	}

	public String getSource() {
		return "return current;";
	}

	public String getDocumentation() {
		return "";
	}

	public TypeKind getReturnType() {
		return TypeKind.ObjectType.OBJECT;
	}

	// From MacroService

	public MetaObjectFacade getReturnMeta() {
		// Follows the owning category, so it needs the category still set, i.e. not yet cleared by
		// removed().
		return getCategory().getMetaObject();
	}

	public void setReturnMeta(MetaObjectFacade returnMeta) {
		throw newReadOnlyException();
	}

	// Operations

	public MOFAction copy(scriptor.generic.kernel.Package _package, Category category, String name) {
		// An LmException from the access check becomes an unchecked SecurityException carrying the
		// same message, and no copy is made.
		try {
			// check access
			_package
				.getProject()
				.getManager()
				.getScriptor()
				.getConnection()
				.checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}
		// The copy is a regular service with the given name and this service's parameters, return
		// type, source and return meta.
		return _package.addService(new ManageableAction.Declaration(category, name, getParameters(), getReturnType()), getSource(), getReturnMeta());
	}

	/**
	 * Built-ins have no owning scenario, so this does nothing.
	 */
	public void setOwner(Scenario scenario) {
	}

	/**
	 * Reports that this service is not registrable.
	 */
	public boolean isRegistrable() {
		return false;
	}
}
