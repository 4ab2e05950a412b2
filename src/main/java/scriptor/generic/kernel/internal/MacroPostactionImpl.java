/*
 * Macro run as a post-action: of its type tests only isPostAction answers true, and its property
 * type is the post-action value. It keeps one build-file script result that callers set and read
 * back.
 */
package scriptor.generic.kernel.internal;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.ScriptProperty;

public class MacroPostactionImpl extends MacroImpl implements MacroPostaction {

	private BuildFileScriptResult result;

    MacroPostactionImpl(PackageImpl pkg, IActionDeclaration declaration, String source) throws DuplicateNameException {
        // Uses the two-argument base constructor, then builds the action code from the source
        // before setting the signature, taking the return type from the declaration as given.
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
		return false;
	}

	public boolean isPostAction() {
		return true;
	}

	public boolean isPostWriteAction() {
		return false;
	}
	
	public String propertyType() {
		return ScriptProperty.POSTACTION.getValue();
	}

	public BuildFileScriptResult getResult() {
		return result;
	}
	
	public void setResult(BuildFileScriptResult buildFileScriptResult) {
		this.result = buildFileScriptResult;
	}

}
