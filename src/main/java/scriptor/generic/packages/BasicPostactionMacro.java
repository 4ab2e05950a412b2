/*
 * Action wrapper for post-action macros, reporting kind "PostactionMacro". It is built from a
 * kernel MacroPostaction, or from name, meta object, category and text with a void return type.
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.TypeKind;

public class BasicPostactionMacro extends BasicMacro {

	public static String kind() {
		return "PostactionMacro";
	}

	@Override
	public String getKind() {
		return BasicPostactionMacro.kind();
	}

	public BasicPostactionMacro(MacroPostaction action) {
		super(action);
	}

	public BasicPostactionMacro(String aName, String aMetaObject, String aCategory, String aText) {
		super(aName, TypeKind.VoidType.VOID, aMetaObject, aCategory, aText);
	}
}
