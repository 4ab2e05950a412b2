/*
 * Exposes one structural feature of a metaobject as a read-only macro whose script body is
 * generated from the feature instead of being written by hand. getReturnType and getSource both
 * branch first on whether the feature is many-valued and then on its data type, so the declared
 * type matches the value the generated getter call yields in the boolean, integer and float cases.
 * copy checks the "copy" right and then asks the target package to create an ordinary macro from
 * this declaration and the generated source.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;
import com.mia.resource.MiaEcoreUtil;
import com.mia.studio.common.core.internal.utils.StringUtils;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EStructuralFeature;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.TypeKind;

class SystemMacro extends SystemFeaturedMacro implements Macro {
  SystemMacro(SystemPackage _package,
              SystemCategory category,
              MetaObjectFacade metaObject,
              EStructuralFeature feature) {
    super(_package, category, metaObject, feature);
  }
  public String getKind() {
    return "Macro";
  }
  public String getKinds() {
    return "Macros";
  }
  public String type() {
    return "Macro";
  }
  /**
   * Under the metamodel named "UMLMIA", every single-valued feature reports STRING before its data
   * type is looked at. Elsewhere, a feature whose type is not an EDataType, such as an EClass
   * reference, falls through to STRING. Many-valued features always report OBJECT_ARRAY_TYPE.
   */
  public TypeKind getReturnType() {
    if (!getFeature().isMany()) {
      if (getMMScriptsManager().getMetamodelDefinition().getName().equals("UMLMIA"))
        return TypeKind.PrimitiveType.STRING;
      else if (getFeature().getEType() instanceof EDataType
          && MiaEcoreUtil.isBooleanType((EDataType) getFeature().getEType()))
        return TypeKind.PrimitiveType.BOOLEAN;
      else if (getFeature().getEType() instanceof EDataType
          && MiaEcoreUtil.isIntegerType((EDataType) getFeature().getEType())) return TypeKind.PrimitiveType.INTEGER;
      else if (getFeature().getEType() instanceof EDataType
          && MiaEcoreUtil.isFloatType((EDataType) getFeature().getEType())) return TypeKind.PrimitiveType.FLOAT;
      return TypeKind.PrimitiveType.STRING;
    } else
      return OBJECT_ARRAY_TYPE;
  }
  /**
   * Builds a one-statement body that reads the feature from `current` through "get" plus the name
   * passed through StringUtils.capitalize. For a single-valued boolean feature the result has the
   * form "return new Boolean(current.get<Name>());".
   */
  public String getSource() {
    if (!getFeature().isMany()) {
      String suffixe = "";
      // The ".toString()" suffix is appended only in the boolean, integer and float branches.
      // Under UMLMIA, a boolean feature gives "return new
      // Boolean(current.get<Name>()).toString();", which matches the STRING return type.
      if (getMMScriptsManager().getMetamodelDefinition().getName().equals("UMLMIA"))
        suffixe = ".toString()";
      if (getFeature().getEType() instanceof EDataType
          && MiaEcoreUtil.isBooleanType((EDataType) getFeature().getEType()))
        return new StringBuilder("return new Boolean(current.get").append(
            StringUtils.capitalize(getFeature().getName())).append("())")
            .append(suffixe).append(";").toString();
      else if (getFeature().getEType() instanceof EDataType
          && MiaEcoreUtil.isIntegerType((EDataType) getFeature().getEType()))
        return new StringBuilder("return new Integer(current.get").append(
            StringUtils.capitalize(getFeature().getName())).append("())")
            .append(suffixe).append(";").toString();
      else if (getFeature().getEType() instanceof EDataType
          && MiaEcoreUtil.isFloatType((EDataType) getFeature().getEType()))
        return new StringBuilder("return new Float(current.get").append(
            StringUtils.capitalize(getFeature().getName())).append("())")
            .append(suffixe).append(";").toString();
      else
        return new StringBuilder("return current.get").append(
            StringUtils.capitalize(getFeature().getName())).append("();").toString();
    } else {
      // Many-valued features return the getter's result as it is, with no wrapping and no suffix.
      return new StringBuilder("return current.get").append(
          StringUtils.capitalize(getFeature().getName())).append("();").toString();
    }
  }
  /**
   * The LmException from the access check is rethrown as an unchecked SecurityException that keeps
   * the same message. The source is generated once, at copy time, so the new macro holds that text
   * and no longer follows the feature.
   */
  public MOFAction copy(scriptor.generic.kernel.Package _package, Category category, String name) {
    try {
      _package.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
    } catch (LmException e) {
      throw new SecurityException(e.getMessage());
    }
    return _package.addMacro(
        new ManageableAction.Declaration(category, name, getParameters(), getReturnType()), getSource());
  }
  /**
   * The owner is fixed by the feature, so the given scenario is ignored.
   */
  public void setOwner(Scenario scenario) {
  }
  public boolean isRegistrable() {
    return true;
  }
}
