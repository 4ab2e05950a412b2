/*
 * Holds the text produced by running a Template on a target, plus a flag for a failed
 * precondition; output is stored interned, and clearing it leaves an empty string rather than
 * null.
 */
package scriptor.generic.generation;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Template;

/**
 * A result from running a script
 */
public abstract class BuildScriptResult extends BuildResult implements IFailedPreconditionAware {
	
	private boolean failedPrecondition;
	private String output;

	public BuildScriptResult(GenerationManager manager, Template script, EObject target) {
		super(manager, script, target);
	}
	
	BuildScriptResult() {
	}

	@Override
	void clearOutput() {
		output = "";
	}


	@Override
	public String getOutput() {
		return output;
	}

	@Override
	public boolean isFailedPrecondition() {
		return failedPrecondition;
	}

	/**
	 * A null argument is stored as the text "null", so clearOutput assigns the empty string
	 * directly instead of calling this.
	 */
	@Override
	void setOutput(Object output) {
		this.output = String.valueOf(output).intern();
	}

	public void setFailedPrecondition(boolean failedPrecondition) {
		this.failedPrecondition = failedPrecondition;
	}

}
