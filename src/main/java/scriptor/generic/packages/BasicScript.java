/*
 * Represents a script action whose return type is string, built either from a kernel template or
 * from plain strings. Besides what BasicAction holds, it carries a file encoding and a visibility.
 * becomeBasicFileTemplate turns it into a BasicFileTemplate with the same fields and swaps that
 * template in for the script inside the owning package.
 */
package scriptor.generic.packages;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;

public class BasicScript extends BasicAction  {

	public  static String kind() {
		return "Script";
	}

	public String getKind() {
		return kind();
	}

public BasicScript(Template action) {
	super(action);
	// Only file templates carry a visibility; for any other template it stays null.
	if (action instanceof FileTemplate) {
		setVisibilityKind(((FileTemplate)action).getVisibility());
	}
}

public BasicScript(String aName, String aMetaObject, String aCategory, String aText, String fileEncoding) {
	super(aName, TypeKind.PrimitiveType.STRING, aMetaObject, aCategory, aText);
	setFileEncoding(fileEncoding);
}

public BasicScript(String aName, String aMetaObject, String aCategory, String aText) {
	super(aName, TypeKind.PrimitiveType.STRING, aMetaObject, aCategory, aText);
}

/**
 * The script needs an owning package, because that package is dereferenced to swap the actions:
 * the replacement is added first, then this script is removed. Documentation is copied separately
 * because the constructor does not take it.
 */
public BasicFileTemplate becomeBasicFileTemplate() {
	BasicFileTemplate action = new BasicFileTemplate(getName(), getMetaObject(), getCategory(), getText(), getFileEncoding(), this.getVisibilityKind());
	action.setDocumentation(getDocumentation());
	getBasicPackage().basicActionsAdd(action);
	getBasicPackage().basicActionsRemove(this);
	return action;
}

private String fileEncoding;
public String getFileEncoding() {
	return fileEncoding;
}

public void setFileEncoding(String aValue) {
	fileEncoding = aValue;
}

private VisibilityKind visibilityKind;

public VisibilityKind getVisibilityKind() {
	return visibilityKind;
}

public void setVisibilityKind(VisibilityKind visibilityKind) {
	this.visibilityKind = visibilityKind;
}
}
