/*
 * Reports an action name defined in two packages, and getMessage builds the text from the stored
 * parts. For example, action gen, nbParam 2 and packages a and b give: Duplicate action "gen" with
 * 2 parameter(s) in package "a". In conflict with an action of the same name in package "b".
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.DuplicateNameException;

public class DuplicateScriptException extends DuplicateNameException {

	private String action;
	private String nbParam;
	private String pkg1; // package name
	private String pkg2; // package name

	public DuplicateScriptException(String action, String nbParam, String pkg1, String pkg2) {
		super(action);
		this.action = action;
		this.nbParam = nbParam;
		this.pkg1 = pkg1;
		this.pkg2 = pkg2;
	}

	 public String getMessage() {
		return "Duplicate action \"" + action + "\" with " + nbParam + " parameter(s) in package \"" + pkg1 + "\"." +
				" In conflict with an action of the same name in package \"" + pkg2 + "\".";
	}
}
