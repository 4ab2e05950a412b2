package scriptor.generic.kernel;

import com.mia.core.context.MapEditor;

import java.util.Map;
import java.util.Set;

/**
 * Interface to work on Rich Contexts. The focus is to avoid transtyping on every level. These are minimal information that looks to
 * be necessary.
 **/
public interface RichContext {
  
  /** Returns the set of keys assigned in that context. */
  public Set<String> keySet();
  
  /** Returns a Map snapshot of the values of that context. */
  public Map<String,Object> getValues();
  
  /** Returns the current value assigned to a key. */
  public Object getValue(String key);
  
  /** Sets the value assigned to a key. */
  public void setValue(String key, Object value);
  
  /** Returns an editor to modify this context through a map. */
  public MapEditor getEditor();
  
  /** Returns a copy of this object. */
  public RichContext copy();
  
  /** Copies the values of this context in the target. */
  public RichContext copyTo(RichContext target);
  
}
