/*
 * Resolves the step responsible for a selected text by turning the selection index, relative to
 * the step's own text, into an absolute range. For example, an offset of 10, index 3 and text
 * "abc" give the range 13 to 16; an unset, negative offset counts as 0. If nothing narrower is
 * found, the starting item itself is returned when it is a step.
 */
package scriptor.generic.trace;

public class SearchResponsibleTrace{
	
	private SearchableTraceItem originalTraceStep;
	private String selectedText;
	private int indexOfSelectedText;	

	public SearchResponsibleTrace(SearchableTraceItem originalTraceStep, String selectedText, int indexOfSelectedText) {
		super();
		this.originalTraceStep = originalTraceStep;
		this.selectedText = selectedText;
		this.indexOfSelectedText = indexOfSelectedText;

	}	
	

	public TraceStep search() {
		int offset = originalTraceStep.getOffset() < 0 ? 0 : originalTraceStep.getOffset();
		TraceStep result = originalTraceStep.getStepContainingSelectedText(indexOfSelectedText + offset,	indexOfSelectedText + offset + selectedText.length(), selectedText);
		if (result == null && originalTraceStep instanceof TraceStep) 
			result = (TraceStep)originalTraceStep;
		
		return result;

	}


}
