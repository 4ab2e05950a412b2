/*
 * Callback contract for observers of evaluation. Each kind of step (action, scenario, generation
 * unit, generation by scenario, build result, build result write and path access) has a Called
 * notification and an Applied notification. Several Applied variants also receive what the step
 * produced.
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

public interface CallsTracer
{
	/**
	 * Receives the action, the target object and the parameters together with the value produced.
	 */
	public void actionApplied( MOFAction anAction, EObject anObject, Collection<Object> parameters, Object result );
	public void actionCalled( MOFAction anAction, EObject anObject, Collection<Object> parameters );
	public void scenarioCalled( Scenario scenario, Collection<EObject> eObjects );
	public void scenarioApplied( Scenario scenario );
	public void generationUnitCalled( ILaunchableUnitGeneration generationUnit );
	public void generationUnitApplied( ILaunchableUnitGeneration generationUnit,
			List<GenerationResult> result, GenerationManager generationManager );
	
	public void generationByScenarioCalled( IGenerationByScenario configuration );
	public void generationByScenarioApplied( IGenerationByScenario configuration,
			List<GenerationResult> result, GenerationManager generationManager);
	
	public void buildResultCalled(MOFAction action, EObject object);
	public void buildResultApplied(BuildResult result); 
	public void buildResultWriteCalled(BuildFileScriptResult result);
	public void buildResultWriteApplied(BuildFileScriptResult result);

	/**
	 * path is an array of calls, and from is an int position passed with it.
	 */
	public void pathCalled(EObject target, Call[] path, int from, String access);
	public void pathApplied(EObject target, Call[] path, int from, String access, Object result);
}
