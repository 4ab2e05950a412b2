package scriptor.generic.packages;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.resource.NoSuchMetaObjectException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import scriptor.generic.Scriptor;
import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction.Declaration;
import scriptor.generic.kernel.ManageableAction.Parameter;
import scriptor.generic.kernel.ManageableAction.Signature;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.internal.ScenarioImpl;
import scriptor.generic.packages.PackageReadResult.ActionSettingsError;

public class PackageBuilder {

  /**
   * Shared by all builders. It defaults to the NULL_CONSOLE until setConsole is called.
   */
  private static Console log = Console.NULL_CONSOLE;

  private Scriptor scriptor;

  private Project project;

  private PackageReadResult result = null;

  /**
   * Maps each pending property key to the action waiting for it. It is filled by createProperty
   * and emptied by actionCreated.
   */
  private Map unresolvedProperties; // keys are "signature|metaobject" property keys

  private Map<String, Scenario> unresolvedScenarioProperties = new HashMap<>(); // keys are "signature|metaobject" property keys

  private List currentProperties;

  private boolean breakOccured = false;

  /**
   * Non-null only while resolution is switched off during a load. It holds the created actions
   * that are compiled afterwards.
   */
  private Set loadedActions;

  private MOFAction currentAction;

  private Scenario currentScenario;

  private PackageBuilderErrorHandler errorHandler;

  /**
   * Constructor.
   * @param aScriptor a scriptor
   * @param aProject a project
   */
  public PackageBuilder(Scriptor aScriptor, Project aProject) {
    this.scriptor = aScriptor;
    this.project = aProject;
  }

  /**
   * Method to indicate the specified <code>MOFAction</code> has been created and  also 
   * corresponds to a previously loaded property action with the signature derived from
   * the specified action.
   *
   * @param newScript a MOFAction
   * @return a MOFAction
   */
  protected MOFAction actionCreated(final MOFAction newScript) {
    // The key must be built the same way as in createProperty: the signature text, "|", then the
    // metaobject qualified name. Any waiting action or scenario is then linked to this new action
    // and dropped from its map, so each waiting entry is resolved only once.
    final String key = this.getPropertyKey(newScript.getSignature(), newScript.getMetaObjectFacade());
    MOFAction waitingScript = (MOFAction) this.unresolvedProperties.get(key);
    if (waitingScript != null) {
      this.setActionProperty(waitingScript, newScript);
      this.unresolvedProperties.remove(key);
    }
    Scenario waitingScenario = this.unresolvedScenarioProperties.get(key);
    if (waitingScenario != null) {
      this.setScenarioProperty(waitingScenario, newScript);
      this.unresolvedScenarioProperties.remove(key);
    }
    return newScript;
  }

  /**
   * Method to add, if need be, the specified property to the specified action. The property is
   * an action naming scheme representation of a previoulsy loaded action; in other words,
   * the representation is related to the naming used by the Scriptor generator.
   *
   * @param targetScript a MOFAction, the target of the add property operation
   * @param property a BasicAction, the property
   * @throws Exception
   * @throws Throwable
   */
  public void addProperty(final MOFAction targetScript, final BasicAction property) throws Exception, Throwable {
    // The property action is created in the target's own package, and it is attached only when
    // newAction returns a result.
    try {
      final MOFAction propertyScript = this.newAction(targetScript.getPackage(), property);
      if (propertyScript != null) {
        this.setActionProperty(targetScript, propertyScript);
      }
    }
    catch (SecurityException e) {
      throw e;
    }
    catch (Throwable e) {
      throw e;
    }
  }

  /**
   * @param aBasicPackage
   * @throws TypeException
   */
  protected void buildPackage(final BasicPackage aBasicPackage) throws TypeException {
    this.getResult().setBasicPackage(aBasicPackage);
    this.createPackage(aBasicPackage);
    // mark the package as loading
    this.getResult().getPackage().setLoading(true);
    // loads scenarios
    for (BasicScenario basicScenario : aBasicPackage.getBasicScenarios()) {
      this.createScenario(basicScenario);
      // createProperties relies on the current scenario that createScenario has just set.
      this.createProperties(basicScenario);
    }
    // loads actions
    boolean isActionsModified = false;
    for (BasicAction aBasicAction : aBasicPackage.getBasicActions()) {
      // The console is polled before each action, so an abort request stops the build between
      // actions.
      if (this.hasBeenCanceled()) {
        throw new AbortedException();
      }

      boolean isActionModified = false;
      try {
        if (aBasicAction instanceof BasicService) {
          isActionModified = this.createServiceMacro((BasicService) aBasicAction);
        }
        else if (aBasicAction instanceof BasicMacro) {
          if (aBasicAction instanceof BasicPreActionMacro) {
            isActionModified = this.createPreActionMacro((BasicPreActionMacro) aBasicAction);
          }
          else if (aBasicAction instanceof BasicPostactionMacro) {
            isActionModified = this.createPostactionMacro((BasicPostactionMacro) aBasicAction);
          }
          else if (aBasicAction instanceof BasicPostWriteActionMacro) {
            isActionModified = this.createPostWriteActionMacro((BasicPostWriteActionMacro) aBasicAction);
          }
          else {
            isActionModified = this.createTextMacro((BasicMacro) aBasicAction);
          }
        }
        else if (aBasicAction instanceof BasicConditionMacro) {
          isActionModified = this.createConditionMacro((BasicConditionMacro) aBasicAction);
        }
        else {
          isActionModified = this.createScript((BasicScript) aBasicAction);
        } // Templates
        // Properties are created right after each action because createProperties works on
        // getCurrentAction(). Each create method first clears the current action, so an action
        // that was not created gets no properties.
        this.createProperties(aBasicAction);
      }
      catch (TypeException e) {
        if (this.getErrorHandler().isScriptBuildingCanceled() == false) {
          throw e;
        }
      }

      isActionsModified = (isActionsModified || isActionModified);
    }
    // remove not buildable properties
    for (final Iterator conflicts = aBasicPackage.getBasicActionsInConflict().iterator(); conflicts.hasNext();) {
      final BasicAction actionInConflict = (BasicAction) conflicts.next();
      if (actionInConflict.isBasicProperty()) {
        aBasicPackage.basicActionsRemove(actionInConflict);
      }
    }
    // if the package was not modified
    // import may have modified some actions
    if (aBasicPackage.isModified() == false) {
      aBasicPackage.setModified(isActionsModified);
    }
    // loading is over
    this.getResult().getPackage().setLoading(false);
  }

