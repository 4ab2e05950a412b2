package scriptor.generic.trace;

import com.mia.gen.metrics.MetricsData;
import com.mia.gen.modules.Module;
import com.mia.openapi.Call;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.generation.ILaunchableUnitGeneration;
import scriptor.generic.kernel.CallsTracer;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * GenerationTracer builds the trace model during generations.
 */
public class GenerationTracer implements CallsTracer {
    /** The application scriptor */
    private Scriptor fScriptor;
    /** The generation manager */
    private GenerationManager fManager;
    /** List of steps, ONE ELEMENT PER LEVEL */
    private List fSteps;
    /** Level between root step and current step */
    private int fLevel;

    /**
     * Constructor for GenerationTracer.
     *
     * @param scriptor the scriptor application
     * @param manager the generation manager to inform...
     */
    public GenerationTracer(Scriptor scriptor, GenerationManager manager) {
        fScriptor = scriptor;
        fManager = manager;
        // The tracer starts with no step lists and at level 0.
        this.flushTrace();
    }

    /**
     * Gets the. metricsData.
     * @return the metrics data
     */
    public List<MetricsData> getMetricsData() {
    	return this.getScriptor().getMetricsReportManager().getMetricsReport().getMetricsData();
    }

    /**
     * Pops the current step up to parent, and returns parent's level
     * @return level of current step, just after the pop
     */
    protected int popLevel() {
        // Applied callbacks pop before reading the current step, so getCurrentStep returns the
        // step created by the matching called callback.
        return --fLevel;
    }

    /**
     * Pushes current step down to below, and returns below's level
     * @return level of below step
     */
    protected int pushLevel() {
        return ++fLevel;
    }

    /**
     * Adds a step to the current step collection, and pushes the current step level down to this step.
     * The added step is a root step if current step level is equal to zero.
     * @param step a step to add
     */
    protected void addStep(TraceStep step) {
        // A macro post-action step is attached under its owner action's step for the same object,
        // found by searching the trace rather than by nesting level. If no such step is found, it
        // falls back to the level parent.
        boolean added = false;

        if (step instanceof MacroStep) {
            MacroStep macroStep = (MacroStep) step;
            MOFAction action = macroStep.getAction();
            if (action instanceof MacroPostaction) {
                if (((MacroPostaction) action).getOwner() instanceof MOFAction) {
                    TraceActionStepContainer parentStep = this.getTrace()
                        .getStep((MOFAction) ((((MacroPostaction) macroStep.getAction()).getOwner())), macroStep.getObject());

                    if (parentStep != null) {
                        parentStep.addSubstep(macroStep);
                        added = true;
                    }
                }
            }
          }

        if (!added) {
            // At level 0 the step becomes the trace root; a later top-level step replaces it as
            // root but stays in the level-0 list.
            if (this.isRootStep()) {
                this.getTrace().setRootStep(step);
            } else {
                // The parent is the last step added one level above.
                List parentSteps = (List) this.getSteps().get(fLevel - 1);
                TraceStep parentStep = (TraceStep) parentSteps.get(parentSteps.size() - 1);
                parentStep.addSubstep(step);
            }
        }

        // The step joins its level list even when attached to the post-action owner, so
        // getCurrentStep still finds it.
        this.getBrotherSteps().add(step);
    }

