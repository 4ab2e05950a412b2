/*
 * Root trace step for running one scenario over a collection of model objects. While substeps are
 * added, the first MacroConditionStep is kept as the precondition, but only if the scenario
 * declares one. getResults gathers the file template results of direct substeps and, when asked,
 * those of nested scenario steps.
 */
package scriptor.generic.trace;

import com.mia.gen.metrics.MetricsData;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.kernel.Scenario;

public class ScenarioStep extends TraceRootStep {

	private MacroConditionStep precondition;
	private Scenario scenario;
	private Collection<EObject> eObjects;

	ScenarioStep(GenerationTrace trace, Scenario s, Collection<EObject> eObjects) {
		super(trace);
		this.scenario = s;
		this.eObjects = eObjects;
	}

	public Scenario getScenario() {
		return this.scenario;
	}

	@Override
	public String getName() {
		return this.getScenario().getName();
	}

	@Override
	void addSubstep(TraceStep step) {
		super.addSubstep(step);
		// Only the first qualifying condition step is captured, because hasPrecondition is true
		// after it. A condition step added to a scenario without a precondition never becomes the
		// precondition.
		if (!this.hasPrecondition() && (step instanceof MacroConditionStep) && this.getScenario().hasPreCondition()) {
			this.precondition = (MacroConditionStep) step;
		}
	}

	public MacroConditionStep getPrecondition() {
		return this.precondition;
	}

	public boolean hasPrecondition() {
		if (this.precondition == null) {
			return false;
		}
		return true;
	}

	public boolean hasFailedPrecondition() {
		if (this.hasPrecondition() && this.getPrecondition().hasFailed()) {
			return true;
		}
		return false;
	}

	@Override
	void addUsedActions(Set actions) {
		super.addUsedActions(actions);
		// The precondition's actions are added to those collected by the superclass.
		if (this.getPrecondition() != null) {
			this.getPrecondition().addUsedActions(actions);
		}
	}

	public Collection<EObject> getEObjects() {
		return eObjects;
	}

	@Override
	protected void setMetricsData(MetricsData metricsData) {
		super.setMetricsData(metricsData);
	}

	@Override
	public long getExecutionTime() {
		return super.getExecutionTime();
	}

	@Override
	void setEndTime(long t) {
		super.setEndTime(t);
	}

	/**
	 * Results keep substep order, and nested scenario results are inserted in place by recursion.
	 * Other kinds of step add nothing.
	 */
	public List<BuildResult> getResults(boolean withSubResults) {
		List<BuildResult> res = new LinkedList<BuildResult>();
		for (TraceStep step : getSubsteps()) {
			if (step instanceof FileTemplateStep) {
				FileTemplateStep fileTemplateStep = (FileTemplateStep) step;
				res.add(fileTemplateStep.getFileTemplateResult());
			} else {
				if (withSubResults) {
					if (step instanceof ScenarioStep) {
						res.addAll(((ScenarioStep) step).getResults(true));
					}
				}
			}
		}
		return res;
	}

}