  /**
   * Method to create the attributes of the specified action
   *
   * @param action a MOFAction, the action to create the specified action attributes
   * @param basicAction a BasicAction, the basic action specifing actions attributes
   */
  protected void createActionAttributes(final MOFAction action, final BasicAction basicAction) {
    // Documentation is overwritten only when the file provides it. The encoding is copied only
    // when both sides are file templates and it is not null.
    String doc = basicAction.getDocumentation();
    if (doc != null) {
      action.setDocumentation(doc);
    }

    boolean singleEvaluation = basicAction.getUseSingleEvaluation();
    action.setUseSingleEvaluation(singleEvaluation);

    if (action instanceof FileTemplate && basicAction instanceof BasicFileTemplate) {
      String charset = ((BasicFileTemplate) basicAction).getFileEncoding();
      if (charset != null) {
        ((FileTemplate) action).setFileEncoding(charset);
      }
    }
  }

  /**
   * Method to create a <code>BasicConditionMacro</code> into the current package.
   *
   * @param aBasicConditionMacro a <code>BasicConditionMacro</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws TypeException
   */
  protected boolean createConditionMacro(final BasicConditionMacro aBasicConditionMacro) throws TypeException {
    boolean hasUnknownType = false;
    this.setCurrentAction(null);
    Parameter[] parameters = aBasicConditionMacro.getParameters();
    TypeKind returnType = aBasicConditionMacro.getReturnType();
    final String text = aBasicConditionMacro.getText();

    MetaObjectFacade metaObject = this.getMetaObject(aBasicConditionMacro.getMetaObject());
    if (metaObject == null) { // metaObject not found
      hasUnknownType = true;
      metaObject = this.getMetaObject("EObject");

      // The metaobject will become the base EMF type.
      aBasicConditionMacro.setCategory("Unresolved " + aBasicConditionMacro.getMetaObject());
      // Moving the action to EObject can clash with an action already defined there. The name then
      // gets the original type appended.
      if (this.isDuplicate(metaObject, aBasicConditionMacro)) {
        aBasicConditionMacro.setName(this.getNonDuplicateName(aBasicConditionMacro));
      }
    }
    final Category category = this.getCategory(metaObject, aBasicConditionMacro.getCategory());
    // When the category cannot be created, the action is skipped without any error or conflict
    // flag.
    if (category != null) {
      try {
        final Declaration declaration = new Declaration(category, aBasicConditionMacro.getName(), parameters, returnType);
        // getCurrentAction() is always null here, since it was cleared at the start of this
        // method.
        MacroCondition newMacro = this.getPackage().addPrecondition(declaration, text, this.getCurrentAction());
        this.createActionAttributes(newMacro, aBasicConditionMacro);
        this.setCurrentAction(newMacro);
        if (this.loadedActions != null) {
          this.loadedActions.add(newMacro);
        }
        this.getResult().getCreatedActions().addElement(this.actionCreated(newMacro));
        this.loadMsg(aBasicConditionMacro.getName());
      }
      catch (scriptor.generic.packages.DuplicateScriptException e) {
        aBasicConditionMacro.setInConflict(true);
        System.err.println("Invalid action : " + e.getMessage());
      }
    }
    return hasUnknownType;
  }

  /**
   * Method to create a <code>BasicPreActionMacro</code> into the current package.
   *
   * @param aBasicPreActionMacro a <code>BasicPreActionMacro</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws TypeException
   */
  protected boolean createPreActionMacro(final BasicPreActionMacro aBasicPreActionMacro) throws TypeException {
    boolean hasUnknownType = false;
    this.setCurrentAction(null);
    Parameter[] parameters = aBasicPreActionMacro.getParameters();
    TypeKind returnType = aBasicPreActionMacro.getReturnType();
    final String text = aBasicPreActionMacro.getText();

    MetaObjectFacade metaObject = this.getMetaObject(aBasicPreActionMacro.getMetaObject());
    if (metaObject == null) {
      hasUnknownType = true;
      metaObject = this.getMetaObject("EObject");

      // The metaobject will become the base EMF type.
      aBasicPreActionMacro.setCategory("Unresolved " + aBasicPreActionMacro.getMetaObject());
      if (this.isDuplicate(metaObject, aBasicPreActionMacro)) {
        aBasicPreActionMacro.setName(this.getNonDuplicateName(aBasicPreActionMacro));
      }
    }
    final Category category = this.getCategory(metaObject, aBasicPreActionMacro.getCategory());
    if (category != null) {
      try {
        final Declaration declaration = new Declaration(category, aBasicPreActionMacro.getName(), parameters, returnType);
        MacroPreAction newMacro = this.getPackage().addPreAction(declaration, text);
        this.createActionAttributes(newMacro, aBasicPreActionMacro);
        this.setCurrentAction(newMacro);
        if (this.loadedActions != null) {
          this.loadedActions.add(newMacro);
        }
        this.getResult().getCreatedActions().addElement(this.actionCreated(newMacro));
        this.loadMsg(aBasicPreActionMacro.getName());
      }
      catch (scriptor.generic.packages.DuplicateScriptException e) {
        aBasicPreActionMacro.setInConflict(true);
        System.err.println("Invalid action : " + e.getMessage());
      }
    }
    return hasUnknownType;
  }

  /**
   * Method to create a <code>BasicPostactionMacro</code> into the current package.
   *
   * @param aBasicPostactionMacro a <code>BasicPostactionMacro</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws TypeException
   */
  protected boolean createPostactionMacro(final BasicPostactionMacro aBasicPostactionMacro) throws TypeException {
    boolean hasUnknownType = false;
    this.setCurrentAction(null);
    Parameter[] parameters = aBasicPostactionMacro.getParameters();
    TypeKind returnType = aBasicPostactionMacro.getReturnType();
    final String text = aBasicPostactionMacro.getText();

    MetaObjectFacade metaObject = this.getMetaObject(aBasicPostactionMacro.getMetaObject());
    if (metaObject == null) {
      hasUnknownType = true;
      metaObject = this.getMetaObject("EObject");

      // The metaobject will become the base EMF type.
      aBasicPostactionMacro.setCategory("Unresolved " + aBasicPostactionMacro.getMetaObject());
      if (this.isDuplicate(metaObject, aBasicPostactionMacro)) {
        aBasicPostactionMacro.setName(this.getNonDuplicateName(aBasicPostactionMacro));
      }
    }
    final Category category = this.getCategory(metaObject, aBasicPostactionMacro.getCategory());
    if (category != null) {
      try {
        final Declaration declaration = new Declaration(category, aBasicPostactionMacro.getName(), parameters, returnType);
        MacroPostaction newMacro = this.getPackage().addPostaction(declaration, text);
        this.createActionAttributes(newMacro, aBasicPostactionMacro);
        this.setCurrentAction(newMacro);
        if (this.loadedActions != null) {
          this.loadedActions.add(newMacro);
        }
        this.getResult().getCreatedActions().addElement(this.actionCreated(newMacro));
        this.loadMsg(aBasicPostactionMacro.getName());
      }
      catch (scriptor.generic.packages.DuplicateScriptException e) {
        aBasicPostactionMacro.setInConflict(true);
        System.err.println("Invalid action : " + e.getMessage());
      }
    }
    return hasUnknownType;
  }

