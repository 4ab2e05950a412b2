/*
 * Static helpers over the trace step tree and the linked chain of script elements. Tree helpers
 * climb through getParent, scan a parent's substeps, or descend through getSubsteps either level
 * by level or depth first. Chain helpers follow getNextElement or getPreviousElement. conditional
 * wraps a visitor in a proxy built on ConditionalVisitInvocationHandler.
 */
package scriptor.generic.trace.util;

import com.mia.resource.MiaEcoreUtil;

import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.trace.ScriptElement;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

public final class TraceHelper
{
   // Return the string representation of the argument (i.e. MiaEcoreUtil output if it's an EObject)
   // with special characters spelt out as strings (e.g. "\n" instead of line feed)
   public static String getAllCharacters(Object o)
   {
      // A null argument yields the text null through String.valueOf.
      String s = (o instanceof EObject) ? MiaEcoreUtil.toString((EObject)o) : String.valueOf(o);
      StringBuffer allCharacters = new StringBuffer();

      for (int i = 0; i < s.length(); i++)
      {
         if (s.charAt(i) == '\t') allCharacters.append("\\t");
         else if (s.charAt(i) == '\n') allCharacters.append("\\n");
         else if (s.charAt(i) == '\r') allCharacters.append("\\r");
         else allCharacters.append(s.charAt(i));
      }

      // Only String arguments get surrounding quotes: the string a, tab, b becomes "a\tb" with the
      // quotes included.
      if (o instanceof String) return new StringBuilder("\"").append(allCharacters.toString()).append("\"").toString();
      else return allCharacters.toString();
   }

   // Return true if the trace step is an action step corresponding to the specified action
   public static boolean actionMatches(TraceStep step, MOFAction action)
   {
      // A null action never matches, even a step whose own action is null.
      if ((action != null) && (step instanceof TraceActionStep)
            && action.equals(((TraceActionStep)step).getAction())) return true;
      return false;
   }

   public static boolean actionMatches(TraceStep step, ManageableAction.Signature signature)
   {
      // Compares signatures rather than actions, so distinct actions that share a signature both
      // match.
      if ((signature != null) && (step instanceof TraceActionStep)
            && signature.equals(((TraceActionStep)step).getAction().getSignature())) return true;
      return false;
   }

   // Return true if the first trace step is the second one or a descendant of it
   public static boolean isDescendantOf(TraceStep step, TraceStep ancestorStep)
   {
      TraceStep parent = step;
      boolean result = false;
      // Starts at the step itself; with root R above child C, isDescendantOf(C, R) and
      // isDescendantOf(R, R) are true, while isDescendantOf(R, C) is false.
      while ((parent != null) && (!result))
      {
         result = ancestorStep.equals(parent);
         parent = parent.getParent();
      }
      return result;
   }

   public static <T extends TraceStep> T findFirstAncestorOfType(Class<T> type, TraceStep step)
   {
      // Starts at the parent, so the step itself is never returned even when it has the requested
      // type; the result is null when no ancestor matches.
      TraceStep parent = step.getParent();
      TraceStep result = null;
      while ((parent != null) && (result == null))
      {
         if (type.isInstance(parent)) result = parent;
         else parent = parent.getParent();
      }
      @SuppressWarnings("unchecked")
      T tStep = (T)result;
      return tStep;
   }

   public static <T extends TraceStep> T findLastAncestorOfType(Class<T> type, TraceStep step)
   {
      TraceStep result = null;
      // Starts at the step itself and overwrites the result while climbing, so the match nearest
      // the root wins.
      TraceStep parent = step;
      while (parent != null)
      {
         if (type.isInstance(parent)) result = parent;
         parent = parent.getParent();
      }

      @SuppressWarnings("unchecked")
      T tStep = (T)result;
      return tStep;
   }

   public static TraceStep findNextSiblingOfType(TraceStep step, Class<? extends TraceStep> ... types)
   {
      TraceStep next = null;
      TraceStep parent = step.getParent();

      if (parent != null)
      {
         List<TraceStep> siblings = parent.getSubsteps();
         int index = siblings.indexOf(step);

         if (index > -1)
         {
            // Scans only the siblings after the step; the first one matching any given type wins,
            // and the result is null when none matches.
            for (int i = index + 1; ((i < siblings.size()) && (next == null)); i++)
            {
               TraceStep sibling = siblings.get(i);

               for (Class<?> type : types)
               {
                  if (type.isInstance(sibling))
                  {
                     next = sibling;
                     break;
                  }
               }
            }
         }
      }
      return next;
   }

