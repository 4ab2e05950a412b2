/*
 * Concrete script step for text templates; it adds nothing to the inherited behaviour.
 */
package scriptor.generic.trace;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Template;

public class TextScriptStep extends ScriptStep {

	TextScriptStep(EObject object, Template action, Collection parameters) {
		super(object, action, parameters);
	}
}