  /**
     * Method to create a <code>BasicPostWriteActionMacro</code> into the current package.
     *
     * @param aBasicPostWriteActionMacro a <code>BasicPostWriteActionMacro</code>, the result of importing a file.
     * @return true if an unknown type was found
     * @throws TypeException
     */
    protected boolean createPostWriteActionMacro(final BasicPostWriteActionMacro aBasicPostWriteActionMacro) throws TypeException {
      boolean hasUnknownType = false;
      this.setCurrentAction(null);
      final Parameter[] parameters = aBasicPostWriteActionMacro.getParameters();
      final TypeKind returnType = aBasicPostWriteActionMacro.getReturnType();
      final String text = aBasicPostWriteActionMacro.getText();

      MetaObjectFacade metaObject = this.getMetaObject(aBasicPostWriteActionMacro.getMetaObject());
      if (metaObject == null) {
        hasUnknownType = true;
        metaObject = this.getMetaObject("EObject");

        // The metaobject will become the base EMF type.
        aBasicPostWriteActionMacro.setCategory("Unresolved " + aBasicPostWriteActionMacro.getMetaObject());
        if (this.isDuplicate(metaObject, aBasicPostWriteActionMacro)) {
          aBasicPostWriteActionMacro.setName(this.getNonDuplicateName(aBasicPostWriteActionMacro));
        }
      }
      final Category category = this.getCategory(metaObject, aBasicPostWriteActionMacro.getCategory());
      if (category != null) {
        try {
          final Declaration declaration = new Declaration(category, aBasicPostWriteActionMacro.getName(), parameters, returnType);
          MacroPostWriteAction newMacro = this.getPackage().addPostWriteAction(declaration, text);
          this.createActionAttributes(newMacro, aBasicPostWriteActionMacro);
          this.setCurrentAction(newMacro);
          if (this.loadedActions != null) {
            this.loadedActions.add(newMacro);
          }
          this.getResult().getCreatedActions().addElement(this.actionCreated(newMacro));
          this.loadMsg(aBasicPostWriteActionMacro.getName());
        }
        catch (scriptor.generic.packages.DuplicateScriptException e) {
          aBasicPostWriteActionMacro.setInConflict(true);
          System.err.println("Invalid action : " + e.getMessage());
        }
      }
      return hasUnknownType;
  }

  /**
   * Method to create a  <code>scriptor.generic.kernel.Package</code> into the current project.
   *
   * @param aBasicPackage a <code>BasicPackage</code>, the result of importing a file.
   * @throws DuplicateScriptException
   */
  protected void createPackage(final BasicPackage aBasicPackage) throws DuplicateScriptException {
    final String name = aBasicPackage.getName();
    final String documentation = aBasicPackage.getDocumentation();

    final String superPackageName = aBasicPackage.getSuperPackageName();
    if (superPackageName != null) {

      // The super package is looked up by name in the current project.
      final scriptor.generic.kernel.Package superPackage = this.project.getPackage(superPackageName);
      this.setPackage(this.project.addPackageExtension(name, superPackage));
    }
    else {
      this.setPackage(this.project.addPackage(name));
    }

    if (documentation != null) {
      this.getPackage().setDocumentation(documentation);
    }

    // A partly locked package is read as not locked. Any other lock only marks the package
    // WILL_BE_LOCKED until getPackageReadResult applies the real lock at the end.
    if (aBasicPackage.getLock().isPartlyLocked()) {
      aBasicPackage.setLock(ProjectUnitLock.NOT_LOCKED);
    }
    if (aBasicPackage.getLock().isNotLocked() == false) {
      this.getPackage().setLock(ProjectUnitLock.WILL_BE_LOCKED);
    }
  }

  protected void createProperties(final BasicScenario basicScenario) {
    final Scenario scenario = this.getCurrentScenario();
    if (scenario != null) {
      if (basicScenario.getPreCondition() != null) {
        this.createProperty(scenario, "Precondition");
      }
      if (basicScenario.getPreAction() != null) {
        this.createProperty(scenario, "PreAction");
      }
      if (basicScenario.getPostAction() != null) {
        this.createProperty(scenario, "Postaction");
      }
    }
  }

  public void createProperty(final Scenario targetScenario, final String propertyName) {
    final String scenarioName = targetScenario.getName();
    final String propertyScriptName = MOFActionUtils.getPropertyQualifiedName(scenarioName, propertyName);
    // Scenario properties are looked up with zero parameters on the scenario's applicable type.
    final Signature propertySignature = new Signature(propertyScriptName, 0);
    final MOFAction propertyScript = targetScenario.getApplicableType().getAction(propertySignature);
    if (propertyScript != null) {
      this.setScenarioProperty(targetScenario, propertyScript);
    }
    else {
      // cannot resolve more than once the same property
      final String key = this.getPropertyKey(propertySignature, targetScenario.getApplicableType());
      this.unresolvedScenarioProperties.put(key, targetScenario);
    }
  }

  /**
   * Method to create a the default properties of the specified basic action
   *
   * @param aBasicAction BasicAction,  the result of importing a file.
   */
  protected void createProperties(final BasicAction aBasicAction) {
    final MOFAction action = this.getCurrentAction();
    if (action != null) {
      for (final Iterator i = aBasicAction.getBasicProperties().iterator(); i.hasNext();) {
        this.createProperty(action, (String) i.next());
      }
    }
  }

  public void createProperty(final MOFAction targetScript, final String propertyName) {
    final String propertyScriptName = MOFActionUtils.getPropertyQualifiedName(targetScript.getName(), propertyName);
    // A property must have the same parameter count as its target and live on the same metaobject.
    // Otherwise it is not found here and waits for actionCreated.
    final Signature propertySignature = new Signature(propertyScriptName, targetScript.getParameters().length);
    final MOFAction propertyScript = targetScript.getMetaObjectFacade().getAction(propertySignature);
    if (propertyScript != null) {
      this.setActionProperty(targetScript, propertyScript);
    }
    else {
      // cannot resolve more than once the same property
      this.unresolvedProperties.put(
          this.getPropertyKey(propertySignature, targetScript.getMetaObjectFacade()),
          targetScript);
    }
  }

  /**
   * Checks first by signature on the metaobject, then among the package's already loaded actions.
   * There a match needs the same name, the same metaobject and the same parameter count.
   */
  private boolean isDuplicate(MetaObjectFacade metaObject, BasicAction basicAction) { // returns true if there is a duplicate
    if (metaObject.getActionNamed(basicAction.getSignature()) != null) {
      return true;
    }
    else { // look for it in the other loaded actions
      for (Iterator iterator = this.getPackage().getActions().iterator(); iterator.hasNext();) {
        MOFAction action = (MOFAction) iterator.next();
        if (action.getName().equals(basicAction.getName()) &&
            action.getMetaObjectFacade().equals(metaObject)) { // same name, same applicable type
          if (action.getParameters().length == basicAction.getParameters().length) { // same number of parameters
            return true; // action kind and return type are ignored
          }
        }
      }
      return false;
    }
  }

