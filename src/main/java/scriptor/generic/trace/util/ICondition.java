/*
 * Predicate over trace steps, with constant conditions that accept or reject every step.
 */
package scriptor.generic.trace.util;

import scriptor.generic.trace.TraceStep;

public interface ICondition
{
   ICondition TRUE = new ICondition() { public boolean match(TraceStep step){ return true; } };
   ICondition FALSE = new ICondition() { public boolean match(TraceStep step){ return false; } };

   boolean match(TraceStep step);
}
