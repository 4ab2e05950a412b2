/*
 * Launch configuration naming a scenario; GenerationManager runs it on the scenario path after
 * checking the scenario is PUBLIC.
 */
package scriptor.generic.generation;

import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.Scenario;

public interface IGenerationByScenario extends ILaunchable {

	public String getScenarioMetaObject();

	public String getScenarioName();

	public Scenario getScenario();

	public boolean applyScenarioOnSubtypeElements();

}
