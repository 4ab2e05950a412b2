package scriptor.generic.trace;

import com.mia.gen.metrics.MetricsData;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Template;

/**
 * The Class Tracer stores data for model analysis and metrics computation.
 */
public class GenerationTracerForMetrics extends GenerationTracer {
	
	
	/** The filename template. */
	private Template filename;

	/**
	 * Instantiates a new tracer.
	 *
	 * @param scriptor the scriptor
	 * @param manager the manager
	 */
	public GenerationTracerForMetrics(Scriptor scriptor, GenerationManager manager) {
		super(scriptor, manager);
	}

	/**
	 * Gets the filename template.
	 *
	 * @return the filename template
	 */
	private Template getFilename() {
		return filename;
	}

	/*
	 * @see scriptor.generic.trace.GenerationTracer#actionApplied(MOFAction, EObject, Collection, Object)
	 */
	@Override
	public void actionApplied(MOFAction action, EObject target, Collection parameters, Object result) {
		// Only file templates and the filename template of the latest file template are traced;
		// other actions leave the level unchanged.
		try {

			if (action instanceof Template) {
				Template script = (Template) action;
				
				if (script.isFileTemplate() || script.equals(this.filename)) {
					// This lowers the level that actionCalled raised, so getCurrentStep finds the
					// step added there.
					super.popLevel();
					TraceActionStep step = (TraceActionStep) super.getCurrentStep();
		            if (result instanceof Throwable) {
		                step.setError(((Throwable) result));
		            } else {
		                step.setResult(result);
		            }
		
		            if (getTrace().getUseStatistics()) {
		                step.setEndTime(System.currentTimeMillis());
		                if (script.isFileTemplate()) {
		                	MetricsData metricsData = step.createMetricsData();
		                	getMetricsData().add(metricsData);
		                }
		                this.getTrace().addCall(step);
		            }
				}
			}
		} catch (Throwable e) {
			// Errors are printed rather than thrown so generation goes on.
			System.err.println(e.toString());
		}
	}

	/*
	 * @see scriptor.generic.trace.GenerationTracer#actionCalled(MOFAction, EObject, Collection)
	 */
	@Override
	public void actionCalled(MOFAction action, EObject target, Collection parameters) {
		try {
			TraceActionStep step = null;
			
			if (action instanceof Template) {
				Template script = (Template) action;
				
				if (script instanceof FileTemplate) {
					step = new FileTemplateStep(target, (FileTemplate) script, parameters);
					// The filename template is remembered so its later call is also traced.
					this.filename = ((FileTemplate) script).getFilename();
				} else if (script.equals(this.filename)) {
	                step = new TextScriptStep(target, script, parameters);
				}
	
				if (step != null) {
	                super.addStep(step);
	                if (getTrace().getUseStatistics()) {
	                    step.setStartTime(System.currentTimeMillis());
	                }
	                // The level is raised here and lowered back in actionApplied, so a traced
	                // call/apply pair leaves the level unchanged.
	                super.pushLevel();
				}
			}
		} catch (Throwable e) {
			System.err.println(e.toString());
		}
	}
}