  /**
   * Builds a name that no longer clashes once an unresolved action has been moved to EObject. For
   * example "gen$Filename" on "Foo" gives "gen:Foo$Filename", and "gen" gives "gen:Foo".
   */
  private String getNonDuplicateName(BasicAction action) {
    String name;
    int idx = action.getName().indexOf('$');
    // idx > 0 means a '$' at index 0 is not treated as the start of a suffix.
    if (idx > 0) { // we need to handle actions that are called actionName$xxx to preserve the xxx suffix
      name = action.getName().substring(0, idx) + ":" + action.getMetaObject() + action.getName().substring(idx);
    }
    else {
      name = action.getName() + ":" + action.getMetaObject();
    }
    return name;
  }

  /**
   * Method to create a new <code>Scenario</code> into the current package.
   *
   * @param basicScenario a <code>BasicScenario</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws DuplicateScriptException
   */
  protected boolean createScenario(final BasicScenario basicScenario) throws DuplicateScriptException {
    boolean hasUnknownType = false;
    // An unresolved applicable type is recorded as an error and replaced by EObject.
    // hasUnknownType is true whenever the returned metaobject differs from the looked-up one,
    // including when the lookup gave null.
    MetaObjectFacade metaobject = this.getMetaObject(basicScenario.getApplicableType());
    MetaObjectFacade validMeta = this.getValidMetaObject(metaobject, basicScenario);
    hasUnknownType = !validMeta.equals(metaobject);

    final Category category = this.getCategory(validMeta, basicScenario.getCategory());
    final Scenario scenario = new ScenarioImpl(
        this.getPackage(),
        category,
        basicScenario.getVisibility(),
        basicScenario.getName());

    scenario.setDocumentation(basicScenario.getDocumentation());

    if (basicScenario.getServiceRef() != null) {
      String serviceMetaName = basicScenario.getServiceRef().getMetaobject();
      MetaObjectFacade serviceMeta = this.getMetaObject(serviceMetaName);
      // Only the metaobject name falls back to "EObject". The service package and name from the
      // file are kept.
      if (serviceMeta == null) {
        serviceMetaName = "EObject";
      }
      scenario.setService(
          basicScenario.getServiceRef().getPkg(),
          serviceMetaName,
          basicScenario.getServiceRef().getName());
    }
    this.addGenerationStep(scenario, basicScenario);
    // Reset after the generation steps are added, so that loading a scenario does not count as a
    // change.
    scenario.setModified(false);
    this.setCurrentScenario(scenario);
    return hasUnknownType;
  }

  private void addGenerationStep(Scenario scenario, BasicScenario basicScenario) {
    // Each step whose metaobject is unknown records its own error and is added on EObject. Step
    // types other than "FileTemplate" and "Scenario" are skipped.
    for (BasicGenerationStep step : basicScenario.getGenerationSteps()) {
      MetaObjectFacade meta = this.getMetaObject(step.getMetaObject());
      MetaObjectFacade validMeta = getValidMetaObject(meta, step);
      if (step.getType().equals("FileTemplate")) {
        scenario.addFileTemplateCall(step.getName(), validMeta);
      }
      else if (step.getType().equals("Scenario")) {
        scenario.addScenarioCall(step.getName(), validMeta);
      }
    }
  }

  /**
   * Records an error for an unknown metaobject and returns EObject instead. The element's category
   * is renamed "Unresolved " plus the original type name, so it lands in a separate category.
   */
  private MetaObjectFacade getValidMetaObject(MetaObjectFacade metaobject, BasicElement element) {
    if (metaobject == null) {
      ActionSettingsError error = this.getResult().new ActionSettingsError();
      error.setActionName(element.getName());
      error.setActionType(element.getKind());
      error.setElement("model element");
      error.setType(element.getMetaObject());
      error.setCategory(element.getCategory());
      this.getResult().getErrors().add(error);
      // this element will fall back to the EObject type
      MetaObjectFacade eobject = this.getMetaObject("EObject");
      element.setCategory("Unresolved " + element.getMetaObject());
      return eobject;
    }
    else {
      return metaobject;
    }
  }

  /**
   * Method to create a  new <code>BasicScript</code> into the current package.
   *
   * @param aBasicScript a <code>BasicScript</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws TypeException
   */
  protected boolean createScript(final BasicScript aBasicScript) throws TypeException {
    boolean hasUnknownType = false;
    this.getResult().getErrors();

    this.setCurrentAction(null);
    Parameter[] parameters = aBasicScript.getParameters();
    TypeKind returnType = aBasicScript.getReturnType();
    final String text = aBasicScript.getText();

    MetaObjectFacade metaObject = this.getMetaObject(aBasicScript.getMetaObject());
    String fileEncoding = aBasicScript.getFileEncoding();
    if (metaObject == null) { // metaObject not found
      hasUnknownType = true;
      // An unknown metaobject is reported unless the script's name ends with "$Filename" and it
      // has no Filename property of its own. The EObject fallback and renaming apply either way.
      if (!aBasicScript.getName().endsWith("$Filename")
          || (aBasicScript.getBasicPropertiesMap() != null
              && aBasicScript.getBasicPropertiesMap().containsKey("Filename"))) {
        // a *$Filename script without its own Filename property is not reported
        final ActionSettingsError error = this.getResult().new ActionSettingsError();
        error.setActionName(aBasicScript.getName());
        if (aBasicScript.getBasicPropertiesMap() != null
            && aBasicScript.getBasicPropertiesMap().containsKey("Filename")) {
          error.setActionType("File template");
        }
        else {
          error.setActionType("Text template");
        }

        error.setElement("model element");
        error.setType(aBasicScript.getMetaObject());
        error.setCategory(aBasicScript.getCategory());
        this.getResult().getErrors().add(error);
      }
      metaObject = this.getMetaObject("EObject");

      // The metaobject will become the base EMF type.
      aBasicScript.setCategory("Unresolved " + aBasicScript.getMetaObject());
      if (this.isDuplicate(metaObject, aBasicScript)) {
        aBasicScript.setName(this.getNonDuplicateName(aBasicScript));
      }
    }
    // Checks for any arguments that have been removed from
    // the metamodel.
    for (final Parameter parameter : parameters) {
      final TypeKind type = parameter.getType();
      if (type.isMetaModelType() && this.getMetaObject(type.getTypeName()) == null) {
        hasUnknownType = true;

        final ActionSettingsError error = this.getResult().new ActionSettingsError();
        error.setActionName(aBasicScript.getName());
        error.setActionType("Text template");
        error.setElement("Parameter");
        error.setType(type.getTypeName());
        this.getResult().getErrors().add(error);
        break;
      }
    }

    final Category category = this.getCategory(metaObject, aBasicScript.getCategory());
    if (category != null) {
      try {
        final Declaration declaration = new Declaration(category, aBasicScript.getName(), parameters, returnType);
        Template newScript;
        //if filename, then FileTemplate else Template
        if (aBasicScript.getBasicProperty(ScriptProperty.FILENAME.getValue()) != null) {
          newScript = this.getPackage().addFileTemplate(declaration, text);
          ((FileTemplate) newScript).setFileEncoding(fileEncoding);
          VisibilityKind visibilityKind = aBasicScript.getVisibilityKind();
          if (visibilityKind == null) {
            visibilityKind = VisibilityKind.PRIVATE;
          }
          ((FileTemplate) newScript).setVisibility(visibilityKind);
        }
        else {
          newScript = this.getPackage().addTemplate(declaration, text);
        }
        // For a BasicFileTemplate, createActionAttributes sets the encoding again, but only when
        // it is not null.
        this.createActionAttributes(newScript, aBasicScript);
        this.setCurrentAction(newScript);
        if (this.loadedActions != null) {
          this.loadedActions.add(newScript);
        }
        this.getResult().getCreatedActions().addElement(this.actionCreated(newScript));
        this.loadMsg(aBasicScript.getName());
      }
      catch (scriptor.generic.packages.DuplicateScriptException e) {
        aBasicScript.setInConflict(true);
        System.err.println("Invalid action : " + e.getMessage());
      }
    }
    return hasUnknownType;
  }