    /**
     * Returns true if current step level is null (it has no parent)
     * @return true if current step level is null
     */
    private boolean isRootStep() {
        if (fLevel == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns current step brothers, creates the collection if it does not exists.
     *
     * NB : as soon as there is only one root step, a root step is not considered
     * as a brother step
     * @return a collection with current step brothers
     */
    private List getBrotherSteps() {
        // fSteps holds one list per level. Vector.add(index) requires fLevel to be no greater than
        // the list size, so a level cannot be skipped.
        if (this.getSteps().size() > fLevel) {
            return (List) this.getSteps().get(fLevel);
        } else {
            List brotherSteps = new ArrayList(1);
            this.getSteps().add(fLevel, brotherSteps);
            return brotherSteps;
        }
    }

    /**
     * Returns the last step which was created
     * @return current step
     */
    protected TraceStep getCurrentStep() {
        // The current step is the last one added at the current level.
        List brotherSteps = (List) this.getSteps().get(fLevel);
        return (TraceStep) brotherSteps.get(brotherSteps.size() - 1);
    }

    /*
     * @see CallsTracer#scenarioCalled(Scenario, Collection<EObject>>)
     */
    public void scenarioCalled(Scenario scenario, Collection<EObject>targets) {
        ScenarioStep step = new ScenarioStep(getTrace(), scenario, targets);
        this.addStep(step);
        // Start time and metrics are recorded only with statistics on; scenario metrics are
        // created at call time.
        if (getTrace().getUseStatistics()) {
            step.setStartTime(System.currentTimeMillis());
            getMetricsData().add(step.createMetricsData());
        }
        // Pushing after addStep places the scenario's children one level below it.
        this.pushLevel();
    }

    /*
     * @see CallsTracer#scenarioApplied(Scenario)
     */
    public void scenarioApplied(Scenario scenario) {
        // Popping first makes getCurrentStep address the scenario step again.
        this.popLevel();
        if (getTrace().getUseStatistics()) {
        	TraceStep step = getCurrentStep();
            step.setEndTime(System.currentTimeMillis());
        	if (step.getMetricsData() != null) {
        		step.getMetricsData().update();
        	}
        }
    }

    /**
     * Generation unit is applied.
     *
     * @param generationUnit the generation unit
     * @param results the generation results
     * @param manager the generation manager
     */
    public void generationUnitApplied(ILaunchableUnitGeneration generationUnit, List<GenerationResult> results, GenerationManager manager) {
        this.popLevel();
        if (getTrace().getUseStatistics()) {
            TraceStep step = getCurrentStep();
            step.setEndTime(System.currentTimeMillis());
        }
    }
    /**
     * Generation unit is called.
     *
     * @param generationUnit the generation unit
     */
    public void generationUnitCalled(ILaunchableUnitGeneration generationUnit) {
        GenerationUnitStep step = new GenerationUnitStep(getTrace(), generationUnit);
        this.addStep(step);
        if (getTrace().getUseStatistics()) {
            step.setStartTime(System.currentTimeMillis());
            getMetricsData().add(step.createMetricsData());
        }
        this.pushLevel();
    }


    /*
     * @see CallsTracer#actionApplied(MOFAction, EObject, Collection, Object)
     */
    public void actionApplied(MOFAction action, EObject target, Collection parameters, Object result) {
        try {
            // Levels are pushed for every actionCalled, even when no step was made, so popping
            // here keeps them balanced.
            this.popLevel();
            TraceStep currentStep = this.getCurrentStep();
            // Only action steps take a result or an error.
            if (!(currentStep instanceof TraceActionStep)) {
                return;
            }

            TraceActionStep step = (TraceActionStep) currentStep;
            if (result instanceof Throwable) {
                step.setError(((Throwable) result));
            } else {
                step.setResult(result);
                if (action instanceof Template) {
                    // For a template with a post-action, the body before the post-action is kept
                    // as the result and the final value as the post-action result.
                    Object subResult = ((Template) action).getEvaluatedTemplateBodyBeforePostAction();
                    if (subResult != null) {
                        step.setResult(subResult);
                        ((ScriptStep) step).setPostActionResult(result);
                    }
                }
            }

            if (getTrace().getUseStatistics()) {
                step.setEndTime(System.currentTimeMillis());
                this.getTrace().addCall(step);

                // File template metrics are created when the template is applied, not when it is
                // called.
                if (action instanceof Template && ((Template) action).isFileTemplate()) {
                    MetricsData metricsData = step.createMetricsData();
                    getMetricsData().add(metricsData);
                }
            }
            // A step whose parent is not an action container, such as the root or a step under a
            // scenario or launcher, is announced as a top-level action.
            if (!(step.getParent() instanceof TraceActionStepContainer)) {
                step.fireTopLevelAction();
            }
        } catch (Throwable e) {
        	// Errors are logged as warnings so tracing never interrupts generation.
        	MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
        }
    }



    /*
     * @see CallsTracer#actionCalled(MOFAction, EObject, Collection)
     */
    public void actionCalled(MOFAction action, EObject target, Collection parameters) {
        try {
            TraceActionStep step = null;
            if (action instanceof MacroService) {
                step = new ServiceStep(target, action, parameters);
            } else if (action instanceof MacroCondition) {
                step = new MacroConditionStep(target, (MacroCondition) action, parameters);
            } else if (action instanceof Macro) {
                step = new MacroStep(target, (Macro) action, parameters);
            } else if (action instanceof Template) {
                Template script = (Template) action;
                if (script instanceof FileTemplate) {
                    step = new FileTemplateStep(target, (FileTemplate) action, parameters);
                } else {
                    step = new TextScriptStep(target, (Template) action, parameters);
                }
            }

            if (step != null) {
                this.addStep(step);
                if (getTrace().getUseStatistics()) {
                    step.setStartTime(System.currentTimeMillis());
                }
            }

            // The level is pushed even when the action gets no step, to match the pop in
            // actionApplied.
            this.pushLevel();
        } catch (Throwable e) {
        	MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
        }
    }

    /**
     * Delete the trace
     */
    public void flushTrace() {
        // Only the tracer's step lists and level are reset; the trace's root step is left
        // unchanged.
        fSteps = null;
        fLevel = 0;
    }

    /**
     * @return Returns the scriptor.
     */
    protected Scriptor getScriptor() {
        return fScriptor;
    }

    /**
     * @return Returns the manager.
     */
    protected GenerationManager getManager() {
        return fManager;
    }

    /**
     * @return Returns the steps.
     */
    protected List getSteps() {
        if (fSteps == null) {
            fSteps = new Vector();
        }
        return fSteps;
    }

    /**
     * @return Returns the trace.
     */
    public GenerationTrace getTrace() {
        // The trace is fetched from the manager on every call, so a trace replaced on the manager
        // is picked up.
        return this.getManager().getTrace();
    }

    /*
     * @see CallsTracer#buildResultCalled(MOFAction, EObject)
     */
    public void buildResultCalled(MOFAction action, EObject object) {
    }

    /*
     * @see CallsTracer#buildResultApplied(BuildResult)
     */
    public void buildResultApplied(BuildResult result) {
        if (result instanceof BuildFileScriptResult) {
            BuildFileScriptResult fileResult = (BuildFileScriptResult) result;
    		// The build result is linked to its step only when the analysis module is used. The
    		// current step must be the file template step; otherwise an inconsistency is reported
    		// and nothing is linked.
    		if (this.useAnalysis()) {
                // Find step for this result.
    			if (this.getCurrentStep() instanceof FileTemplateStep) {
	   				FileTemplateStep currentStep = (FileTemplateStep) this.getCurrentStep();

    				fileResult.setMetricsData(currentStep.getMetricsData());
	    			currentStep.setFileTemplateResult(fileResult);
	    		} else {
    				this.getManager().getLogManager().getErrConsole().submitRequest("Inconsistance in trace for step : " + result.getAction().getName());
	    		}
	    	}
    	}
    }

    /*
     * @see CallsTracer#buildResultWriteApplied(BuildFileScriptResult)
     */
    public void buildResultWriteApplied(BuildFileScriptResult result) {
        if (getTrace().getUseStatistics()) {
        	// Metrics for the written file are refreshed only with statistics on.
        	result.updateMetricsData();
        }
    }

    /*
     * @see CallsTracer#buildResultWriteCalled(BuildFileScriptResult)
     */
    public void buildResultWriteCalled(BuildFileScriptResult result) {
    }

    /**
     * Gets the. analysis.
     *
     * @return the analysis
     */
    private boolean useAnalysis() {
    	return this.getManager().getScriptor().useModule(Module.analysis);
    }


    /*
     * @see CallsTracer#generationByScenarioCalled(IGenerationByScenario)
     */
    public void generationByScenarioCalled(IGenerationByScenario configuration) {
        LauncherStep step = new LauncherStep(getTrace(), configuration);
        this.addStep(step);
        if (getTrace().getUseStatistics()) {
            step.setStartTime(System.currentTimeMillis());
            getMetricsData().add(step.createMetricsData());
        }
        this.pushLevel();
    }

    /*
     * @see CallsTracer#generationByScenarioApplied(IGenerationByScenario, List<GenerationResult>, GenerationManager)
     */
    public void generationByScenarioApplied(IGenerationByScenario configuration, List<GenerationResult> results, GenerationManager manager) {
        this.popLevel();
        if (getTrace().getUseStatistics()) {
            TraceStep step = getCurrentStep();
            step.setEndTime(System.currentTimeMillis());
        }
    }

    /**
     * Path is called.
     *
     * @param target the source object of the path
     * @param path the path to evaluate
     * @param from the index of the next call in path
     * @param separator the separator
     */
    public void pathCalled(EObject target, Call[] path, int from, String separator) {
        // Path steps are created only while at least two calls remain; a 3-call path is traced for
        // from = 0 and 1, not 2. pathApplied uses the same test, so push and pop match.
        if (from < path.length - 1) {
            PathStep step = new PathStep(target, path, from, separator);
            this.addStep(step);
            if (getTrace().getUseStatistics()) {
                step.setStartTime(System.currentTimeMillis());
            }
            this.pushLevel();
        }
    }

    /**
     * Path is applied.
     *
     * @param target the source object of the path
     * @param path the path to evaluate
     * @param from the index of the next call in path
     * @param separator the separator
     * @param result the result value
     */
    public void pathApplied(EObject target, Call[] path, int from, String separator, Object result) {
        if (from < path.length - 1) {
            this.popLevel();

            TraceStep current = this.getCurrentStep();
            if (current instanceof PathStep) {
                try {
                    PathStep step = (PathStep) current;
                    step.setResult(result);

                    if (getTrace().getUseStatistics()) {
                        step.setEndTime(System.currentTimeMillis());
                    }
                    if (!(step.getParent() instanceof TraceActionStepContainer)) {
                        step.fireTopLevelAction();
                    }
                } catch (Throwable ex) {
                    // Errors are logged as warnings so tracing never interrupts generation.
                    MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
                }
            }
        }
    }
}
