/*
 * Dispatches script calls on model objects to their MOFAction implementations and runs them,
 * telling each registered CallsTracer before and after every step. action resolves the target's
 * meta-object facade through the generation manager and finds the action by signature, caching
 * hits per facade in allActions. evaluateAction applies the action while keeping it on a stack,
 * and superAction reads that stack to know where to start searching. When single evaluation is on,
 * results are memoised per action and target in registeredEvaluations. clear recomputes that flag
 * and empties both caches; the flag is false until clear is first called.
 */
package scriptor.generic.kernel.internal;

import com.mia.core.util.AbortedException;
import com.mia.openapi.Call;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.ILaunchableUnitGeneration;
import scriptor.generic.kernel.ActionNotFoundException;
import scriptor.generic.kernel.CallsTracer;
import scriptor.generic.kernel.ElementNotFoundException;
import scriptor.generic.kernel.EvaluationManager;
import scriptor.generic.kernel.EvaluationRuntimeException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;

public class BasicEvaluationManager implements EvaluationManager
{

    /**
     * Starts with no tracers and a NullProgressMonitor, so the cancellation check in
     * evaluateAction has a monitor before any setProgressMonitor call; memoisation stays off until
     * clear runs.
     */
    public BasicEvaluationManager(Scriptor scriptor, GenerationManager generationManager)
    {
        tracers = new CallsTracer[0];
        progressMonitor = null;

        this.scriptor = scriptor;
        this.generationManager = generationManager;
        registeredEvaluations = new HashMap();
        allActions = new HashMap();
        actionsStack = new Stack();
        progressMonitor = new NullProgressMonitor();
    }

    /**
     * Copy-on-write: a new array one slot longer replaces the old one, so a loop already holding
     * the old array is unaffected. Adding the same tracer twice makes it notified twice.
     */
    public void doAddTracer(CallsTracer aTracer)
    {
        int length = tracers.length;
        CallsTracer newTracers[] = new CallsTracer[length + 1];
        if(length > 0)
            System.arraycopy(tracers, 0, newTracers, 0, length);
        newTracers[length] = aTracer;
        tracers = newTracers;
    }

    /**
     * List.remove(Object) drops only the first equal entry; removing an absent tracer still
     * reallocates an array with the same contents.
     */
    public void doRemoveTracer(CallsTracer aTracer)
    {
        List list = new ArrayList(Arrays.asList(tracers));
        list.remove(aTracer);
        tracers = new CallsTracer[list.size()];
        list.toArray(tracers);
    }

    public void addTracer(CallsTracer aTracer)
    {
        doAddTracer(aTracer);
    }

    public void clear()
    {
        // Memoisation needs both the user property and the edition's capability; each action must
        // also allow it (see evaluateAction).
        useSingleEvaluation = scriptor.getProperties().getUseSingleEvaluation() && scriptor.getEdition().canUseSingleEvaluation();
        registeredEvaluations.clear();
        allActions.clear();
    }

    /**
     * On every path the action is pushed and later popped, and tracers get one actionCalled
     * followed by exactly one actionApplied, carrying either the result or the thrown exception.
     * Cancellation is checked after actionCalled, so an aborted call still reports actionApplied
     * with a null result.
     */
    public Object evaluateAction(MOFAction action, EObject target, Collection parameters)
    {
        Object result = null;
        try
        {
            actionsStack.push(action);
            notifyActionCalled(action, target, parameters);
            if(progressMonitor.isCanceled())
                throw new AbortedException();
            // Three switches must all be true: the manager-wide flag plus the action's own
            // preference and capability.
            if(useSingleEvaluation && action.getUseSingleEvaluation() && action.canUseSingleEvaluation())
            {
                result = getRegisteredEvaluation(action, target);
                // Null here means nothing is registered. A registered null is stored as
                // NULL_RESULT, so an action that returned null is not run again: the first call
                // stores NULL_RESULT; the second finds it, skips applyOn and turns it back into
                // null.
                if(result == null)
                {
                    result = action.applyOn(target, parameters, generationManager);
                    registerEvaluation(action, target, result);
                }
                if(result == NULL_RESULT)
                    result = null;
            } else
            {
                result = action.applyOn(target, parameters, generationManager);
            }
            notifyActionApplied(action, target, parameters, result);
            return result;
        }
        catch(AbortedException e)
        {
            notifyActionApplied(action, target, parameters, result);
            throw e;
        }
        catch(EvaluationRuntimeException e)
        {
            notifyActionApplied(action, target, parameters, e);
            throw e;
        }
        catch(Exception e)
        {
            notifyActionApplied(action, target, parameters, e);
            throw new EvaluationRuntimeException(e.toString());
        }
        catch(Error e)
        {
            notifyActionApplied(action, target, parameters, e);
            throw e;
        }
        finally
        {
            // Popping in finally keeps the stack balanced when applyOn throws, so getCurrentAction
            // stays correct for the enclosing call.
            actionsStack.pop();
        }
    }

