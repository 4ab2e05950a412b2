package scriptor.generic.trace;

import com.mia.common.Manageable;
import com.mia.gen.metrics.MetricsData;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.StorableElement;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.trace.util.ITraceVisitor;

public abstract class TraceStep implements Manageable, StorableElement {
	private TraceStep parent;
	/**
	 * This holds null when there are no substeps, a single TraceStep for exactly one, or a List
	 * once a second one is added. Leaf steps therefore never allocate a list.
	 */
	private Object substeps;
	private MetricsData metricsData;
	private Long executionTime;
	
	public static final String KIND = "Trace step";
	public static final String KINDS = "Trace steps";

	TraceStep () {
	}

	public boolean canBeSaved() {
		return !isRemoved();
	}
	/**
	 * Returns this no file
	 * @return null
	 */
	public File getFile() {
		return null;
	}

	/**
	 * Returns the offset of the step
	 * 
	 * @return 0
	 */
	public int getOffset() {
		return 0;
	}

	void addSubstep (TraceStep step) {
		if (substeps == null)
			substeps = step;
		else if (substeps instanceof List)
			((List)substeps).add (step);
		else {
			List<TraceStep> newValue = new ArrayList<>(2);
			newValue.add ((TraceStep)substeps);
			newValue.add (step);
			substeps = newValue;
		}
		// The back-link is set on every add, whichever storage form is in use.
		step.parent = this;
	}

	/**
	 * Returns an exception raised by the receiver.
	 * @return an exception raised by the receiver
	 */
	public abstract Throwable getError();

	/**
	 * Returns a value in the range [0.0, 1.0] representing the percentage of 
	 * the parent step execution time consumed by the receiver.
	 * 
	 * @return a value representing the execution time percentage in the range [0.0, 1.0]
	 */
	public float getExecutionPercentage () {
		// A step without a parent counts as 100% of its own time.
		if (!hasParent ())
			return 1;

		long parentExecutionTime = getParent ().getSubstepsExecutionTime ();

		// The result is 0 when the parent's substeps took no time or statistics are off. Example:
		// 30 of 120 gives 0.25.
		return parentExecutionTime == 0 ? 0 : (float)executionTime / parentExecutionTime;
	}

	/**
	 * Returns the execution time of the receiver.
	 * 
	 * @return the execution time of the receiver
	 */
	public long getExecutionTime () {
		return executionTime != null ? (long)executionTime : 0;
	}

	public TraceStep getParent () {
		return parent;
	}

	public TraceStep getRootParent () {
		if (getParent() == null) {
			return this;
		} else {
			return getParent().getRootParent();
		}
	}

	public List<TraceStep> getParentsFrom(TraceStep higherParent) {
		List<TraceStep> listOfParents = new ArrayList<>();
		TraceStep parent = this;
		// The result excludes this step and runs top-down. It starts with higherParent when that
		// is an ancestor, and otherwise with the root. It is empty when this step equals
		// higherParent.
		while (!parent.equals(higherParent) && parent.hasParent()) {
			listOfParents.add(parent.getParent());
			parent = parent.getParent();
		}
		Collections.reverse(listOfParents);
		return listOfParents;
	}
	
	/**
	 * Returns the list of step's substeps
	 * 
	 * @return the substeps
	 */
	public List<TraceStep> getSubsteps() {
		if (substeps == null)
			return Collections.emptyList();

		// The empty and single-step views are immutable, while the multi-step view is the internal
		// list itself.
		return substeps instanceof List ? (List)substeps : Collections.singletonList ((TraceStep)substeps);
	}

	/**
	 * Returns the sum of the execution time of the substeps. 
	 */
	public long getSubstepsExecutionTime () {
		// Without statistics the sum is always 0.
		if (!getTrace ().getUseStatistics () || substeps == null)
			return 0;

		long time = 0;
		for (Iterator iterator = getSubsteps ().iterator (); iterator.hasNext ();) 
			time += ((TraceStep)iterator.next ()).getExecutionTime ();

		return time;
	}

	/**
	 * Returns the actions that have been executed in the receiver or in its
	 * substeps.
	 * 
	 * @return the used actions
	 */
	public final Set<MOFAction> getUsedActions () {
		Set<MOFAction> actions = new HashSet<>();
		addUsedActions (actions);
		return actions;
	}

	void addUsedActions (Set<MOFAction> actions) {
		for (Iterator iterator = getSubsteps ().iterator (); iterator.hasNext ();) 
			((TraceStep)iterator.next ()).addUsedActions (actions);
	}

