/*
 * Base visitor that routes a step from general visit methods to the most specific one for its
 * type. visitStep chooses among root, action container, scenario and launcher steps. Containers
 * split into path and action steps, action steps into macro, service and script steps, and script
 * steps into text and file template steps. The specific methods return true until subclasses
 * override them.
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

public class TraceVisitor implements ITraceVisitor
{
   //   Dispatch methods
   public boolean visitStep(TraceStep step)
   {
      boolean result = true;

      // The instanceof checks are ordered, so a step that fits several branches takes the first; a
      // step that fits none yields true without any specific visit.
      if (step instanceof TraceRootStep) result = visitRootStep((TraceRootStep)step);
      else if (step instanceof TraceActionStepContainer)
         result = visitTraceActionStepContainer((TraceActionStepContainer)step);
      else if (step instanceof ScenarioStep) result = visitScenarioStep((ScenarioStep)step);
      else if (step instanceof LauncherStep) result = visitLauncherStep((LauncherStep)step);
      return result;
   }

   public boolean visitScriptStep(ScriptStep step)
   {
      boolean result = true;

      if (step instanceof TextScriptStep) result = visitTextScriptStep((TextScriptStep)step);
      else if (step instanceof FileTemplateStep) result = visitFileTemplateStep((FileTemplateStep)step);
      return result;
   }

   public boolean visitTraceActionStepContainer(TraceActionStepContainer step)
   {
      boolean result = true;

      if (step instanceof PathStep) result = visitPathStep((PathStep)step);
      else if (step instanceof TraceActionStep) result = visitTraceActionStep((TraceActionStep)step);
      return result;
   }

   public boolean visitTraceActionStep(TraceActionStep step)
   {
      boolean result = true;

      if (step instanceof MacroStep) result = visitMacroStep((MacroStep)step);
      else if (step instanceof ServiceStep) result = visitServiceStep((ServiceStep)step);
      else if (step instanceof ScriptStep) result = visitScriptStep((ScriptStep)step);
      return result;
   }

   //   Effective implementation for visiting classes ; to be redefined to perform the described job
   public boolean visitPathStep(PathStep step)
   {
      // Each leaf method returns true by default; an override decides what its result means to
      // whatever code drives the visit.
      return true;
   }

   public boolean visitServiceStep(ServiceStep step)
   {
      return true;
   }

   public boolean visitMacroStep(MacroStep step)
   {
      return true;
   }

   public boolean visitScenarioStep(ScenarioStep step)
   {
      return true;
   }

   public boolean visitLauncherStep(LauncherStep step)
   {
      return true;
   }

   public boolean visitTextScriptStep(TextScriptStep step)
   {
      return true;
   }

   public boolean visitRootStep(TraceRootStep step)
   {
      return true;
   }

   public boolean visitFileTemplateStep(FileTemplateStep step)
   {
      return true;
   }

}
