/*
 * Holds the result of running a macro as an arbitrary output object that is always reported as
 * screen output. Callers check it with checkOutput, which rethrows a recorded error, and save
 * writes the output's string form to a file.
 */
package scriptor.generic.generation;

import com.mia.core.util.AbortedException;

import java.io.File;
import java.io.IOException;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.kernel.Macro;

public class BuildMacroResult extends BuildResult {
	
	private Object output;

	public BuildMacroResult(GenerationManager manager,
			Macro action, EObject target) {
		super(manager, action, target);
	}
	
	public GenerationKind getGenerationKind() {
		return GenerationKind.SCREEN;
	}

	/**
	 * Does nothing, so getGenerationKind keeps returning SCREEN whatever kind is passed.
	 */
	void setGenerationKind(GenerationKind kind) {
	}

	/**
	 * @return The macro output, null if none.
	 */
	public Object getOutput() {
		return output;
	}
	
	void setOutput(Object output) {
		this.output = output;
	}
	
	/**
	 * An AbortedException is rethrown unchanged, and any other error is wrapped in an
	 * EvaluationException that carries only its message.
	 */
	void checkOutput() throws EvaluationException {
		if (this.hasError()) {
			if (this.getError() instanceof AbortedException)
				throw (AbortedException) this.getError();

			throw new EvaluationException(this.getError().getMessage());
		}
	}
	
	/**
	 * @return Class name, array returns "Object[]" string, empty if no output.
	 */
	public String getReturnTypeName() {
		if (this.getOutput() == null)
			return "";
		
		Class returnType = this.getOutput().getClass();
		// Every array type, primitive arrays included, is reported as "Object[]". A String output
		// gives "java.lang.String".
		if (returnType.isArray())
			return "Object[]"; //$NON-NLS-1$
		
		return returnType.getName();
	}
	
	void evaluationCompleted() {
		// Output is cleared only when there is an error, so a successful macro keeps its output.
		if (hasError()) {
			// Be sure that everything is null
			clearOutput();
		}
	}
	
	public void save(File file) throws IOException {
		// String.valueOf turns a null output into the text "null", so the file is still written.
		save(file, String.valueOf(getOutput()), getManager().getLaunchConfiguration().getLineSeparator());
	}

}
