/*
 * Implements a built-in macro whose name, source and documentation are fixed when it is built. It
 * takes its meta-object from the given category, and its return type is always a string. Read-only
 * like the other built-ins, it can still be copied into a package as an ordinary macro once the
 * "copy" access check passes.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.TypeKind;

/**
 * Questionnable built-in macro implementation.
 */
class SystemDeprecatedMacro extends SystemMOFAction implements Macro {
  private String name;
  private String source;
  private String documentation;

  public SystemDeprecatedMacro(SystemPackage _package, SystemCategory category, String name, String source, String documentation) {
    // The category must not be null, since its meta-object is read here.
    super(_package, category, category.getMetaObject());
    this.name = name;
    this.source = source;
    this.documentation = documentation;
  }

  // From Action

  public String getKind() {
    return "Macro";
  }

  public String getKinds() {
    return "Macros";
  }

  public String type() {
    return "Macro";
  }

  public String getName() {
    // A null name, source or documentation reads back as an empty string, never null.
    return (name != null) ? name : "";
  }

  public String getSource() {
    return (source != null) ? source : "";
  }

  public String getDocumentation() {
    return (documentation != null) ? documentation : "";
  }

  // From Macro

  public TypeKind getReturnType() {
    return TypeKind.PrimitiveType.STRING;
  }

  // Operations

  public MOFAction copy(scriptor.generic.kernel.Package _package, Category category, String name) {
	// A failed access check is rethrown as SecurityException with the same message, before
	// anything is added.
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
  	// The copy is an ordinary macro with the given name and this macro's parameters and source.
  	return _package.addMacro(new ManageableAction.Declaration(category, name, getParameters(), getReturnType()), getSource());
  }

  /**
   * Ignored, since built-ins have no owning scenario.
   */
  public void setOwner(Scenario scenario) {
  }

  public boolean isRegistrable() {
    // Unlike the built-in services, reports that it is registrable.
    return true;
  }
}
