/*
 * Implements every CallsTracer callback with an empty body, so a subclass can override only the
 * notifications it needs and ignore the rest. Unlike BasicTrace, it holds no state and runs
 * nothing itself.
 */
package scriptor.generic.kernel;

import com.mia.openapi.Call;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.generation.ILaunchableUnitGeneration;

public class CallsTracerAdapter implements CallsTracer {

	/**
	 * Being concrete, the adapter can also be used directly as a tracer that ignores every event.
	 */
	public void actionApplied(MOFAction action, EObject target,
			Collection<Object> parameters, Object result) {
		
	}

	public void actionCalled(MOFAction action, EObject target,
			Collection<Object> parameters) {
		
	}

	public void generationByScenarioApplied(IGenerationByScenario configuration,
			List<GenerationResult> results, GenerationManager generationManager) {
		
	}

	public void generationByScenarioCalled(IGenerationByScenario configuration) {
		
	}

	public void generationUnitApplied(ILaunchableUnitGeneration generationUnit,
			List<GenerationResult> results, GenerationManager generationManager) {
		
	}

	public void generationUnitCalled(ILaunchableUnitGeneration generationUnit) {
		
	}

	public void scenarioApplied(Scenario scenario) {
		
	}

	public void scenarioCalled(Scenario scenario, Collection<EObject> eObjects) {
		
	}

	public void buildResultApplied(BuildResult result) {
		
	}

	public void buildResultCalled(MOFAction action, EObject object) {
		
	}

	public void buildResultWriteApplied(BuildFileScriptResult result) {
		
	}

	public void buildResultWriteCalled(BuildFileScriptResult result) {
		
	}

	/**
	 * The parameter is named callFromPath here but access in the interface; this does not affect
	 * overriding, since Java matches methods on parameter types only.
	 */
	public void pathCalled(EObject target, Call[] path, int from, String callFromPath) {
		
	}

	public void pathApplied(EObject target, Call[] path, int from, String callFromPath, Object result) {
	}

}