	public TraceActionStepContainer getStep (BuildResult result) {
		TraceActionStepContainer resultStep = null;
		
		for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
			TraceStep step = (TraceStep)(iterator.next());
			resultStep = step.getStep(result);
		} 

		return resultStep;
	}
	
	public TraceActionStepContainer getStep (MOFAction action) {
		TraceActionStepContainer resultStep = null;
		
		for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
			TraceStep step = (TraceStep)(iterator.next());
			resultStep = step.getStep(action);
		} 

		return resultStep;
	}
	
	public ArrayList<? extends TraceActionStepContainer> getSteps (MOFAction action) {
		ArrayList<TraceActionStepContainer> resultSteps = new ArrayList<>();
		
		// At most one match is collected per direct substep, the first found in that subtree.
		for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext();) {
			TraceStep step = (TraceStep)(iterator.next());
			TraceActionStepContainer resultStep = step.getStep(action);
			if (resultStep != null) {
				resultSteps.add(resultStep);
			}
		}
		
		return resultSteps;
	}
	
	public TraceActionStepContainer getStep (MOFAction action, EObject object) {
		TraceActionStepContainer resultStep = null;
		
		for (Iterator iterator = getSubsteps().iterator(); iterator.hasNext() && resultStep == null;) {
			TraceStep step = (TraceStep)(iterator.next());
			resultStep = step.getStep(action, object);
		} 

		return resultStep;
	}
	
	/**
	 * Returns the generation trace reference.
	 * 
	 * @return the trace
	 */
	public abstract GenerationTrace getTrace();

	public boolean hasError () {
		return getError () != null;
	}

	public boolean hasParent () {
		return getParent () != null;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Listener are not supported
	}

	public String getKind() {
		return KIND;
	}

	public String getKinds() {
		return KINDS;
	}

	public String getQualifiedName() {
		return getName();
	}

	public abstract boolean isRemoved();

	public boolean isLeaf() {
		return substeps == null || getSubsteps().isEmpty();
	}

	public void remove() {
		// Removing an already removed step does nothing.
		if (isRemoved ())
			return;

		if (hasParent ()) {
			getParent ().remove (this);
			parent = null;
		}
	}
	
	private void remove (TraceStep child) {
		if (substeps == null)
			return;
		
		// Once a list exists, it is kept even when down to one or no elements. isLeaf still
		// reports an empty list as a leaf.
		if (substeps instanceof List)
			((List)substeps).remove (child);
		else
			substeps = null;
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		// Listener are not supported.
	}

	public String toString () {
		return getName ();
	}

	void setEndTime (long endTime) {
		// setStartTime must have been called first. The field holds the start timestamp until this
		// call turns it into a duration. Example: start 1000 and end 1250 give 250.
		executionTime = new Long(endTime - executionTime.longValue());
	}
	
	void setStartTime (long startTime) {
		executionTime = new Long(startTime);
	}
	
	abstract MetricsData createMetricsData ();
	
	public MetricsData getMetricsData () {
		return metricsData;
	}
	
	protected void setMetricsData (MetricsData metricsData) {
		this.metricsData = metricsData;
	}

	/**
	 * (non-Javadoc)
	 * @see scriptor.generic.common.StorableElement#isModified()
	 */
	public boolean isModified() {
		return false;
	}
	/**
	 * (non-Javadoc)
	 * @see scriptor.generic.common.StorableElement#cut()
	 */
	public void cut() {
		// DO nothing
	}

	public abstract String getResultAsString();

	/**
	 * Get the BuildResult step that called it. The default behavior return null.
	 * Only few elements such as TraceActionStepContainer have to override this method.
	 * @return The BuildResult that lead to current building step;
	 */
	public BuildResult getBuildResultStep() {
		return null;
	}
	
	/**
	 * Enables this Visitorial object to traverse the Scriptor execution step tree using the 
	 * given visitor.
	 * 
	 * @param visitor
	 */
    public void accept(ITraceVisitor visitor) {
    	// A single shared flag is used, so a false from visitStep skips that step's children and
    	// also stops all later siblings at every level.
    	boolean[] next = new boolean[]{true};
    	acceptVisitor(visitor, next);
    }
	
	private void acceptVisitor(ITraceVisitor visitor, boolean[] next) {
		next[0] = visitor.visitStep(this);
		Iterator<TraceStep> childrenIt = getSubsteps().iterator();
		while (childrenIt.hasNext() && next[0]) {
			TraceStep step = childrenIt.next();
			step.acceptVisitor(visitor, next);
		}
	}
}