    /**
     * Stack.peek throws EmptyStackException when no evaluation is running, so this is only usable
     * from inside evaluateAction.
     */
    public MOFAction getCurrentAction()
    {
        return (MOFAction)actionsStack.peek();
    }

    /**
     * Two-level cache: facade to a map from signature to action. Only found actions are cached; a
     * failed lookup asks the facade again on every call.
     */
    private MOFAction getActionNamed(MetaObjectFacade metaObject, ManageableAction.Signature signature)
    {
        MOFAction action = null;
        Map actions = (Map)allActions.get(metaObject);
        if(actions != null)
        {
            action = (MOFAction)actions.get(signature);
            if(action != null)
                return action;
        }
        action = metaObject.getActionNamed(signature);
        if(action != null)
        {
            if(actions == null)
            {
                actions = new HashMap();
                allActions.put(metaObject, actions);
            }
            actions.put(signature, action);
        }
        return action;
    }

    /**
     * The call's name and parameters form the lookup signature; the same parameters are then
     * passed to the action.
     */
    public Object action(EObject object, Call call)
    {
        ManageableAction.Signature signature = new ManageableAction.Signature(call.getName(), call.getParameters());
        if(object == null)
            throw new EvaluationRuntimeException(MessageFormat.format("The target object cannot be null in call of [{0}]", signature));
        MOFAction calledAction = getActionToEvaluate(object, signature);
        return evaluateAction(calledAction, object, call.getParameters());
    }
    
    /**
     * Maps the object to its extended EClass, then to a facade; throws ElementNotFoundException if
     * no facade exists and ActionNotFoundException if it has no matching action, so it never
     * returns null.
     */
    public MOFAction getActionToEvaluate(EObject object, ManageableAction.Signature signature){
        MOFAction calledAction = null;
        if(object == null)
            throw new EvaluationRuntimeException(MessageFormat.format("The target object cannot be null in call of [{0}]", signature));
        MetaObjectFacade moScriptsContainer = generationManager.getMMScriptsManager().
            getMetaObjectFacade(generationManager.getProject().getExtendedEClass(object));
        if(moScriptsContainer == null){
            throw new ElementNotFoundException(signature, object, generationManager.getProject());
        }
        calledAction = getActionNamed(moScriptsContainer, signature);
        if(calledAction == null){
            throw new ActionNotFoundException(signature, object, generationManager.getProject());
        }
        return calledAction;        
    }

