/*
 * Visitor contract with one boolean method per trace step type. TraceVisitor implements it by
 * dispatching from general methods to specific ones. The proxy from TraceHelper.conditional
 * intercepts exactly these methods and returns true without calling the visitor when the condition
 * fails.
 */
package scriptor.generic.trace.util;

import scriptor.generic.trace.FileTemplateStep;
import scriptor.generic.trace.LauncherStep;
import scriptor.generic.trace.MacroStep;
import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.ServiceStep;
import scriptor.generic.trace.TextScriptStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceActionStepContainer;
import scriptor.generic.trace.TraceRootStep;
import scriptor.generic.trace.TraceStep;

public interface ITraceVisitor
{
   /**
    * As the entry point in TraceVisitor, this method picks the specific visit method from the
    * step's runtime type.
    */
   boolean visitStep(TraceStep step);
   boolean visitRootStep(TraceRootStep step);
   boolean visitScriptStep(ScriptStep step);
   boolean visitFileTemplateStep(FileTemplateStep step);
   boolean visitTextScriptStep(TextScriptStep step);
   boolean visitPathStep(PathStep step);
   boolean visitTraceActionStepContainer(TraceActionStepContainer step);
   boolean visitTraceActionStep(TraceActionStep step);
   boolean visitServiceStep(ServiceStep step);
   boolean visitMacroStep(MacroStep step);
   boolean visitScenarioStep(ScenarioStep step);
   boolean visitLauncherStep(LauncherStep step);
}
