package scriptor.generic.kernel;

import com.mia.common.Resolvable;

import scriptor.generic.common.Documentable;

/**
 * The generic element of a Mia Scenario.
 * 
 *  @deprecated This interface is not used anymore.
 *
 */
@Deprecated
public interface ScenarioElement extends Resolvable, Documentable {

   /**
    * The whole interface is deprecated, so new code should not implement it.
    */
   public void setName(String name);
   
}