    /**
     * Looks up from the facade of the action now running. If the match belongs to another facade,
     * that one is evaluated directly. If it is the current facade's own action, each supertype
     * from getSuperTypes is asked in iteration order and the first match is evaluated; these
     * supertype lookups bypass the allActions cache.
     */
    public Object superAction(EObject object, Call call)
    {
        MOFAction calledAction;
        MetaObjectFacade meta = getCurrentAction().getMetaObjectFacade();
        ManageableAction.Signature signature = new ManageableAction.Signature(call.getName(), call.getParameters());
        calledAction = getActionNamed(meta, signature);
        if(calledAction == null)
            throw new ActionNotFoundException(signature, object, generationManager.getProject());
        if(!calledAction.getMetaObjectFacade().equals(meta))
            return evaluateAction(calledAction, object, call.getParameters());
        Iterator iterator = meta.getSuperTypes().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            MetaObjectFacade parent = (MetaObjectFacade)iterator.next();
            calledAction = parent.getActionNamed(signature);
            if(calledAction != null)
                return evaluateAction(calledAction, object, call.getParameters());
        } while(true);
        throw new ActionNotFoundException(signature, object, generationManager.getProject());
    }

    /**
     * Returns null when nothing is stored and NULL_RESULT when a null result was stored;
     * evaluateAction relies on this difference.
     */
    private Object getRegisteredEvaluation(MOFAction action, EObject target)
    {
        Map targets = (Map)registeredEvaluations.get(action);
        if(targets != null)
            return targets.get(target);
        else
            return null;
    }

    private void notifyActionApplied(MOFAction action, EObject target, Collection parameters, Object result)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].actionApplied(action, target, parameters, result);

    }

    private void notifyActionCalled(MOFAction action, EObject target, Collection parameters)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].actionCalled(action, target, parameters);

    }

    /**
     * Creates the per-action target map lazily and swaps null for NULL_RESULT, keeping null as the
     * "not registered" answer.
     */
    private void registerEvaluation(MOFAction action, EObject target, Object result)
    {
        Map targets = (Map)registeredEvaluations.get(action);
        if(targets == null)
        {
            targets = new HashMap();
            registeredEvaluations.put(action, targets);
        }
        if(result == null)
            result = NULL_RESULT;
        targets.put(target, result);
    }

    public void removeTracer(CallsTracer aTracer)
    {
        doRemoveTracer(aTracer);
    }

    public void notifyScenarioCalled(Scenario scenario, Collection<EObject> eObjects)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].scenarioCalled(scenario, eObjects);

    }

    public void notifyScenarioApplied(Scenario scenario)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].scenarioApplied(scenario);

    }

    public void notifyLauncherCalled(GenerationScenarioConfiguration launcher)
    {
        // Takes the array reference once, so a tracer added or removed during the callbacks does
        // not change this loop.
        CallsTracer currentTracers[] = tracers;
        int length = currentTracers.length;
        for(int i = 0; i < length; i++)
        {
            CallsTracer tracer = currentTracers[i];
            tracer.generationByScenarioCalled(launcher);
        }

    }

    public void notifyLauncherApplied(GenerationScenarioConfiguration launcher)
    {
        CallsTracer currentTracers[] = tracers;
        int length = currentTracers.length;
        for(int i = 0; i < length; i++)
        {
            CallsTracer tracer = currentTracers[i];
            // Each tracer receives the generation manager's results as they stand at notification
            // time.
            tracer.generationByScenarioApplied(launcher, generationManager.getGenerationResults(), generationManager);
        }

    }

    public void notifyGenerationUnitCalled(ILaunchableUnitGeneration unit)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].generationUnitCalled(unit);

    }

    public void notifyGenerationUnitApplied(ILaunchableUnitGeneration unit)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].generationUnitApplied(unit, generationManager.getGenerationResults(), generationManager);

    }

    public void notifyBuildResultCalled(MOFAction action, EObject object)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].buildResultCalled(action, object);

    }

    public void notifyBuildResultApplied(BuildResult result)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].buildResultApplied(result);

    }

    public void notifyBuildResultWriteCalled(BuildFileScriptResult result)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].buildResultWriteCalled(result);

    }

    public void notifyBuildResultWriteApplied(BuildFileScriptResult result)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].buildResultWriteApplied(result);

    }

    /**
     * evaluateAction calls isCanceled on this monitor without a null check, so callers are
     * expected to pass a real monitor.
     */
    public void setProgressMonitor(IProgressMonitor progressMonitor)
    {
        this.progressMonitor = progressMonitor;
    }

    public void notifyPathCalled(EObject target, Call path[], int start, String separator)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].pathCalled(target, path, start, separator);

    }

    public void notifyPathApplied(EObject target, Call path[], int start, String separator, Object result)
    {
        for(int i = 0; i < tracers.length; i++)
            tracers[i].pathApplied(target, path, start, separator, result);

    }

    /**
     * Identity-only sentinel standing for a memoised null result.
     */
    private static final Object NULL_RESULT = new Object();
    private Scriptor scriptor;
    private GenerationManager generationManager;
    private CallsTracer tracers[];
    private IProgressMonitor progressMonitor;
    private boolean useSingleEvaluation;
    /**
     * Action to a map from target object to its result or NULL_RESULT; keys match by the actions'
     * and objects' own equals and hashCode.
     */
    private Map registeredEvaluations;
    /**
     * Actions currently being evaluated, innermost on top; superAction depends on the top entry.
     */
    private Stack actionsStack;
    /**
     * Facade to a map from signature to resolved action, filled by getActionNamed.
     */
    private Map allActions;

}
