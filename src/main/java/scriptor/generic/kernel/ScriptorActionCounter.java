/*
 * Counts the actions that are not properties across every unlocked package of the given package's
 * project. The counter's own package is counted once more at the end only if it was not met while
 * iterating the project's packages and it is unlocked.
 */
package scriptor.generic.kernel;

import java.util.Iterator;

public class ScriptorActionCounter {

	public static ScriptorActionCounter getInstance(Package pkg) {
		return new ScriptorActionCounter(pkg);
	}

	private ScriptorActionCounter(Package pkg) {
		this._package = pkg;
		// The project is read once here; with a null project, getActionsCount returns 0.
		this.project = pkg.getProject();
	}

	private Project project;
	private Package _package;

	private Project getProject() {
		return project;
	}

	private Package getPackage() {
		return _package;
	}

	private int getActionsCount(Package pkg) {
		int count = 0;
		Iterator iterator = pkg.getActions().iterator();
		MOFAction action;
		while (iterator.hasNext()) {
			action = (MOFAction) iterator.next();
			// Actions flagged as properties are left out of the count.
			if( ! action.isProperty()) {
				count++;
			}
		}
		return count;
	}

	public int getActionsCount() {
		if (getProject() == null) {
			return 0;
		}
		int count = 0;
		boolean current_package_already_analyzed = false;
		Iterator iterator = getProject().getPackages();
		Package pkg;
		while (iterator.hasNext()) {
			pkg = (Package) iterator.next();
			// Once any package equals the counter's own package the flag stays true, even if that
			// package is locked and therefore not counted.
			current_package_already_analyzed = current_package_already_analyzed || pkg.equals(getPackage());
			if (pkg.getLock().isNotLocked()) {
				count += getActionsCount(pkg);
			}
		}
		// The counter's own package may not be registered in the project yet.
		if (!current_package_already_analyzed && getPackage().getLock().isNotLocked()) {
	       count += getActionsCount(getPackage());
		}
		return count;
	}

}
