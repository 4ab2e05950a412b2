/*
 * Trace items that can report their result text, their offset, and the step responsible for a
 * selected piece of output.
 */
package scriptor.generic.trace;

public interface SearchableTraceItem {
	TraceStep getStepContainingSelectedText(int start, int end, String selectedText);

	TraceStep getPreviousStepContainingSelectedText(String selectedText);

	TraceStep getTopLevelStepReceivingParameterContainingSelectedText(String selectedText);

	TraceStep getStepResultingInParameterContainingSelectedText(String selectedText);

	String getResultAsString();

	int getOffset();
}