  /**
   * Method to create a <code>BasicService</code> into the current package.
   *
   * @param aBasicServiceMacro a <code>BasicService</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws TypeException
   */
  protected boolean createServiceMacro(final BasicService aBasicServiceMacro) throws TypeException {
    boolean hasUnknownType = false;
    this.setCurrentAction(null);
    Parameter[] parameters = aBasicServiceMacro.getParameters();
    TypeKind returnType = aBasicServiceMacro.getReturnType();
    final String text = aBasicServiceMacro.getText();

    MetaObjectFacade metaObject = this.getMetaObject(aBasicServiceMacro.getMetaObject());
    // The return metaobject is checked before the model element, so a service can record two
    // errors. Both unknown types fall back to EObject.
    MetaObjectFacade returnMeta = this.getMetaObject(aBasicServiceMacro.getReturnMeta());
    if (returnMeta == null) {
      hasUnknownType = true;

      final ActionSettingsError error = this.getResult().new ActionSettingsError();
      error.setActionName(aBasicServiceMacro.getName());
      error.setActionType("Service");
      error.setElement("return value");
      error.setType(aBasicServiceMacro.getReturnMeta());
      error.setCategory(aBasicServiceMacro.getCategory());
      this.getResult().getErrors().add(error);
      returnMeta = this.getMetaObject("EObject");
    }
    if (metaObject == null) { // metaObject not found
      hasUnknownType = true;

      final ActionSettingsError error = this.getResult().new ActionSettingsError();
      error.setActionName(aBasicServiceMacro.getName());
      error.setActionType("Service");
      error.setElement("model element");
      error.setType(aBasicServiceMacro.getMetaObject());
      error.setCategory(aBasicServiceMacro.getCategory());
      this.getResult().getErrors().add(error);
      metaObject = this.getMetaObject("EObject");

      // The metaobject will become the base EMF type.
      aBasicServiceMacro.setCategory("Unresolved " + aBasicServiceMacro.getMetaObject());
      if (this.isDuplicate(metaObject, aBasicServiceMacro)) {
        aBasicServiceMacro.setName(this.getNonDuplicateName(aBasicServiceMacro));
      }
    }
    // Checks for any arguments that have been removed from
    // the metamodel.
    for (final Parameter parameter : parameters) {
      final TypeKind type = parameter.getType();
      if (type.isMetaModelType() && this.getMetaObject(type.getTypeName()) == null) {
        hasUnknownType = true;

        final ActionSettingsError error = this.getResult().new ActionSettingsError();
        error.setActionName(aBasicServiceMacro.getName());
        error.setActionType("Text template");
        error.setElement("Parameter");
        error.setType(type.getTypeName());
        this.getResult().getErrors().add(error);
        break;
      }
    }

    final Category category = this.getCategory(metaObject, aBasicServiceMacro.getCategory());
    if (category != null) {
      try {
        final Declaration declaration = new Declaration(category, aBasicServiceMacro.getName(), parameters, returnType);
        final MacroService newMacro = this.getPackage().addService(declaration, text, returnMeta);
        this.createActionAttributes(newMacro, aBasicServiceMacro);
        this.setCurrentAction(newMacro);
        if (this.loadedActions != null) {
          this.loadedActions.add(newMacro);
        }
        this.getResult().getCreatedActions().addElement(this.actionCreated(newMacro));
        this.loadMsg(aBasicServiceMacro.getName());
      }
      catch (scriptor.generic.packages.DuplicateScriptException e) {
        aBasicServiceMacro.setInConflict(true);
        System.err.println("Invalid action : " + e.getMessage());
      }
    }
    return hasUnknownType;
  }

  /**
   * Method to create a <code>BasicMacro</code> into the current package.
   *
   * @param aBasicTextMacro a <code>BasicMacro</code>, the result of importing a file.
   * @return true if an unknown type was found
   * @throws TypeException
   */
  protected boolean createTextMacro(final BasicMacro aBasicTextMacro) throws TypeException {
    boolean hasUnknownType = false;
    this.setCurrentAction(null);
    Parameter[] parameters = aBasicTextMacro.getParameters();
    TypeKind returnType = aBasicTextMacro.getReturnType();
    final String text = aBasicTextMacro.getText();

    MetaObjectFacade metaObject = this.getMetaObject(aBasicTextMacro.getMetaObject());
    if (metaObject == null) { // metaObject not found, the macro will become an EObject macro
      hasUnknownType = true;

      final ActionSettingsError error = this.getResult().new ActionSettingsError();
      error.setActionName(aBasicTextMacro.getName());
      error.setActionType("Macro");
      error.setElement("model element");
      error.setType(aBasicTextMacro.getMetaObject());
      error.setCategory(aBasicTextMacro.getCategory());
      this.getResult().getErrors().add(error);

      metaObject = this.getMetaObject("EObject");
      aBasicTextMacro.setCategory("Unresolved " + aBasicTextMacro.getMetaObject());
      if (this.isDuplicate(metaObject, aBasicTextMacro)) {
        aBasicTextMacro.setName(this.getNonDuplicateName(aBasicTextMacro));
      }
    }
    // Checks for any arguments that have been removed from
    // the metamodel.
    for (final Parameter parameter : parameters) {
      final TypeKind type = parameter.getType();
      if (type.isMetaModelType() && this.getMetaObject(type.getTypeName()) == null) {
        hasUnknownType = true;

        final ActionSettingsError error = this.getResult().new ActionSettingsError();
        error.setActionName(aBasicTextMacro.getName());
        error.setActionType("Text template");
        error.setElement("Parameter");
        error.setType(type.getTypeName());
        this.getResult().getErrors().add(error);
        break;
      }
    }

    final Category category = this.getCategory(metaObject, aBasicTextMacro.getCategory());
    if (category != null) {
      try {
        final Declaration declaration = new Declaration(category, aBasicTextMacro.getName(), parameters, returnType);
        final Macro newMacro = this.getPackage().addMacro(declaration, text);
        this.createActionAttributes(newMacro, aBasicTextMacro);
        this.setCurrentAction(newMacro);
        if (this.loadedActions != null) {
          this.loadedActions.add(newMacro);
        }
        this.getResult().getCreatedActions().addElement(this.actionCreated(newMacro));
        this.loadMsg(aBasicTextMacro.getName());
      }
      catch (scriptor.generic.packages.DuplicateScriptException e) {
        aBasicTextMacro.setInConflict(true);
        System.err.println("Invalid action : " + e.getMessage());
      }
    }
    return hasUnknownType;
  }

