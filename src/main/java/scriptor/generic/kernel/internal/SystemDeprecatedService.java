/*
 * Implements a built-in macro-service whose name, source, documentation and return meta-object are
 * all fixed when it is built. Its meta-object comes from the given category, and it always
 * declares an object return type. Setters throw the read-only exception. copy, after the "copy"
 * access check, adds an ordinary service to the target package with the same parameters, return
 * type, source and return meta-object.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.TypeKind;

/**
 * Questionnable built-in macro-service implementation.
 */
class SystemDeprecatedService extends SystemMOFAction implements MacroService {
  private String name;
  private String source;
  private String documentation;
  /**
   * Given to the constructor rather than taken from the category, so it may differ from the
   * meta-object this service acts on.
   */
  private MetaObjectFacade returnMeta;

  public SystemDeprecatedService(SystemPackage _package, SystemCategory category, String name, String source, String documentation, MetaObjectFacade returnMeta) {
    // The category must not be null, since its meta-object is read here.
    super(_package, category, category.getMetaObject());
    this.name = name;
    this.source = source;
    this.documentation = documentation;
    this.returnMeta = returnMeta;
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
    // Null fields read back as empty strings, so callers never see null for name, source or
    // documentation.
    return (name != null) ? name : "";
  }

  public String getSource() {
    return (source != null) ? source : "";
  }

  public String getDocumentation() {
    return (documentation != null) ? documentation : "";
  }

  public TypeKind getReturnType() {
    return TypeKind.ObjectType.OBJECT;
  }

  // From MacroService

  public MetaObjectFacade getReturnMeta() {
    return returnMeta;
  }

  public void setReturnMeta(MetaObjectFacade returnMeta) {
    throw newReadOnlyException();
  }

  // Operations

  public MOFAction copy(scriptor.generic.kernel.Package _package, Category category, String name) {
	// An LmException from the check becomes an unchecked SecurityException with the same message,
	// and nothing is added.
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
    // The copy has the given name and this service's parameters, return type, source and return
    // meta.
    return _package.addService(new ManageableAction.Declaration(category, name, getParameters(), getReturnType()), getSource(), getReturnMeta());
  }

  /**
   * Does nothing: built-ins are never owned by a scenario.
   */
  public void setOwner(Scenario scenario) {
  }

  public boolean isRegistrable() {
    // Reports that this service is not registrable.
    return false;
  }
}
