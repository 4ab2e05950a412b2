/*
 * Holds the outcome of running a MacroService on a target: the returned value wrapped as a list,
 * along with the value's runtime class for display. The result is always shown on screen, and save
 * writes the list's string form with the launch configuration's line separator.
 */
package scriptor.generic.generation;

import com.mia.core.util.AbortedException;
import com.mia.openapi.DefaultMIAObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.kernel.MacroService;

public class BuildServiceResult extends BuildResult{

	private List output;
	private Class returnType;

	public BuildServiceResult(GenerationManager manager, MacroService service, EObject target){
		super(manager, service, target);
	}

	public GenerationKind getGenerationKind() {
		return GenerationKind.SCREEN;
	}

	@Override
	public void save(File outputFile) throws IOException {
		save(outputFile, String.valueOf(getOutput()), getManager().getLaunchConfiguration().getLineSeparator());
	}	

	@Override
	void setGenerationKind(GenerationKind generationKind) {
	}

	public List getOutput() {
		return output;
	}

	/**
	 * The class is taken before wrapping, so the type name reflects the raw return value; a null
	 * value leaves the type null.
	 */
	@Override
	void setOutput(Object output) {
		returnType = output != null ? output.getClass() : null;
		this.output = DefaultMIAObject.createList(output);
	}

	@Override
	void checkOutput() throws EvaluationException {
		// An AbortedException is rethrown unchanged; any other error is wrapped and keeps only its
		// message.
		if (getError() != null){
			if (getError() instanceof AbortedException)
				throw (AbortedException)getError();
			else
				throw new EvaluationException(getError().getMessage());
		}
	}

	public Class getReturnType() {
		return returnType;
	}

	/**
	 * Gives the simple class name, e.g. "java.lang.String" becomes "String", any array is shown as
	 * "Object[]", and no recorded type yields an empty string.
	 */
	public String getReturnTypeName() {
		Class c = getReturnType();
		if (c == null)
			return "";
		if (c.isArray())
			return "Object[]";
		else
			return c.getName().substring(c.getName().lastIndexOf('.') + 1);
	}

	@Override
	void evaluationCompleted() {
		// clearOutput goes through setOutput(null), so a failed run also resets the recorded
		// return type.
		if (hasError()){
			clearOutput();
		}
	}
}