   // Find the first descendant of one of the specified types searching by subtree levels
   public static TraceStep findFirstDescendantOfTypes(TraceStep step, Class<? extends TraceStep> ... types)
   {
      TraceStep result = null;
      // Breadth first: level holds the steps still to test at the current depth, and subLevel
      // collects their children for the next depth.
      LinkedList<TraceStep> level = new LinkedList<TraceStep>(step.getSubsteps());
      LinkedList<TraceStep> subLevel = new LinkedList<TraceStep>();
      while ((!level.isEmpty()) && (result == null))
      {
         TraceStep descendant = level.removeFirst();

         for (Class<?> type : types)
         {
            if (type.isInstance(descendant))
            {
               result = descendant;
               break;
            }
         }

         if (result == null)
         {
            subLevel.addAll(descendant.getSubsteps());
            // When the current depth runs out, the collected children become the next level; with
            // children A and B and grandchild A1, both A and B are tested before A1.
            if (level.isEmpty())
            {
               level = subLevel;
               subLevel = new LinkedList<TraceStep>();
            }
         }
      }
      return result;
   }

   // Find the first descendant of one of the specified types - Depth-first subtree recursion
   public static TraceStep findFirstDescendantOfTypesDeep(TraceStep step, Class<? extends TraceStep> ... types)
   {
      // A one-slot array lets the recursive calls share the found step and stop early.
      TraceStep[] result = new TraceStep[1];
      findFirstDescendantOfTypesDeep(step, result, types);
      return(result[0]);
   }

   private static void findFirstDescendantOfTypesDeep(TraceStep step, TraceStep[] result,
         Class<? extends TraceStep> ... types)
   {
      // Each child is tested and then searched before its next sibling, so a matching grandchild
      // under A beats a matching sibling B; the start step itself is never tested.
      for (TraceStep t : step.getSubsteps())
      {
         if (result[0] != null) break;
         for (Class<?> type : types)
         {
            if (type.isInstance(t))
            {
               result[0] = t;
               break;
            }
         }
         if (result[0] == null) findFirstDescendantOfTypesDeep(t, result, types);
      }
   }

   public static TraceStep findFirstLeaf(TraceStep step)
   {
      TraceStep leaf = null;
      TraceStep current = step;
      while ((current != null) && (!current.isLeaf())) current = current.getSubsteps().get(0);
      // Returns null when the step itself is a leaf, because the descent then never moves.
      if (!step.equals(current)) leaf = current;
      return leaf;
   }

   public static TraceStep findLastLeaf(TraceStep step)
   {
      TraceStep leaf = null;
      TraceStep current = step;
      List<TraceStep> steps;
      while ((current != null) && (!current.isLeaf()))
      {
         steps = current.getSubsteps();
         // Follows the last substep at each level; as in findFirstLeaf, a step that is already a
         // leaf gives null.
         current = steps.get(steps.size() - 1);
      }
      if (!step.equals(current)) leaf = current;
      return leaf;
   }

   public static ITraceVisitor conditional(ICondition condition, ITraceVisitor source)
   {
      ConditionalVisitInvocationHandler handler = new ConditionalVisitInvocationHandler(condition, source);
      // The proxy implements only ITraceVisitor and uses the source's class loader, so it cannot
      // be cast to the source's own class.
      return (ITraceVisitor)Proxy.newProxyInstance(source.getClass().getClassLoader(),
            new Class[] { ITraceVisitor.class }, handler);
   }

   public static void concat(ScriptElement left, ScriptElement right)
   {
      left.link(right);
   }

   // Shift the generation indexes of the specified element and of all the script element
   // connected to in the forward direction
   public static void shiftGenerationIndexes(ScriptElement element, int shift)
   {
      ScriptElement next = element;
      while (next != null)
      {
         // Start and end indexes move by the same amount along the whole forward chain; a shift of
         // 5 turns 10 to 14 into 15 to 19.
         next.setGeneratedStartIndex(shift + next.getGeneratedStartIndex());
         next.setGeneratedEndIndex(shift + next.getGeneratedEndIndex());
         next = next.getNextElement();
      }
   }

   // Find if there are some loops detected on the forward or backward links
   public static ScriptElement findLoop(ScriptElement element, boolean forward)
   {
      ScriptElement culprit = null;
      // Records every element it visits; for A to B to C to B, the first element seen twice, B, is
      // returned, and the result is null when the chain ends.
      List<ScriptElement> list = new UniqueEList.FastCompare<ScriptElement>();
      ScriptElement elt = element;
      while ((elt != null) && (culprit == null))
      {
         if (list.contains(elt)) culprit = elt;
         else
         {
            list.add(elt);
            if (forward) elt = elt.getNextElement();
            else elt = elt.getPreviousElement();
         }
      }
      return culprit;
   }
}