  /**
   * Method to get, or create if missing, the <code>Category</code> with the specified name
   * in the specified <code>MetaObjectFacade</code>.
   *
   * @param aMetaObject a <code>MetaObjectFacade</code>, owner of the category
   * @param categoryName a <code>String</code>, name of the category.
   * @return the category, or null if it could not be created
   */
  protected Category getCategory(final MetaObjectFacade aMetaObject, final String categoryName) {
    // Returns null when addCategory throws DuplicateScriptException. Callers then skip the action
    // without recording an error.
    Category category = aMetaObject.getCategory(categoryName);
    if (category == null) {
      try {
        category = aMetaObject.addCategory(categoryName);
      }
      catch (DuplicateScriptException e) {
        System.err.println("Invalid name for Category: " + e.getMessage());
      }
    }
    return category;
  }

  public static Console getConsole() {
    return PackageBuilder.log;
  }

  /**
   * Method to get the current scenario.
   *
   * @return a Scenario
   */
  protected Scenario getCurrentScenario() {
    return this.currentScenario;
  }

  /**
   * Method to get the current action
   *
   * @return a MOFAction
   */
  protected MOFAction getCurrentAction() {
    return this.currentAction;
  }

  /**
   * Falls back lazily to the default handler when none was set.
   */
  protected PackageBuilderErrorHandler getErrorHandler() {
    if (this.errorHandler == null) {
      this.errorHandler = PackageBuilderErrorHandler.DEFAULT_HANDLER;
    }
    return this.errorHandler;
  }

  /**
   * Method to get the metaobject facade with the specified name
   *
   * @param name a String, the qualified name of a  Metaobject Facade.
   * @return a MetaObjectFacade
   */
  protected MetaObjectFacade getMetaObject(final String name) {
    // Returns null when the type is absent from the metamodel. Callers treat null as an unknown
    // type.
    MetaObjectFacade result = null;
    try {
      result = this.project.getMMScriptsContainer().getMetaObjectFacade(name);
    }
    catch (NoSuchMetaObjectException e) {
      // means the type does not exist in the metamodel
    }
    return result;
  }

  /**
   * getResult() never returns null, so this is null only before createPackage has set the package.
   */
  protected scriptor.generic.kernel.Package getPackage() {
    if (this.getResult() == null) {
      return null;
    }
    return this.getResult().getPackage();
  }

  /**
   * Method to build a package and its content from the specified <code>BasicPackage</code>.
   *
   * @return a PackageReadResult
   * @param aBasicPackage the result of importing a file
   * @param aScriptor a scriptor
   * @throws TypeException
   * @throws AbortedException
   */
  public PackageReadResult getPackageReadResult(final BasicPackage aBasicPackage, final Scriptor aScriptor)
      throws TypeException, AbortedException, DuplicateScriptException {
    // The action manager's resolution is switched off while the package loads, and the new actions
    // are collected in loadedActions. They are compiled together only after every action and
    // property exists. The original resolution status is always restored in the finally block,
    // even on failure or abort.
    ActionManager actionManager = this.project.getMMScriptsContainer().getActionManager();
    boolean resolutionRequired = actionManager.isResolutionRequired();
    try {
      this.scriptor = aScriptor;
      // unresolvedProperties and currentProperties are recreated on each call.
      // unresolvedScenarioProperties and the result are created once per builder and kept across
      // calls.
      this.unresolvedProperties = new Hashtable<String, Object>();
      this.currentProperties = new Vector();
      this.loadedActions = null;
      if (resolutionRequired) {
        actionManager.setResolutionStatus(false);
        this.loadedActions = new HashSet();
      }
      this.buildPackage(aBasicPackage);
      if (this.hasBeenCanceled()) {
        throw new AbortedException();
      }
      // Properties still waiting here never had a matching action in this package. They are only
      // reported on stderr and are not added to the result errors.
      if (this.unresolvedProperties.size() > 0) {
        System.err.println("Warning: following properties are unresolvable: " + new Vector(this.unresolvedProperties.keySet()));
      }
      if (this.loadedActions != null) {
        actionManager.setResolutionStatus(resolutionRequired);

        // compile the loaded actions
        for (final Iterator i = this.loadedActions.iterator(); i.hasNext();) {
          MOFAction currentAction = (MOFAction) i.next();
          if (this.hasBeenCanceled()) {
            throw new AbortedException();
          }
          this.solveMsg(currentAction);
          currentAction.managementPolicyChanged();
        }
        this.loadedActions = null;
      }
      if ((this.getPackage() != null) && this.getPackage().isRemoved() == false) {
        if (this.loadedActions != null) {
          actionManager.setResolutionStatus(resolutionRequired);
          this.loadedActions = null;
        }
        this.getPackage().setModified(aBasicPackage.isModified());
      }
    }
    catch (RuntimeException e) {
      if (this.getPackage() != null) {
        this.getPackage().remove();
      }
      throw e;
    }
    catch (TypeException e) {
      if (this.getPackage() != null) {
        this.getPackage().remove();
      }
      throw e;
    }
    finally {
      // The lock read from the file is applied last, in every outcome. createPackage only marks
      // the package WILL_BE_LOCKED, so the lock does not block adding actions while loading.
      if (this.getPackage() != null) {
        this.getPackage().setLock(aBasicPackage.getLock());
      }
      actionManager.setResolutionStatus(resolutionRequired);
    }
    return this.getResult();
  }

  /**
   * Builds the lookup key for a pending property, for example a signature text plus "|" plus a
   * metaobject qualified name. The same key must be produced when a property is registered and
   * when the action is later created.
   */
  private String getPropertyKey(final Signature signature, final MetaObjectFacade metaObject) {
    return signature.toString() + "|" + metaObject.getMetaObjectQualifiedName();
  }

  /**
   * The result is created lazily, once per builder.
   */
  public PackageReadResult getResult() {
    if (this.result == null) {
      this.result = new PackageReadResult();
    }
    return this.result;
  }

  protected Scriptor getScriptor() {
    return this.scriptor;
  }

  /**
   * Once an abort request has been read, the result stays true for the rest of this builder's
   * life. Until then, the console is read on every call.
   */
  protected boolean hasBeenCanceled() {
    if (this.breakOccured == false) {
      this.breakOccured = (PackageBuilder.getConsole().read() == Console.ABORT_REQUEST);
    }

    return this.breakOccured;
  }

