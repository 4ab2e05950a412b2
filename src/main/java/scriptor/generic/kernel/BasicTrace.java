/*
 * Runs one action on one target object while registered as a tracer, and keeps the value that call
 * returns. startTrace clears the previous result, adds itself to the generation manager's
 * evaluation manager, and calls the action by name through the user services manager. It removes
 * itself in a finally block, so a failing call does not leave the tracer registered. The other
 * callbacks here have empty bodies. actionApplied and the generation-by-scenario callbacks are not
 * implemented, so concrete subclasses must supply them.
 */
package scriptor.generic.kernel;

import com.mia.openapi.Call;
import com.mia.openapi.gen.GenerationServicesManager;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.ILaunchableUnitGeneration;

public abstract class BasicTrace implements CallsTracer
{
	private MOFAction actionTraced;
	private EObject target;
	/**
	 * Value returned by the last startTrace; null before any run and after flushTrace or
	 * clearResult.
	 */
	private Object result;
	private GenerationManager generationManager;


	public void clearResult()
	{
		result = null;
	}
	
	/**
	 * Default constructor
	 */
	public BasicTrace()
	{
	}
	/**
	 * This constructor is used to automatically create the most simple trace.
	 * @param actionToTrace the action to trace
	 * @param target the object on which this action is called
	 * @param generationManager the manager used to run the traced action
	 */
	public BasicTrace( MOFAction actionToTrace, EObject target, GenerationManager generationManager )
	{
		this.actionTraced = actionToTrace;
		this.target = target;
		this.generationManager = generationManager;
	}

	public void actionCalled( MOFAction anAction, EObject anObject, Collection parameters )
	{
	}

	public void flushTrace()
	{
		clearResult();
	}
	
	public MOFAction getActionTraced()
	{
		return actionTraced;
	}
	


	/**
	 * Returns the result of the last traced call.
	 * @return the last result.
	 */
	public Object getResultOfCall()
	{
		return result;
	}
	

	public EObject getTargetObject()
	{
		return target;
	}
	

	/**
	 * True when the action or the target is missing, as with the default constructor; such a trace
	 * cannot start, and toString reports it as active.
	 */
	public boolean mustBeChained()
	{
		if( getActionTraced() == null || getTargetObject() == null )
			return true;
		else
			return false;
	}
	/**
	 * Executes the traced action on the target object and returns its result.
	 */
	public Object startTrace()
	{
		if( mustBeChained() )
			throw new RuntimeException( "Unable to open trace session without a valid entry point." );

		// Clearing first means a call that throws leaves getResultOfCall returning null rather
		// than an older value.
		flushTrace();
		
		generationManager.getEvaluationManager().addTracer(this);
		try
		{
			GenerationServicesManager userServicesManager = generationManager.getUserServicesManager();
			result = userServicesManager.action( getTargetObject(), getActionTraced().getName() );
		}
		finally
		{
			generationManager.getEvaluationManager().removeTracer( this );
		}

		return getResultOfCall();
	}



	public String toString()
	{
		String name = getClass().getName();
		// Keeps only the simple class name, so a.b.MyTrace becomes MyTrace; a name with no dot
		// stays whole, since lastIndexOf gives -1 and substring starts at 0.
		name = name.substring( name.lastIndexOf(".")+1 );
		return name+" : "+(mustBeChained() ? "active." : getActionTraced().getName()+" on: "+getTargetObject() );
	}

	public void buildResultApplied(BuildResult result) {
	}

	public void buildResultCalled(MOFAction action, EObject object) {
		
	}

	public void buildResultWriteApplied(BuildFileScriptResult result) {
		
	}

	public void buildResultWriteCalled(BuildFileScriptResult result) {
		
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

	public void pathCalled(EObject target, Call[] path, int from, String callFromPath) {
		
	}
	public void pathApplied(EObject target, Call[] path, int from, String callFromPath, Object result) {
		
	}
}
