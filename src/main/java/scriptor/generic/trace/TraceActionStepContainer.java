package scriptor.generic.trace;

import com.mia.resource.MiaEcoreUtil;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.trace.util.TraceHelper;

public abstract class TraceActionStepContainer extends TraceStep implements SearchableTraceItem {
	private final EObject fObject;
	private Throwable fError;

	protected TraceActionStepContainer (EObject object) {
		fObject = object;
	}

	public GenerationTrace getTrace () {
		// A step must be attached to a parent to reach its trace.
		return getParent ().getTrace ();
	}

	public boolean isRemoved () {
		// The parent is tested for null first, so that getParent() is never dereferenced on a
		// detached step. Removal of any ancestor, or of the trace, also counts as removed.
		return getParent () == null || getParent ().isRemoved () || getTrace ().isRemoved ();
	}

	/**
	 * Returns the object that enables to create the Nested action 
	 * @return the object that enables to create the Nested action
	 */
	public EObject getObject() {
		return fObject;
	}

	public TraceActionStepContainer getSubStep (MOFAction action) {
	    TraceActionStepContainer resultStep = null;
	    
	    // Direct substeps are checked before any deeper ones. A direct match therefore beats a
	    // deeper match under an earlier sibling. Every substep must be a TraceActionStepContainer,
	    // or the cast fails.
	    for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
            TraceStep step = (TraceStep)(iterator.next());
            if (TraceHelper.actionMatches (step, action)) {
            	resultStep = (TraceActionStepContainer)step;
            }
        }
	    // This second pass descends into each substep in order, until something is found.
	    for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
            resultStep = ((TraceActionStepContainer)(iterator.next())).getSubStep (action);
        }
	    return resultStep;
	}

	public TraceActionStepContainer getSubStep (ManageableAction.Signature signature) {
	    TraceActionStepContainer resultStep = null;
	    
	    for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
            TraceStep step = (TraceStep)(iterator.next());
            if (TraceHelper.actionMatches (step, signature)) {
            	resultStep = (TraceActionStepContainer)step;
            }
        }
	    for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
            resultStep = ((TraceActionStepContainer)(iterator.next())).getSubStep (signature);
        }
	    return resultStep;
	}

	public String getName () {
		return MessageFormat.format ("{0} on {1}", basicGetName (), MiaEcoreUtil.toString (getObject ()));
	}

	public void setError (Throwable error) {
		fError = error;
	}

	public Throwable getError () {
		return fError;
	}

	/**
	 * Sets the specified build result as the result of the action denoted by the 
	 * receiver.
	 * 
	 * @param result the build result to set
	 */
	protected abstract void setResult (Object result);

	/**
	 * Fires a parent/top-level relationship with the specified parent result
	 * on each immediate step
	 */
	protected void fireTopLevelAction (String result) {
		// For immediately used substeps, each one's returned offset is passed on to the next, so
		// their positions add up along the parent result. Every other substep starts from 0.
		int previousOffset = 0; // Cumulative offset of the immediately used substeps already fired
		for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext ();) {
			TraceStep subStep = (TraceStep) iterator.next ();				
			if (subStep instanceof TraceActionStepContainer) {
				if (isSubstepImmediatelyUsed(subStep)) {
					previousOffset = ((TraceActionStepContainer)subStep).fireParentResult (result, previousOffset);
				} else {
					int offset = 0;
					((TraceActionStepContainer)subStep).fireParentResult (result, offset);
				}
			}
		}
	}

	/**
	 * By default no substep is immediately used, so each one starts at offset 0.
	 */
	protected boolean isSubstepImmediatelyUsed (TraceStep subStep) {
		return false;			
	}

	/**
	 * Fires a plain relationship with the specified parent result
	 * on each immediate step
	 */
	protected abstract int fireParentResult (String result, int previousOffset);
	
	/**
	 * Fires a parent/top-level relationship for this step with its immediate 
	 * substep results. This does not fires any plain relationship for this step
	 * relative to its own result.
	 */
	protected abstract void fireTopLevelAction ();

	/**
	 * Returns the original name of the step.
	 * 
	 * @return the step original name
	 */
	protected abstract String basicGetName ();

	/**
	 * This runs in three phases. First, find the topmost step that received the text as a
	 * parameter. Next, find the earlier sibling whose result produced that parameter. Last, locate
	 * the text inside that sibling's result. Example: with result "abcXYZ", text "XYZ" and offset
	 * 10, the range searched is 13 to 16.
	 */
	public TraceStep getPreviousStepContainingSelectedText(String selectedText) {
		TraceStep result = null;
		TraceStep stepWithParam = getTopLevelStepReceivingParameterContainingSelectedText(selectedText);
		if (stepWithParam instanceof SearchableTraceItem) {
			TraceStep previousStep = (((SearchableTraceItem)stepWithParam).getStepResultingInParameterContainingSelectedText(selectedText));
			if (previousStep instanceof SearchableTraceItem) {
				int newStart = previousStep.getResultAsString().indexOf(selectedText);
				// A negative offset is treated as 0.
				int offset = previousStep.getOffset() < 0 ? 0 : previousStep.getOffset();
				result = ((SearchableTraceItem)previousStep).getStepContainingSelectedText(newStart+offset, newStart+offset+selectedText.length(), selectedText);
			}			
		}
		return result;
	}
	
	/**
	 * @see scriptor.generic.trace.TraceStep#getBuildResultStep()
	 */
	public BuildResult getBuildResultStep() {
		// This delegates to the parent, so the step must be attached.
		return getParent().getBuildResultStep();
	}
}
