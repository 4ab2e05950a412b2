/*
 * Action wrapper for pre-action macros, reporting kind "PreActionMacro". It is built from a kernel
 * MacroPreAction, or from name, meta object, category and text with a void return type.
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.TypeKind;

public class BasicPreActionMacro extends BasicMacro {

	public static String kind() {
		return "PreActionMacro";
	}

	@Override
	public String getKind() {
		return BasicPreActionMacro.kind();
	}

	public BasicPreActionMacro(MacroPreAction action) {
		super(action);
	}

	public BasicPreActionMacro(String aName, String aMetaObject, String aCategory, String aText) {
		super(aName, TypeKind.VoidType.VOID, aMetaObject, aCategory, aText);
	}
}
