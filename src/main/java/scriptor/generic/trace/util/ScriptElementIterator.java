/*
 * Walks a chain of script elements forward through getNextElement, from a start element up to and
 * including an end element. When no end element is given, it walks until the chain runs out.
 */
package scriptor.generic.trace.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import scriptor.generic.trace.IScriptElement;
import scriptor.generic.trace.ScriptElement;

public class ScriptElementIterator implements Iterator<IScriptElement>
{
   private final ScriptElement fStart;
   private final ScriptElement fEnd;
   private ScriptElement fCursor;

   public ScriptElementIterator(ScriptElement start, ScriptElement end)
   {
      fStart = start;
      fEnd = end;
      fCursor = fStart;
   }

   public ScriptElementIterator(ScriptElement element)
   {
      this(element, null);
   }

   public boolean hasNext()
   {
      if (fCursor != null) return true;
      return false;
   }

   public ScriptElement next()
   {
      if (fCursor == null) throw new NoSuchElementException();
      ScriptElement next = fCursor;
      moveCursor(next);
      return next;
   }

   private void moveCursor(ScriptElement cursor)
   {
      // The end element is returned before the cursor clears; if the end is never met, iteration
      // stops at the first null next element.
      if ((fEnd == null) || !fEnd.equals(cursor)) fCursor = cursor.getNextElement();
      else fCursor = null;
   }

   public void remove()
   {
      throw new UnsupportedOperationException();
   }
}