  protected void loadMsg(final String name) {
    PackageBuilder.getConsole().submitRequest("Load: " + name);
  }

  /**
   * Method to create a new <code>MOFAction</code>.
   *
   * @param aPackage a scriptor Package
   * @param basicAction the result of importing a file.
   * @return a MOFAction
   * @throws Exception
   * @throws Throwable
   */
  public MOFAction newAction(final scriptor.generic.kernel.Package aPackage,
      final BasicAction basicAction) throws Exception, Throwable {
    MOFAction scriptorAction = null;
    if (basicAction instanceof BasicScript) {
      scriptorAction = this.newScript(aPackage, basicAction);
    }
    else if (basicAction instanceof BasicMacro && !(basicAction instanceof BasicPreActionMacro)
        && !(basicAction instanceof BasicPostactionMacro) && !(basicAction instanceof BasicPostWriteActionMacro)) {
      scriptorAction = this.newTextMacro(aPackage, basicAction);
    }
    else if (basicAction instanceof BasicService) {
      scriptorAction = this.newServiceMacro(aPackage, (BasicService) basicAction);
    }
    else if (basicAction instanceof BasicConditionMacro) {
      scriptorAction = this.newConditionMacro(aPackage, (BasicConditionMacro) basicAction);
    }
    else if (basicAction instanceof BasicPreActionMacro) {
      scriptorAction = this.newPreActionMacro(aPackage, (BasicPreActionMacro) basicAction);
    }
    else if (basicAction instanceof BasicPostactionMacro) {
      scriptorAction = this.newPostactionMacro(aPackage, (BasicPostactionMacro) basicAction);
    }
    else if (basicAction instanceof BasicPostWriteActionMacro) {
      scriptorAction = this.newPostWriteActionMacro(aPackage, (BasicPostWriteActionMacro) basicAction);
    }
    return scriptorAction;
  }

  /**
   * Method to create a new <code>BasicConditionMacro</code> into the current package.
   *
   * @param basicAction a <code>BasicConditionMacro</code>, the result of importing a file.
   * @return a MOFAction
   * @throws TypeException
   */
  protected MOFAction newConditionMacro(final scriptor.generic.kernel.Package aPackage,
      final BasicConditionMacro basicAction) throws TypeException {
    MacroCondition newScript = null;
    final String name = basicAction.getName();
    Parameter[] parameters = basicAction.getParameters();
    TypeKind returnType = basicAction.getReturnType();
    final String text = basicAction.getText();

    final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
    // Unlike the create methods, the new... methods do not fall back to EObject. An unknown type
    // throws a TypeException.
    if (metaObject == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getMetaObject() + "\"");
    }

