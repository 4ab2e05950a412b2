/*
 * Serializes a list of trace steps into an XML document written as UTF-8 to a stream. fileOut
 * writes the root element and header, then hands each top-level step to writeStep, which picks a
 * per-kind writer by runtime type. Those writers share writeActionStepBody and writeStepBody, and
 * writeStepBody calls back into writeStep for sub-steps, so nesting in the XML mirrors the step
 * tree. Indentation grows by two spaces per level through the prefix argument. Model objects are
 * described through the generation manager's project, so that manager must be set before writing.
 */
package scriptor.generic.io.internal;

import com.mia.core.util.XMLEncoder;
import com.mia.gen.util.MiaGenEcoreUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.TraceWriter;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.trace.CallStatistics;
import scriptor.generic.trace.FileTemplateStep;
import scriptor.generic.trace.GenerationUnitStep;
import scriptor.generic.trace.LauncherStep;
import scriptor.generic.trace.MacroStep;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.ServiceStep;
import scriptor.generic.trace.TextScriptStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

class XMLTraceWriter extends XMLWriter implements TraceWriter {

	/**
	 * Written as the version attribute of the fileHeader element by fileOut.
	 */
	public static final int WRITER_VERSION = 2;

	private GenerationManager generationManager;

	XMLTraceWriter(Scriptor aScriptor, GenerationManager aGenerationManager) {
		super(aScriptor);
		generationManager = aGenerationManager;
	}

	/**
	 * Emits a self-closing JavaObject element from the object's toString and runtime class name. A
	 * null object yields the literal text "null" for both attributes, so null is written without
	 * throwing.
	 */
	protected void writeJavaObject(Object object, Writer out, String prefix)
		throws IOException {
		if (object != null) {
			out.write(
				prefix
					+ "<JavaObject toString=\""
					+ encode(object.toString())
					+ "\" class=\""
					+ encode(object.getClass().getName())
					+ "\"/>"
					+ LF);
		} else {
			out.write(
				prefix
					+ "<JavaObject toString=\"null\" class=\"null\"/>"
					+ LF);
		}
	}

	/**
	 * Overrides the base encoder with XMLEncoder.encode, so every attribute this writer produces
	 * goes through this method, including those the inherited writeHeader emits through
	 * writeAttribute.
	 */
	public String encode(String aString) {
		return XMLEncoder.encode(aString);
	}
	public void fileOut(List<TraceStep> traces, OutputStream anOutputStream)
		throws IOException {
		// Closing this writer at the end also closes the caller's stream, so fileOut must be the
		// last use of anOutputStream.
		Writer out = new OutputStreamWriter(anOutputStream, "UTF-8");

		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LF);

		out.write("<Trace>" + LF);
		this.writeHeader(WRITER_VERSION, out, "  ");

		// Top-level steps sit at four spaces, one level inside Step.subSteps, which is itself two
		// spaces inside Trace.
		out.write("  <Step.subSteps>" + LF);
		Iterator i = traces.iterator();
		while (i.hasNext()) {
			TraceStep step = (TraceStep) i.next();
			this.writeStep(step, out, "    ");
		}
		out.write("  </Step.subSteps>" + LF);

		out.write("</Trace>");

