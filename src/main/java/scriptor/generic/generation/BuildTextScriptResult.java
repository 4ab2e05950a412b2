/*
 * Holds the string output of a text script run on a target, always shown on screen. After
 * evaluation, an error discards the output, and checkOutput turns the stored error into the
 * exception the caller sees.
 */
package scriptor.generic.generation;

import com.mia.core.util.AbortedException;

import java.io.File;
import java.io.IOException;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.kernel.Template;

/**
 * A result from running a text script
 */
public class BuildTextScriptResult extends BuildScriptResult{

	public BuildTextScriptResult(GenerationManager manager, Template script, EObject target){
		super(manager, script, target);
	}
	
	public GenerationKind getGenerationKind() {
		return GenerationKind.SCREEN;
	}

	/**
	 * The kind is fixed to screen, so any requested kind is ignored.
	 */
	void setGenerationKind(GenerationKind generationKind) {
	}

	/**
	 * An AbortedException passes through as is; other errors become an EvaluationException with
	 * the same message.
	 */
	void checkOutput() throws EvaluationException {
		if (getError() != null){
			if (getError() instanceof AbortedException){
				throw (AbortedException)getError();
			}
			else{
				throw new EvaluationException(getError().getMessage());
			}
		}
	}
	
	void evaluationCompleted() {
		if (hasError()){
			// Uses the inherited clearOutput, so the output becomes an empty string rather than
			// null.
			clearOutput();
		}
	}
	
	@Override
	public void save(File outputFile) throws IOException {
		save(outputFile, String.valueOf(getOutput()), getManager().getLaunchConfiguration().getLineSeparator());
	}
}
