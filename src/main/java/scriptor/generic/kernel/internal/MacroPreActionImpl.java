/*
 * Macro run as a pre-action: of its type tests only isPreAction answers true, its property type is
 * the pre-action value, and it holds no state of its own.
 */
package scriptor.generic.kernel.internal;

import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.ScriptProperty;

public class MacroPreActionImpl extends MacroImpl implements MacroPreAction {

    MacroPreActionImpl(PackageImpl pkg, IActionDeclaration declaration, String source) throws DuplicateNameException {
        // The code is built from the source before the signature is set, and the return type comes
        // from the declaration unchanged.
        super(pkg,declaration);
        setCode(new ActionCode(pkg.getDefaultImportSet(), this, declaration.getName(), source));
        basicSetSignature(declaration.getName(), declaration.getParameters(), declaration.getReturnType());
    }

	public boolean isBeginTag() {
		return false;
	}

	public boolean isEndTag() {
		return false;
	}

	public boolean isFilename() {
		return false;
	}

	public boolean isPrecondition() {
		return false;
	}

	public boolean isPreAction() {
		return true;
	}

	public boolean isPostAction() {
		return false;
	}

	public boolean isPostWriteAction() {
		return false;
	}

	public String propertyType() {
		return ScriptProperty.PREACTION.getValue();
	}
	
}
