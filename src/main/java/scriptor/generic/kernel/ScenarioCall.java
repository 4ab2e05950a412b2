package scriptor.generic.kernel;

import com.mia.common.Resolvable;

/**
 * A generation step that calls another scenario; getScenario is the calling scenario and
 * getCalledScenario the one called.
 */
public interface ScenarioCall extends Resolvable, GenerationStepCall {

   public static final String KIND = "Scenario Call";

   public static final String KINDS = "Scenario Calls";

   /** Returns the scenario called by this call. */
   public Scenario getCalledScenario();

   /** Changes the scenario called by this call. */
   public boolean setCalledScenario(Scenario calledScenario);

   public Scenario getScenario();

   public void setName(String name);

}
