/*
 * An action of kind "Macro", built either from a kernel Macro or from explicit fields with any
 * return type.
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.TypeKind;

public class BasicMacro extends BasicAction {

  public BasicMacro(Macro mofMacro) {
    super(mofMacro);
  }

  public BasicMacro(String aName, TypeKind returnType, String aMetaObject, String aCategory, String aText) {
    super(aName, returnType, aMetaObject, aCategory, aText);
  }

  public static String kind() {
    return "Macro";
  }
  
  public String getKind() {
    return BasicMacro.kind();
  }

}
