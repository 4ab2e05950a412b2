/*
 * Records one action run on a model object, with its non-empty argument collection, as a node in
 * the trace tree. Each lookup override first tests whether this step itself matches and otherwise
 * falls back to the container's depth-first search of substeps. Used-action collection adds this
 * step's action after its substeps' actions. The two text-search methods work together to trace a
 * selected string back through String parameters to the earlier sibling step whose result produced
 * it.
 */
package scriptor.generic.trace;

import com.mia.gen.metrics.MetricsData;
import com.mia.gen.metrics.MetricsItemData;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.trace.util.TraceHelper;

public abstract class TraceActionStep extends TraceActionStepContainer {
	/**
	 * Pairs a declared parameter with its value; toString renders "name = value", with the value
	 * converted by TraceHelper.
	 */
	public static class ParameterMap {
		private ManageableAction.Parameter fParameter;
		private Object fValue;

		public ParameterMap (ManageableAction.Parameter parameter, Object value) {
			 fParameter = parameter;
			 fValue = value;
		}

		public ManageableAction.Parameter getParameter () {
			return fParameter;
		}

		public Object getValue () {
			return fValue;
		}

		/**
		 * True only when the parameter name is exactly "current".
		 */
		public boolean isOnCurrent () {
			return getParameter ().getName ().equals ("current");
		}

		public boolean isMIAObject () {
			return getValue () instanceof EObject;
		}

		public String toString () {
			return MessageFormat.format ("{0} = {1}", getParameter ().getName (), TraceHelper.getAllCharacters  (getValue ()));
		}
	}

	private MOFAction fAction;
	private Collection<?> fParameters;

	TraceActionStep (EObject object, MOFAction action, Collection<?> parameters) {
		super (object);

		fAction = action;
		// An empty collection is stored as null and getParameters turns null back into an empty
		// list, so callers never see null. The argument itself must not be null because isEmpty is
		// called on it.
		fParameters = parameters.isEmpty () ? null : parameters;
	}

	public MOFAction getAction () {
		return fAction;
	}

	public Collection<?> getParameters () {
		return fParameters != null ? fParameters : Collections.emptyList ();
	}

	void addUsedActions (Set<MOFAction> actions) {
		super.addUsedActions (actions);
		// The super call first gathers the actions of all substeps recursively; system actions are
		// never added.
		if (getAction () != null && !getAction ().isSystem ())
			actions.add (getAction ());
	}
	
	@Override
	public MetricsItemData getMetricsData () {
		return (MetricsItemData)super.getMetricsData ();
	}

	@Override
	public TraceActionStepContainer getStep (BuildResult result) {
		TraceActionStepContainer resultStep = null;
		
		// Both the target object and the action must be equal; if not, the search continues
		// depth-first through the substeps.
		if (getObject () .equals (result.getTarget ()) && getAction ().equals (result.getAction ()))
			resultStep = this;
		else
			resultStep = super.getStep (result);

		return resultStep;
	}

	@Override
	public TraceActionStepContainer getStep (MOFAction action) {
		TraceActionStepContainer resultStep = null;
		
		if (getAction ().equals (action))
			resultStep = this;
		else
			resultStep = super.getStep (action);

		return resultStep;
	}

	@Override
	public TraceActionStepContainer getStep (MOFAction action, EObject object) {
		TraceActionStepContainer resultStep = null;

		// A null object acts as a wildcard, and objects are compared by identity, unlike the
		// equals test in getStep(BuildResult).
		if (getAction().equals (action) && (object == null || getObject () == object))
			resultStep = this;
		else
			resultStep = super.getStep (action, object);
		
		return resultStep;
	}

	@Override
	public TraceActionStepContainer getSubStep (MOFAction action) {
		TraceActionStepContainer resultStep = null;

		if (getAction ().equals (action))
			resultStep = this;
		else
			resultStep = super.getSubStep (action);

		return resultStep;
	}

	@Override
	public TraceActionStepContainer getSubStep (ManageableAction.Signature signature) {
		TraceActionStepContainer resultStep = null;

		if (getAction ().getSignature ().equals (signature))
			resultStep = this;
		else
			resultStep = super.getSubStep (signature);
		
		return resultStep;
	}

	public CallStatistics getCallStatistics () {
		// The statistics are held by the trace and are looked up with this step as the key.
		return getTrace ().getCallStatistics (this);
	}

	/**
	 * @see scriptor.generic.trace.TraceActionStepContainer#basicGetName()
	 */
	public String basicGetName() {
		return getAction().toString();
	}

	/**
	 * @see scriptor.generic.trace.TraceStep#createMetricsData()
	 */
	MetricsData createMetricsData() {
		// The item metrics are built from this step and the tree root, stored, and then returned.
		setMetricsData (new MetricsItemData (this, getRootParent()));
		return getMetricsData ();
	}
	
	/**
	 * Climbs the tree. When a String parameter contains the text, the parent is asked whether some
	 * higher step also received it, and this step is used only if none did. The result is null
	 * when no String parameter contains the text.
	 */
	public TraceStep getTopLevelStepReceivingParameterContainingSelectedText(String selectedText) {
		TraceStep result = null;
		for (Iterator iterator = getParameters().iterator(); iterator.hasNext();) {
			Object param = iterator.next();		
			if (param instanceof String) {
				if (((String)param).contains(selectedText)) {					
					if (getParent() instanceof SearchableTraceItem) {
						result = ((SearchableTraceItem)getParent()).getTopLevelStepReceivingParameterContainingSelectedText(selectedText);
					}
					if (result == null) {
						result = this;
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Takes the first String parameter that contains the text. It then checks only the siblings
	 * that come before this step, in order, for one whose whole result string equals that
	 * parameter.
	 */
	public TraceStep getStepResultingInParameterContainingSelectedText(String selectedText) {
		TraceStep result = null;
		String parameterResult = "";
		for (Iterator iterator = getParameters().iterator(); iterator.hasNext();) {
			Object param = iterator.next();		
			if (param instanceof String) {
				if (((String)param).contains(selectedText)) {
					parameterResult = (String)param;
					break;
				}
			}
		}		
		for (Iterator iterator = getParent().getSubsteps().iterator(); iterator.hasNext();) {
			TraceStep subStep = (TraceStep) iterator.next();
			if (subStep == this) {
				break;
			} else {
				if (subStep.getResultAsString().equals(parameterResult)) {
					result = subStep;
					// We only launch the search for the current level of sub tree. We don't go deeper.
					break;
				}
			}
		}
		return result;
	}
}