		out.close();
	}
	/**
	 * The first matching check wins, so a subtype must be tested before its supertype. A launcher
	 * step, the root of a scenario launch, is written with its sub-steps. Steps of any other type
	 * are skipped, along with all their sub-steps.
	 */
	protected void writeStep(TraceStep step, Writer out, String prefix)
		throws IOException {
		if (step instanceof ScenarioStep) {
			this.writeScenarioStep((ScenarioStep) step, out, prefix);
		} else if (step instanceof GenerationUnitStep) {
			this.writeGenerationUnitStep(
				(GenerationUnitStep) step,
				out,
				prefix);
		} else if (step instanceof LauncherStep) {
			this.writeLauncherStep((LauncherStep) step, out, prefix);
		} else if (step instanceof FileTemplateStep) {
			this.writeFileScriptStep((FileTemplateStep) step, out, prefix);
		} else if (step instanceof TextScriptStep) {
			this.writeTextScriptStep((TextScriptStep) step, out, prefix);
		} else if (step instanceof MacroStep) {
			this.writeMacroStep((MacroStep) step, out, prefix);
		} else if (step instanceof ServiceStep) {
			this.writeServiceStep((ServiceStep) step, out, prefix);
		}
	}
	/**
	 * Only the action's name is recorded here; its parameters are written separately by
	 * writeActionStepBody.
	 */
	protected void writeAction(MOFAction action, Writer out, String prefix)
		throws IOException {
		out.write(
			prefix
				+ "<Action name=\""
				+ encode(action.getName())
				+ "\"/>"
				+ LF);
	}
	protected void writeScenarioStep(
		ScenarioStep step,
		Writer out,
		String prefix)
		throws IOException {
		out.write(
			prefix
				+ "<ScenarioStep name=\""
				+ encode(step.getName())
				+ "\">"
				+ LF);
		this.writeStepBody(step, out, prefix + "  ");
		out.write(prefix + "</ScenarioStep>" + LF);
	}

	protected void writeGenerationUnitStep(
		GenerationUnitStep step,
		Writer out,
		String prefix)
		throws IOException {
		out.write(
			prefix
				+ "<GenerationUnitStep name=\""
				+ encode(step.getName())
				+ "\">"
				+ LF);
		this.writeStepBody(step, out, prefix + "  ");
		out.write(prefix + "</GenerationUnitStep>" + LF);
	}
	protected void writeLauncherStep(
		LauncherStep step,
		Writer out,
		String prefix)
		throws IOException {
		out.write(
			prefix
				+ "<LauncherStep name=\""
				+ encode(step.getName())
				+ "\">"
				+ LF);
		this.writeStepBody(step, out, prefix + "  ");
		out.write(prefix + "</LauncherStep>" + LF);
	}
	/**
	 * Shares writeScriptStepBody with text steps, so its body is also tagged TextStep.body.
	 */
	protected void writeFileScriptStep(
		FileTemplateStep step,
		Writer out,
		String prefix)
		throws IOException {
		out.write(prefix + "<FileTemplateStep>" + LF);
		this.writeScriptStepBody(step, out, prefix + "  ");
		out.write(prefix + "</FileTemplateStep>" + LF);
	}

	/**
	 * The meta attribute is the qualified name of the extended EClass that the generation
	 * manager's project returns for the object, so this call needs a non-null manager with a
	 * project.
	 */
	protected void writeObject(
		org.eclipse.emf.ecore.EObject object,
		Writer out,
		String prefix)
		throws IOException {
		out.write(
			prefix
				+ "<Object name=\""
				+ encode(object.toString())
				+ "\" meta=\""
				+ encode(
					MiaGenEcoreUtil.getQualifiedName(
						generationManager.getProject().getExtendedEClass(
							object),
						generationManager.getProject()))
				+ "\"/>"
				+ LF);
	}
	protected void writeServiceStep(
		ServiceStep step,
		Writer out,
		String prefix)
		throws IOException {
		out.write(prefix + "<ServiceStep>" + LF);
		this.writeActionStepBody(step, out, prefix + "  ");

		// The returnedObjects wrapper is left out when nothing was returned. Each entry becomes an
		// Object element for EMF objects and a JavaObject element for anything else, including
		// null.
		if (!step.getReturnedObjects().isEmpty()) {
			out.write(prefix + "  <ServiceStep.returnedObjects>" + LF);
			Iterator i = step.getReturnedObjects().iterator();
			while (i.hasNext()) {
				Object object = i.next();
				if (object instanceof org.eclipse.emf.ecore.EObject) {
					this.writeObject(
						(org.eclipse.emf.ecore.EObject) object,
						out,
						prefix + "    ");
				} else {
					this.writeJavaObject(object, out, prefix + "    ");
				}
			}
			out.write(prefix + "  </ServiceStep.returnedObjects>" + LF);
		}
		out.write(prefix + "</ServiceStep>" + LF);
	}
	/**
	 * The local attributes come from this step's own timing, and the global ones come from the
	 * trace's statistics aggregated for the step. When the trace has no statistics for the step,
	 * no element is written.
	 */
	protected void writeStatistics(TraceActionStep step, Writer out, String prefix) throws IOException {
		CallStatistics stat = step.getTrace().getCallStatistics(step);
		if (stat != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(prefix + "<Statistics");
			buffer.append(" localTime=\"" + step.getExecutionTime() + "\"");
			buffer.append(" localPercentage=\"" + step.getExecutionPercentage() + "\"");
			buffer.append(" globalNbCalls=\"" + stat.getCallsNumber() + "\"");
			buffer.append(" globalTime=\"" + stat.getExecutionTime() + "\"");
			buffer.append(" globalPercentage=\"" + stat.getExecutionPercentage() + "\"");
			buffer.append("/>" + LF);
			out.write(buffer.toString());
		}
	}
	/**
	 * Each child is indented two spaces deeper than the wrapper: a body at six spaces puts
	 * Step.subSteps at six and its children at eight. No wrapper is written for a leaf step.
	 */
	protected void writeStepBody(TraceStep step, Writer out, String prefix)
		throws IOException {
		if (!step.getSubsteps().isEmpty()) {
			out.write(prefix + "<Step.subSteps>" + LF);

			for (Iterator i = step.getSubsteps().iterator(); i.hasNext();) {
				this.writeStep(
					(TraceStep) i.next(),
					out,
					prefix + "  ");
			}

			out.write(prefix + "</Step.subSteps>" + LF);
		}
	}
	/**
	 * Children are written in a fixed order: action, target object, parameters, sub-steps, then
	 * statistics.
	 */
	protected void writeActionStepBody(
		TraceActionStep step,
		Writer out,
		String prefix)
		throws IOException {
		if (step.getAction() != null) {
			this.writeAction(step.getAction(), out, prefix);
		}
		if (step.getObject() != null) {
			this.writeObject(step.getObject(), out, prefix);
		}

		Iterator values = step.getParameters().iterator();
		if (values.hasNext()) {
			out.write(prefix + "<Parameters>" + LF);

			// Values are matched to declared parameters by position, and the loop stops at
			// whichever list ends first. With three declared parameters and two values, values
			// runs out when i reaches 2, so two Parameter elements are written.
			ManageableAction.Parameter[] parameters = step.getAction().getParameters();
			for (int i = 0; values.hasNext() && i < parameters.length; i++) {
				ManageableAction.Parameter parameter = parameters[i];
				Object value = values.next();

				String valueOutput = null;
				if (value != null) {
					valueOutput =
						"toString=\""
							+ encode(value.toString())
							+ "\" class=\""
							+ encode(value.getClass().getName())
							+ "\"";
				} else {
					valueOutput = "toString=\"null\" class=\"null\"";
				}

				out.write(
					prefix
						+ "  <Parameter name=\""
						+ encode(parameter.getName())
						+ "\" "
						+ valueOutput
						+ "/>"
						+ LF);
			}

			out.write(prefix + "</Parameters>" + LF);
		}

		this.writeStepBody(step, out, prefix);
		this.writeStatistics(step, out, prefix);
	}
	protected void writeTextScriptStep(
		TextScriptStep step,
		Writer out,
		String prefix)
		throws IOException {
		out.write(prefix + "<TextStep>" + LF);
		this.writeScriptStepBody(step, out, prefix + "  ");
		out.write(prefix + "</TextStep>" + LF);
	}
	/**
	 * The result wrapper is always written, even when the macro returned null.
	 */
	protected void writeMacroStep(MacroStep step, Writer out, String prefix)
		throws IOException {
		out.write(prefix + "<MacroStep>" + LF);
		this.writeActionStepBody(step, out, prefix + "  ");
		out.write(prefix + "  <MacroStep.result>" + LF);
		this.writeJavaObject(step.getResult(), out, prefix + "    ");
		out.write(prefix + "  </MacroStep.result>" + LF);
		out.write(prefix + "</MacroStep>" + LF);
	}
	protected void writeScriptStepBody(ScriptStep step, Writer out, String prefix)
		throws IOException {
		this.writeActionStepBody(step, out, prefix);
		// The encoded body text goes directly between the tags with no prefix or line break, so it
		// is not indented or padded.
		out.write(prefix + "<TextStep.body>");
		out.write(encode(step.getBody()));
		out.write("</TextStep.body>" + LF);
	}
}
