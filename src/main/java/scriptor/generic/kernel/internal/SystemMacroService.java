/*
 * Exposes a reference feature of a metaobject as a read-only service that returns the referenced
 * object or objects. The return metaobject comes from the feature's EClass type. getSource builds
 * the getter call: for unbounded features it first guesses a plural getter name using English
 * suffix rules, and it keeps that name only if the metaobject's instance class declares a method
 * with it; otherwise it falls back to "get" plus the name. copy checks the "copy" right and then
 * asks the target package to add a service with the same declaration, source and return
 * metaobject.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.lang.reflect.Method;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.TypeKind;

class SystemMacroService extends SystemFeaturedMacro implements MacroService {
  
  SystemMacroService(
      SystemPackage _package,
      SystemCategory category,
      MetaObjectFacade metaObject,
      EStructuralFeature feature) {
    super(_package, category, metaObject, feature);
  }
  
  public String getKind() {
    return "Service";
  }
  
  public String getKinds() {
    return "Services";
  }
  
  public String type() {
    return "MacroService";
  }
  
  public MetaObjectFacade getReturnMeta() {
    // The cast requires the feature's type to be an EClass. A data-typed feature would throw
    // ClassCastException here.
    return getMMScriptsManager().getMetaObjectFacade((EClass)getFeature().getEType());
  }

  public void setReturnMeta(MetaObjectFacade returnMeta) {
    throw newReadOnlyException();
  }

  /**
   * Always OBJECT, whatever the multiplicity; multiplicity shows only in the getter name that
   * getSource chooses.
   */
  public TypeKind getReturnType() {
    return TypeKind.ObjectType.OBJECT;
  }

  public String getSource() {
    String methodName = new StringBuilder("get").append(
        StringUtils.capitalize(getFeature().getName())).toString();
    // A negative upper bound is EMF's marker for unbounded or unspecified multiplicity, so only
    // such features get a pluralized getter name.
    if (getFeature().getUpperBound() < 0) {
      // The rules are tried in order and the first match wins. For example, "getProperty" ends in
      // a consonant followed by y and becomes "getProperties", while "getKey" becomes "getKeys".
      // Because uppercase B is excluded from the class, a name ending in "By" takes the plain "s"
      // branch. "getSubvertex" is special-cased before the x rule, which would otherwise give
      // "getSubvertexes". "getBox" becomes "getBoxes", "getChild" becomes "getChildren", names
      // ending in data stay unchanged, and names already ending in s are left as they are.
      if (methodName.matches("^.*[^aeiouB]y$"))
        methodName = new StringBuilder(
            String.valueOf(methodName.substring(0, methodName.length() - 1))).append(
            "ies").toString();
      else if (methodName.endsWith("y"))
        methodName = new StringBuilder(String.valueOf(methodName))
            .append("s").toString();
      else if (methodName.equals("getSubvertex"))
        methodName = "getSubvertices";
      else if (methodName.endsWith("f") || methodName.endsWith("fe"))
        methodName = new StringBuilder(String.valueOf(methodName)).append(
            "ves").toString();
      else if (methodName.endsWith("ch") || methodName.endsWith("sh")
          || methodName.endsWith("x"))
        methodName = new StringBuilder(String.valueOf(methodName)).append(
            "es").toString();
      else if (methodName.endsWith("child") || methodName.endsWith("Child"))
        methodName = new StringBuilder(String.valueOf(methodName)).append(
            "ren").toString();
      else if (methodName.endsWith("data") || methodName.endsWith("Data"))
        methodName = new StringBuilder(String.valueOf(methodName)).toString();
      else if (!methodName.endsWith("s"))
        methodName = new StringBuilder(String.valueOf(methodName)).append(
            "s").toString();

      // getDeclaredMethods lists only methods declared by the instance class itself, not inherited
      // ones. A plural getter that exists only on a supertype therefore counts as not found.
      boolean found = false;
      for (Method method : getMetaObjectFacade().getMetaObject()
          .getInstanceClass().getDeclaredMethods()) {
        found = method.getName().equals(methodName);
        if (found)
          break;
      }
      // If no declared method matches the guess, the singular getter name is used again.
      if (!found)
        methodName = new StringBuilder("get").append(
            StringUtils.capitalize(getFeature().getName())).toString();
    }
    // For example, a matched plural gives "return current.getProperties();".
    return new StringBuilder("return current.").append(methodName)
        .append("();").toString();
  }
  
  /**
   * The access failure is rethrown as a SecurityException that keeps the message. The return
   * metaobject is passed along so the copy returns the same type.
   */
  public MOFAction copy(scriptor.generic.kernel.Package _package, Category category, String name) {
    try {
      _package.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
    } catch (LmException e) {
      throw new SecurityException(e.getMessage());
    }
    return _package.addService(new ManageableAction.Declaration(category, name, getParameters(), getReturnType()), getSource(), getReturnMeta());
  }
  
  public void setOwner(Scenario scenario) {
  }

  /**
   * Unlike SystemMacro, services built from features are reported as not registrable.
   */
  public boolean isRegistrable() {
    return false;
  }
}
