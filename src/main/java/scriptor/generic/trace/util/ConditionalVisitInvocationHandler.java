/*
 * Wraps an ITraceVisitor so that its visit methods run only when a condition matches the TraceStep
 * passed as first argument. TraceHelper.conditional puts this handler behind a dynamic proxy, and
 * every call on the proxy reaches invoke, which checks the declaring interface, tests the
 * condition and forwards the call to the wrapped visitor.
 */
package scriptor.generic.trace.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import scriptor.generic.trace.TraceStep;

public class ConditionalVisitInvocationHandler implements InvocationHandler
{
   private final ICondition fCondition;
   private final ITraceVisitor fVisitor;

   public ConditionalVisitInvocationHandler(ICondition condition, ITraceVisitor visitor)
   {
      fCondition = condition;
      fVisitor = visitor;
   }

   public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
   {
      Object result = null;

      // Only methods declared by ITraceVisitor are filtered; Object methods such as equals or
      // toString always reach the visitor directly.
      if (ITraceVisitor.class.equals(method.getDeclaringClass()))
      {
         // call to an "ITraceVisitor" visit method
         if (checkCondition(args)) result = invokeVisitor(method, args);
         else if (boolean.class.equals(method.getReturnType()) || Boolean.class.equals(method.getReturnType()))
            // condition failed => boolean visit methods answer true without calling the visitor
            result = Boolean.TRUE;
      }
      else result = invokeVisitor(method, args);

      return result;
   }

   private Object invokeVisitor(Method method, Object[] args) throws Throwable
   {
      try
      {
         return method.invoke(fVisitor, args);
      }
      catch (InvocationTargetException e)
      {
         // Unwraps the reflection wrapper so that callers of the proxy see the visitor's own
         // exception.
         throw e.getCause();
      }
   }

   private boolean checkCondition(Object[] args)
   {
      // A call whose first argument is not a TraceStep counts as a failed condition.
      if ((args.length > 0) && (args[0] instanceof TraceStep))
      {
         if (fCondition.match((TraceStep)args[0])) return true;
      }
      return false;
   }
}
