/*
 * Records one path evaluation in a generation trace: the calls from index fStart onward name the
 * step, and the BuildPathResult set later supplies its text. Once the parent's result string is
 * known, fireParentResult finds this path's value inside it, stores the offset and passes the
 * string on to each container substep in turn. The selection lookups then use that offset to
 * narrow down which substep produced the selected text.
 */
package scriptor.generic.trace;

import com.mia.gen.metrics.AbstractMetricsData;
import com.mia.gen.metrics.MetricsData;
import com.mia.openapi.Call;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.BuildPathResult;

public class PathStep extends TraceActionStepContainer {

	public static final String KIND_PATH = "Path Step";
	public static final String KINDS_PATH = "Path Steps";
	private final Call[] fPathElements;
	private final int fStart;
	private final String fSeparator;
	private BuildPathResult fResult;
	private int fOffset = -1;

	public PathStep(EObject object, Call[] pathElements, int start, String separator) {
		super(object);
		fPathElements = pathElements;
		fSeparator = separator;
		fStart = start;
	}

	public int getStart() {
		return fStart;
	}

	public String getSeparator() {
		return fSeparator;
	}

	public BuildPathResult getResult() {
		return fResult;
	}

	public void setResult(BuildPathResult result) {
		fResult = result;
	}

	@Override
	public String basicGetName() {
		StringBuilder name = new StringBuilder();
		// Joins the codes from fStart to the end with dots; with elements a, b, c and fStart 1 the
		// name is "b.c". If fStart is at or past the length, the name is empty.
		for (int i = fStart; i < fPathElements.length; i++) {
			if (name.length() > 0) {
				name.append(".");
			}
			name.append(fPathElements[i].getCode());
		}
		return name.toString();
	}

	@Override
	MetricsData createMetricsData() {
		return new AbstractMetricsData(this, getRootParent()) {
			public TraceStep getStep() {
				return PathStep.this;
			}

			public String getPath() {
				return null;
			}
		};
	}

	@Override
	public String getResultAsString() {
		// An unset result gives an empty string rather than null.
		String result = "";
		if (fResult != null) {
			result = fResult.getValue();
		}
		return result;
	}

	@Override
	public String getKind() {
		return PathStep.KIND_PATH;
	}

	@Override
	public String getKinds() {
		return PathStep.KINDS_PATH;
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	public TraceStep getTopLevelStepReceivingParameterContainingSelectedText(String selectedText) {
		TraceStep result = null;
		for (TraceStep subStep : getSubsteps()) {
			if (subStep instanceof SearchableTraceItem) {
				result = ((SearchableTraceItem) subStep).getTopLevelStepReceivingParameterContainingSelectedText(selectedText);
			}
			if (result != null) {
				break;
			}
		}
		return result;
	}

	public TraceStep getStepResultingInParameterContainingSelectedText(String selectedText) {
		TraceActionStep result = null;
		// First pass: find the first String parameter of an action substep that contains the
		// selection. The flag stops both loops at that match, and if nothing matches,
		// parameterResult stays empty.
		String parameterResult = "";
		boolean goOn = true; 
			for (TraceStep subStep : getSubsteps()) {
				if (subStep instanceof TraceActionStep) {
					for (Object param : ((TraceActionStep)subStep).getParameters()) {
						if (param instanceof String) {
							if (((String)param).contains(selectedText)) {
								parameterResult = (String) param;
								goOn = false;
								break;
							}
						}
					}
				}
				if (!goOn) {
					break;
				}
			}
		// Second pass: only siblings before this step are checked, and the first whose result
		// string equals the matched parameter is returned.
		for (TraceStep subStep: getParent().getSubsteps()) {
			if (subStep == this) {
				break;
			} else if (subStep.getResultAsString().equals(parameterResult)) {
				result = (TraceActionStep) subStep;
				break;
			}
		}
		return result;
	}

	public TraceStep getStepContainingSelectedText(int start, int end, String selectedText) {
		TraceStep result = null;
		if (getResultAsString().contains(selectedText)) {
			// A negative offset means this step was never located in a parent result, so the range
			// check is skipped. The result is null when no substep matches.
			if (fOffset < 0 || (start >= fOffset && end <= fOffset + getResultAsString().length())) {
				Iterator<?> i = getSubsteps().iterator();
				while (i.hasNext() && result == null) {
					Object step = i.next();
					if (step instanceof SearchableTraceItem) {
						result = ((SearchableTraceItem) step).getStepContainingSelectedText(start, end, selectedText);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void setResult(Object result) {
		// A Throwable is recorded as the step's error and leaves fResult unchanged.
		if (result instanceof Throwable) {
			setError((Throwable) result);
		} else {
			fResult = (BuildPathResult) result;
		}
	}

	@Override
	protected void fireTopLevelAction() {
		if (fResult != null) {
			fireTopLevelAction(fResult.getValue());
		}
	}

	@Override
	protected int fireParentResult(String result, int offset) {
		// A missing or empty result leaves fOffset at its old value and returns the incoming
		// offset, so the next sibling searches from the same place.
		if (fResult != null && !fResult.isEmpty()) {
			String content = fResult.getValue();
			// The search starts at the given offset so that repeated text maps to successive
			// occurrences. In "x.y x.y" the first match is at 0, the method returns 3, and the
			// next search for "x.y" finds 4.
			int index = result.indexOf(content, offset);
			if (index < 0) {
				index = result.indexOf(content, 0);// start over
			}
			if (index >= 0) {
				fOffset = index;
				int previousOffSet = fOffset;
				// Substeps that are not containers are skipped and do not move the search
				// position.
				for (TraceStep step : getSubsteps()) {
					// TraceItem(Epack) add Call and link function !!!
					// -> make a link on the result :
					if (step instanceof TraceActionStepContainer) {
						TraceActionStepContainer subStep = (TraceActionStepContainer) step;
						previousOffSet = subStep.fireParentResult(result, previousOffSet);
					}
				}
				return fOffset + content.length();
			}
		}
		return offset;
	}

}
