/*
 * An action of kind "ConditionMacro", built from a kernel MacroCondition or from fields, and in
 * the field-based case its return type is always boolean.
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.TypeKind;

public class BasicConditionMacro extends BasicAction {

  public BasicConditionMacro(MacroCondition conditionMacro) {
    super(conditionMacro);
  }
  
  public BasicConditionMacro(String aName, String aMetaObject, String aCategory, String aText) {
    super(aName, TypeKind.PrimitiveType.BOOLEAN, aMetaObject, aCategory, aText);
  }

  public static String kind() {
    return "ConditionMacro";
  }

  public String getKind() {
    return BasicConditionMacro.kind();
  }
  
}
