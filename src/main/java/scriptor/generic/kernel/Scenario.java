package scriptor.generic.kernel;

import com.mia.common.Manageable;
import com.mia.common.Resolvable;

import java.util.List;

import scriptor.generic.common.EvaluableElement;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.VisibilityKind;

/**
 * A Mia Scenario is a set of generation steps performed as a service call.
 *
 * @see MacroService
 */
public interface Scenario
    extends EvaluableElement, Manageable, PackageElement, Resolvable, Comparable<Object>, GenerationStep {

   /**
    * These are the singular and plural labels for this kind of element.
    */
   public static final String KIND = "Scenario";

   public static final String KINDS = "Scenarios";

   /**
	* Returns the object on which the scenario applies. If getApplicableType returns null, the scenario
	* belongs to the scenario family to which the associated service belongs. To know this family, call
	* Scenario.getService().getApplicableType()
	*
	* @return the Meta Object on which the scenario applies or null if the scenario belongs
	* to the scenario family to which the associated service belongs.
	*/
	public MetaObjectFacade getApplicableType();

   /**
    * Null is meaningful here: with no applicable type, the scenario belongs to the family of its
    * service's applicable type.
    */
   public void setApplicableType(MetaObjectFacade type);

   public VisibilityKind getVisibility();

   public void setVisibility(VisibilityKind visibility);

   /**
    * Unlike addScenarioCall, which appends to the step list, this creates the call only.
    */
   public ScenarioCall createScenarioCall(Scenario calledScenario);

   /** Appends a new call to that scenario. */
   public ScenarioCall addScenarioCall(Scenario calledScenario);

   /** Inserts a new call to that scenario in the step list. */
   public ScenarioCall addScenarioCall(Scenario calledScenario, int position);

   /**
    * The callee is named by unit name, and its context type is given either as a MetaObjectFacade
    * or by meta object name.
    */
   public ScenarioCall addScenarioCall(String unitName, MetaObjectFacade type);

   public ScenarioCall addScenarioCall(String unitName, String metaObjectName);

   /**
    * Throws EvaluationException when the scenario cannot be evaluated.
    */
   public void checkCanEvaluate() throws EvaluationException;

   public List<GenerationStepCall> getGenerationSteps();

   /**
	* @see #addScenarioCall(Scenario)
	*/
   public FileTemplateCall addFileTemplateCall(String unitName);

	/**
	 * Adds a FileTemplateCall to the tail of the list of calls.
	 * 
	 * @see #addScenarioCall(Scenario)
	 */

	public FileTemplateCall addFileTemplateCall(String unitName, MetaObjectFacade type);

	public FileTemplateCall addFileTemplateCall(String unitName, String typeName);

   /**
	 * Inserts a File Template Call to the scenario at the given position.
	 *
	 * <br>
	 * <b> Note:</b> this operation just set the required fields. Of course, further operation should be done to fully define the
	 * File Template Call.
	 *
	 * @param unitName - the name of the file template to be called.
	 * @param type - the context type of the file template call.
	 * @param position - the position of the call in the step list.
    */
   public FileTemplateCall addFileTemplateCall(String unitName, MetaObjectFacade type, int position);

   /**
	 * Inserts a File Template Call to the scenario : the file Template Call is appended to the list of File Template Calls performed
	 * by this scenario.
    */
   public FileTemplateCall addFileTemplateCall(FileTemplate fileTemplate);

   /**
	 * Inserts a File Template Call to the scenario at the given position.
    */
   public FileTemplateCall addFileTemplateCall(FileTemplate fileTemplate, int index);

	public boolean addGenerationStep(GenerationStepCall stepCall);

	public boolean removeGenerationStep(GenerationStepCall stepCall);

	public void setGenerationSteps(List<GenerationStepCall> steps);

   public MacroService getService();

   public ServiceCall getServiceCall();

   public void setService(MacroService service);

   /**
    * The service is identified by three strings: its name, its category and its owner.
    */
   public void setService(String serviceName, String serviceCategoryName, String serviceOwnerName);

   public Package getPackage();

   public void setPackage(Package pkg);

   public Category getCategory();

   /**
    * Both rename and setName may reject a name with IllegalArgumentException.
    */
   public void rename(String newName) throws IllegalArgumentException;

   public void setName(String name) throws IllegalArgumentException;

   public String getName();

   /** Creates a copy of this scenario. */
   public Scenario copy(Package newOwner, Category newCategory, String newName);

   /**
    * isModified and isDirty are separate flags, each with its own setter.
    */
   public void setModified(boolean newModified);

   public boolean isModified();

	public List<Scenario> getPotentialCalledScenarios();
	
	public List<FileTemplate> getPotentialCalledFileTemplates();

	public boolean isDirty();

	public void setIsDirty(boolean dirty);

	public boolean canAddStep(GenerationStep generationStep);

	public void resolve(long stamp);
}
