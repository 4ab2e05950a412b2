/*
 * Action wrapper for post-write action macros, reporting kind "PostWriteActionMacro". It is built
 * either from a kernel MacroPostWriteAction or from name, meta object, category and text, with the
 * return type fixed to void.
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.TypeKind;

public class BasicPostWriteActionMacro extends BasicMacro {

	public static String kind() {
		return "PostWriteActionMacro";
	}

	@Override
	public String getKind() {
		return BasicPostWriteActionMacro.kind();
	}

	public BasicPostWriteActionMacro(MacroPostWriteAction macroPostWriteAction) {
		super(macroPostWriteAction);
	}

	public BasicPostWriteActionMacro(String aName, String aMetaObject, String aCategory, String aText) {
		super(aName, TypeKind.VoidType.VOID, aMetaObject, aCategory, aText);
	}

}