    final Category category = this.getCategory(metaObject, basicAction.getCategory());
    if (category != null) {
      final Declaration declaration = new Declaration(category, name, parameters, returnType);
      // Unlike createConditionMacro, this passes whatever current action is set when it is called.
      newScript = aPackage.addPrecondition(declaration, text, this.getCurrentAction());
      this.createActionAttributes(newScript, basicAction);
    }
    return newScript;
  }

  /**
   * Method to create a new <code>BasicPreActionMacro</code> into the current package.
   *
   * @param basicAction a <code>BasicPreActionMacro</code>, the result of importing a file.
   * @return a MOFAction
   * @throws TypeException
   */
  protected MOFAction newPreActionMacro(final scriptor.generic.kernel.Package aPackage,
      final BasicPreActionMacro basicAction) throws TypeException {
    MacroPreAction newScript = null;
    final String name = basicAction.getName();
    Parameter[] parameters = basicAction.getParameters();
    TypeKind returnType = basicAction.getReturnType();
    final String text = basicAction.getText();

    final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
    if (metaObject == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getMetaObject() + "\"");
    }

    final Category category = this.getCategory(metaObject, basicAction.getCategory());
    if (category != null) {
      final Declaration declaration = new Declaration(category, name, parameters, returnType);
      newScript = aPackage.addPreAction(declaration, text);
      this.createActionAttributes(newScript, basicAction);
    }
    return newScript;
  }

  /**
   * Method to create a new <code>BasicPostactionMacro</code> into the current package.
   *
   * @param basicAction a <code>BasicPostactionMacro</code>, the result of importing a file.
   * @return a MOFAction
   * @throws TypeException
   */
  protected MOFAction newPostactionMacro(final scriptor.generic.kernel.Package aPackage,
      final BasicPostactionMacro basicAction) throws TypeException {
    MacroPostaction newScript = null;
    final String name = basicAction.getName();
    Parameter[] parameters = basicAction.getParameters();
    TypeKind returnType = basicAction.getReturnType();
    final String text = basicAction.getText();

    final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
    if (metaObject == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getMetaObject() + "\"");
    }

    final Category category = this.getCategory(metaObject, basicAction.getCategory());
    if (category != null) {
      final Declaration declaration = new Declaration(category, name, parameters, returnType);
      newScript = aPackage.addPostaction(declaration, text);
      this.createActionAttributes(newScript, basicAction);
    }
    return newScript;
  }

  /**
     * Method to create a new <code>BasicPostWriteActionMacro</code> into the current package.
     *
     * @param basicAction a <code>BasicPostWriteActionMacro</code>, the result of importing a file.
     * @return a MOFAction
     * @throws TypeException
     */
    protected MOFAction newPostWriteActionMacro(final scriptor.generic.kernel.Package aPackage,
        final BasicPostWriteActionMacro basicAction) throws TypeException {
      MacroPostWriteAction newScript = null;
      final String name = basicAction.getName();
      Parameter[] parameters = basicAction.getParameters();
      TypeKind returnType = basicAction.getReturnType();
      final String text = basicAction.getText();

      final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
      if (metaObject == null) { // metaObject not found
        throw new TypeException("Unable to find type named \""
            + basicAction.getMetaObject() + "\"");
      }

      final Category category = this.getCategory(metaObject, basicAction.getCategory());
      if (category != null) {
        final Declaration declaration = new Declaration(category, name, parameters, returnType);
        newScript = aPackage.addPostWriteAction(declaration, text);
        this.createActionAttributes(newScript, basicAction);
      }
      return newScript;
  }

  /**
   * Method to create a new <code>Template</code> or <code>FileTemplate</code> into the specified package
   * depending on the properties of the specified basic action.
   *
   * @param basicAction a <code>BasicScript</code>, the result of importing a file.
   * @return a MOFAction
   * @throws DuplicateScriptException
   * @throws TypeException
   */
  protected MOFAction newScript(final scriptor.generic.kernel.Package aPackage,
      final BasicAction basicAction) throws DuplicateScriptException, TypeException {
    Template newScript = null;
    final String name = basicAction.getName();
    Parameter[] parameters = basicAction.getParameters();
    TypeKind returnType = basicAction.getReturnType();
    final String text = basicAction.getText();

    final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
    if (metaObject == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getMetaObject() + "\"");
    }

    final Category category = this.getCategory(metaObject, basicAction.getCategory());
    if (category != null) {
      final Declaration declaration = new Declaration(category, name, parameters, returnType);
      if (basicAction.hasPropertyNamed(ScriptProperty.FILENAME.getValue())) {
        newScript = aPackage.addFileTemplate(declaration, text);
      }
      else {
        newScript = aPackage.addTemplate(declaration, text);
      }

      this.createActionAttributes(newScript, basicAction);

      // Properties are built recursively into the same package. A property of a kind not listed
      // below is stored as null under its name.
      for (final Iterator properties = basicAction.getBasicProperties().iterator(); properties.hasNext();) {
        final String propertyName = (String) properties.next();
        final BasicAction basicProperty = basicAction.getBasicProperty(propertyName);
        MOFAction property = null;
        if (basicProperty instanceof BasicScript) {
          property = this.newScript(aPackage, basicProperty);
        }
        else if (basicProperty instanceof BasicConditionMacro) {
          property = this.newConditionMacro(aPackage, (BasicConditionMacro) basicProperty);
        }
        else if (basicProperty instanceof BasicPreActionMacro) {
          property = this.newPreActionMacro(aPackage, (BasicPreActionMacro) basicProperty);
        }
        else if (basicProperty instanceof BasicPostactionMacro) {
          property = this.newPostactionMacro(aPackage, (BasicPostactionMacro) basicProperty);
        }
        // Nested property actions are created directly, without the duplicate handling,
        // loadedActions tracking or actionCreated linking of the create methods.
        newScript.setProperty(propertyName, property);
      }
    }
    return newScript;
  }

  /**
   * Method to create a new <code>BasicService</code> into the current package.
   *
   * @param basicAction a <code>BasicService</code>, the result of importing a file.
   * @return a MOFAction
   * @throws DuplicateScriptException
   * @throws TypeException
   */
  protected MOFAction newServiceMacro(final scriptor.generic.kernel.Package aPackage,
      final BasicService basicAction) throws DuplicateScriptException, TypeException {
    MacroService newScript = null;
    final String name = basicAction.getName();
    Parameter[] parameters = basicAction.getParameters();
    TypeKind returnType = basicAction.getReturnType();
    final String text = basicAction.getText();

    final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
    if (metaObject == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getMetaObject() + "\"");
    }

    final MetaObjectFacade returnMeta = this.getMetaObject(basicAction.getReturnMeta());
    if (returnMeta == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getReturnType() + "\"");
    }

    final Category category = this.getCategory(metaObject, basicAction.getCategory());
    if (category != null) {
      final Declaration declaration = new Declaration(category, name, parameters, returnType);
      newScript = aPackage.addService(declaration, text, returnMeta);
      this.createActionAttributes(newScript, basicAction);

      // Every property of a service is built as a script, whatever its kind.
      for (final Iterator properties = basicAction.getBasicProperties().iterator(); properties.hasNext();) {
        final String propertyName = (String) properties.next();
        final BasicAction basicProperty = basicAction.getBasicProperty(propertyName);
        MOFAction property = null;
        property = this.newScript(aPackage, basicProperty);
        newScript.setProperty(propertyName, property);
      }
    }
    return newScript;
  }

  /**
   * Method to create a new <code>Macro</code> into the specified package.
   *
   * @param basicAction a <code>BasicMacro</code>, the result of importing a file.
   * @return a MOFAction
   * @throws DuplicateScriptException
   * @throws TypeException
   */
  protected MOFAction newTextMacro(final scriptor.generic.kernel.Package aPackage,
      final BasicAction basicAction) throws DuplicateScriptException, TypeException {
    Macro newScript = null;
    final String name = basicAction.getName();
    Parameter[] parameters = basicAction.getParameters();
    TypeKind returnType = basicAction.getReturnType();
    final String text = basicAction.getText();

    final MetaObjectFacade metaObject = this.getMetaObject(basicAction.getMetaObject());
    if (metaObject == null) { // metaObject not found
      throw new TypeException("Unable to find type named \""
          + basicAction.getMetaObject() + "\"");
    }

    final Category category = this.getCategory(metaObject, basicAction.getCategory());
    if (category != null) {
      final Declaration declaration = new Declaration(category, name, parameters, returnType);
      newScript = aPackage.addMacro(declaration, text);
      this.createActionAttributes(newScript, basicAction);

      // Every property of a macro is built as a script, whatever its kind.
      for (final Iterator properties = basicAction.getBasicProperties().iterator(); properties.hasNext();) {
        final String propertyName = (String) properties.next();
        final BasicAction basicProperty = basicAction.getBasicProperty(propertyName);
        MOFAction property = null;
        property = this.newScript(aPackage, basicProperty);
        newScript.setProperty(propertyName, property);
      }
    }
    return newScript;
  }

  /**
   * Method set the specified <code>MOFAction</code> as a property of the
   * specified target
   *
   * @param target a MOFAction
   * @param propertyScript a MOFAction
   */
  protected void setActionProperty(final MOFAction target, final MOFAction propertyScript) {
    // The property slot name is derived from the property script's own name, not from the name
    // under which it was looked up.
    target.setProperty(MOFActionUtils.getPropertyName(propertyScript.getName()), propertyScript);
  }

  /**
   * Method to set the specified action as the precondition, pre-action or
   * postaction of the specified scenario, depending on its kind.
   *
   * @param target a Scenario
   * @param propertyScript a MOFAction
   */
  protected void setScenarioProperty(final Scenario target, final MOFAction propertyScript) {
    if (propertyScript instanceof MacroCondition) {
      target.setPrecondition((MacroCondition) propertyScript);
    }
    if (propertyScript instanceof MacroPreAction) {
      target.setPreAction((MacroPreAction) propertyScript);
    }
    if (propertyScript instanceof MacroPostaction) {
      target.setPostaction((MacroPostaction) propertyScript);
    }
  }

  public static void setConsole(final Console aConsole) {
    PackageBuilder.log = aConsole;
  }

  /**
   * Method to set the current action to the specified value
   *
   * @param newValue Action
   */
  protected void setCurrentAction(final MOFAction newValue) {
    this.currentAction = newValue;
  }

  /**
   * Method to set the current Scenario to the specified value
   *
   * @param newValue Scenario
   */
  protected void setCurrentScenario(final Scenario newValue) {
    this.currentScenario = newValue;
  }

  public void setErrorHandler(final PackageBuilderErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  /**
   * Method set the specified package as the current package.
   *
   * @param aPackage a Package, the value to be setted as the current package.
   */
  protected void setPackage(final scriptor.generic.kernel.Package aPackage) {
    this.getResult().setPackage(aPackage);
  }

  protected void solveMsg(final MOFAction anAction) {
    PackageBuilder.getConsole().submitRequest("Compiling " + anAction.getName());
  }
}
