package scriptor.generic.trace;

import com.mia.gen.util.MiaGenEcoreUtil;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Macro;

public class MacroStep extends TraceActionStep {

	private Object fResult;
	private int fOffset = -1;
	private int fLength = -1;

	MacroStep(EObject object, Macro action, Collection<?> parameters) {
		super(object, action, parameters);
	}

	/**
	 * Once fOffset is set, fResult holds the whole parent string and this step's own text is the
	 * slice [fOffset, fOffset + fLength). For example, offset 4 and length 3 on "abc xyz def" give
	 * "xyz".
	 */
	public Object getResult() {
		if (fOffset < 0) {
			return fResult;
		} else {
			return ((String) fResult).substring(fOffset, fOffset + fLength);
		}
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	/**
	 * Return the return type name which may differ from the action returnType
	 * (eg. if @return returns 'AObject' I could return a 'BObject at runtime.)
	 * 
	 * @return the return type name
	 */
	public String getReturnTypeName() {
		if (getResult() == null) {
			return "";
		} else if (getResult() instanceof EObject) {
			EClass extendedEclass = getAction().getMMScriptsManager().getProject().getExtendedEClass((EObject) getResult());
			return MiaGenEcoreUtil.getQualifiedName(extendedEclass, getAction().getMMScriptsManager().getProject());
		} else {
			Class<?> returnType = getResult().getClass();
			if (returnType.isArray()) {
				return "Object[]";
			}
			return returnType.getName();
		}
	}

	@Override
	protected void setResult(Object result) {
		// Booleans are stored as the shared Boolean.TRUE or Boolean.FALSE constants, never as
		// other Boolean instances.
		if (result instanceof Boolean) {
			fResult = ((Boolean) result).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
		} else {
			fResult = result;
		}
	}

	@Override
	protected void fireTopLevelAction() {
		// Only String results are announced to the top level; other result types fire nothing.
		if (getResult() instanceof String) {// String are interned
			fResult = ((String) fResult).intern();
			fireTopLevelAction((String) fResult);
		}
	}

	@Override
	protected int fireParentResult(String parentResult, int offset) {
		// TODO : Non String aspect
		String body;
		if (fResult instanceof String) {
			body = (String) fResult;
		} else {
			// not a part of the parent?
			body = "";
		}
		// Empty or non-String results are not located in the parent, and the offset is returned
		// unchanged so the next sibling searches from the same place.
		if (body.length() > 0) {
			// the content should be interned
			int index = parentResult.indexOf(body, offset);
			// If there is no match after offset, the search restarts from 0, so repeated text may
			// map to an earlier occurrence.
			if (index < 0) {
				index = parentResult.indexOf(body, 0);// start over
			}
			if (index >= 0) {
				fOffset = index;
				fLength = body.length();
				// but if we are here then the result is a String :
				fResult = parentResult;// share the same instance
				// fire on substeps :
				int subOffset = fOffset;
				for (TraceStep step : getSubsteps()) {
					// Every substep is assumed to be a TraceActionStepContainer; any other type
					// throws ClassCastException.
					TraceActionStepContainer subStep = (TraceActionStepContainer) step;
					// Each substep searches from where the previous sibling ended, starting at this
					// step's start.
					subOffset = subStep.fireParentResult(parentResult, subOffset);
				}
				// Returning the end of the match lets the caller's next sibling search after this
				// text.
				return fOffset + fLength;
			}
		}
		return offset;
	}

	@Override
	public String getResultAsString() {
		return String.valueOf(getResult());
	}

	public TraceStep getStepContainingSelectedText(int start, int end, String selectedText) {
		TraceStep result = null;
		if (getResultAsString().contains(selectedText)) {
			// A negative fOffset means the step was never located in a parent, so any selection
			// range is accepted.
			if ((start >= fOffset && end <= fOffset + getResultAsString().length()) || fOffset < 0) {
				Iterator<?> i = getSubsteps().iterator();
				while (i.hasNext() && result == null) {
					Object step = i.next();
					if (step instanceof SearchableTraceItem) {
						result = ((SearchableTraceItem) step).getStepContainingSelectedText(start, end, selectedText);
					}
				}
				// When no substep matches, earlier steps are tried, and this step is used only as
				// the last resort.
				if (result == null) {
					result = getPreviousStepContainingSelectedText(selectedText);
				}
				if (result == null) {
					result = this;
				}
			}
		}
		return result;
	}

}
