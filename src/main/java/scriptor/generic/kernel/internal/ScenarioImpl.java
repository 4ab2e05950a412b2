/*
 * Models a named scenario held in a package, whose applicable type comes from its category. It
 * keeps an ordered list of step calls (file template calls or scenario calls), a service call, and
 * optional precondition, preaction and postaction calls. The addFileTemplateCall, addScenarioCall
 * and newPrecondition/newPreAction/newPostaction methods build call objects and register them with
 * the package's resolve manager. resolve walks those calls and then updates resolution-problem
 * markers on the scenario's virtual folder and its package file. Before a scenario call is added,
 * the call tree is walked to block cycles. remove() detaches the three macro actions but keeps
 * references to them, so copy can still recreate them from their source text.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.kernel.compiler.IActionCompiler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionCall;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.ServiceCall;
import scriptor.generic.kernel.TypeKind;

public class ScenarioImpl extends ResolvableContainer implements Scenario {
	private String name;
	private VisibilityKind visibility;
	/**
	 * Owning package; it supplies the resolve manager, the project, the name registry and the
	 * change events for the modified flag.
	 */
	private PackageImpl aPackage;
	/**
	 * The category's meta object is the applicable type returned by getApplicableType; no other
	 * field holds it.
	 */
	private Category category;

	/**
	 * Each of these calls wraps its called action; a null call or a call whose action is null both
	 * mean "absent" to the has/get methods.
	 */
	private MOFActionCall preConditionCall;
	private ServiceCall serviceCall;
    private MOFActionCall preActionCall;
	private MOFActionCall postActionCall;
	/**
	 * Step order is the list order; the add methods insert at an explicit index or append at the
	 * end.
	 */
	private List<GenerationStepCall> generationSteps = new ArrayList<GenerationStepCall>();

	
	/**
	 * setModified fires a "modified" event on the package only when this flag actually flips.
	 */
	private boolean isModified = false;
    /**
     * Set by basicRemove; isRemoved also consults the superclass.
     */
    private boolean isRemoved = false;

	/**
	 * Filled only by remove(), so copyInto can still reproduce macros after removal; each removeX
	 * method clears its own field.
	 */
	private MacroCondition removedPrecondition = null;
	private MacroPreAction removedPreAction = null;
	private MacroPostaction removedPostaction = null;

	/**
	 * True while copy is building the duplicate.
	 */
	private boolean isDirty = false;

	/**
	 * Order matters: setName needs the package and category for its duplicate check and
	 * registration, and setService needs the package's project. The service is the system
	 * MacroService named "current" on the applicable type, and setService dereferences it, so that
	 * service must exist.
	 */
	public ScenarioImpl(Package aPackage, Category category, VisibilityKind visibility, String name) {
		this.aPackage = (PackageImpl) aPackage;
		this.category = category;
		this.visibility = visibility;
		setName(name);
		setService(getCurrentService(getMetaObjectFacade()));
		addToPackage();
		firePropertyChanged("added", false, null, null);
		setModified(false);
	}

	/**
	 * Leaves the name empty and sets no service call, does no registration and does not add itself
	 * to the package. getService throws until setService or basicSetServiceCall provides a call.
	 */
	public ScenarioImpl(Package aPackage, Category category) {
		this.aPackage = (PackageImpl)aPackage;
		this.category = category;
		this.name = "";
		setModified(false);
	}
	
    private MacroService getCurrentService(MetaObjectFacade meta) {
        // Linear scan; the first action named "current" that is also flagged as system wins,
        // otherwise null.
        for (Iterator it = meta.getActionsOfType("MacroService").iterator(); it.hasNext();) {
            MOFAction action = (MOFAction)it.next();
            if (action.getName().equals("current") && action.isSystem()) {
                return (MacroService)action; 
            }
        }
        return null;
    }

	/**
	 * Method to check whether or not a scenario can evaluate.
	 * @throws EvaluationException
	 *             if the scenario is removed or has errors
	 */
	public void checkCanEvaluate() throws EvaluationException {
		// The removed check runs first, so a removed scenario reports removal even if it also has
		// errors.
		if (isRemoved()) {
			throw new EvaluationException(getKind() + " " + getName() + " is removed and can't be evaluated");
		}
		if (hasError()) {
			throw new EvaluationException(getKind() + " " + getName() + " has errors : \n" + getLastError().getMessage());
		}
	}

	@Override
	public void remove() {
		// Each removeX method nulls its removedX field, so each action is saved in a temporary
		// before the call and stored back after it.
		super.remove();
		((MetaObjectFacadeImpl) getApplicableType()).scenarioRemoved(this);
		
		firePropertyChanged("removed", false, null, null);
		
		// keep a reference of elements in order to be able to copy
		// even though this has been removed
		MacroCondition tempPrecondition = getPreCondition();
		removePrecondition();
		removedPrecondition = tempPrecondition;

		MacroPreAction tempPreaction = getPreAction();
		removePreaction();
		removedPreAction = tempPreaction;

		MacroPostaction tempPostaction = getPostAction();
		removePostaction();
		removedPostaction = tempPostaction;
	}

	/**
	 * The list of contained elements has changed. The collection of steps and
	 * children is common to the Scenario hierarchy, we can send a
	 * containedElementsCountChanged instead of more precise
	 * stepsCountChanged/childrenCountChanged
	 * 
	 */
	protected void fireContainedElementsCountChanged() {
		firePropertyChanged("containedElementsCount", false, null, null);
	}

	/**
	 * True when the candidate child already calls this scenario somewhere in its call tree, so
	 * adding it would close a cycle.
	 */
	boolean circularProblem(Scenario futurChild){
		return findScenarioAsDeepCall(futurChild, this);
	}

	public boolean canAddStep(GenerationStep step) {
		// A step identical to this scenario is always refused; other scenarios are also refused
		// when they would form a cycle.
		boolean result = step != this;
		if (result && step instanceof Scenario) {
			result = !circularProblem((Scenario)step);
		}
		return result;
	}

	// utility method
	static boolean findScenarioAsDeepCall(Scenario parent, Scenario scenario) {
		// The first pass checks only direct children, matching by name and meta object rather than
		// identity; a call with a null meta object never matches. The second pass recurses into
		// each call whose scenario is resolved. Example: A calls B and B calls C;
		// findScenarioAsDeepCall(A, C) misses C among A's children, recurses into B, and finds C,
		// so C.circularProblem(A) is true.
		for (GenerationStepCall call: parent.getGenerationSteps()) {
			if (call instanceof ScenarioCall) {
				ScenarioCall scnCall = (ScenarioCall) call;
				if (scnCall.getName().equals(scenario.getName()) && (scnCall.getMetaObject() != null) && scnCall.getMetaObject().equals(scenario.getMetaObjectFacade())) {
					return true; 
				}
			}
		}
		for (GenerationStepCall call: parent.getGenerationSteps()) {
			if (call instanceof ScenarioCall) {
				ScenarioCall scnCall = (ScenarioCall) call;
				if (scnCall.getCalledScenario()!=null && findScenarioAsDeepCall(scnCall.getCalledScenario(), scenario)) {
					return true; 
				}
			}
		}
		return false;
	}

	public VisibilityKind getVisibility() {
		// An unset visibility reads as PUBLIC.
		if (visibility != null) {
			return visibility;
		}
		return VisibilityKind.PUBLIC;
	}

	public void setVisibility(VisibilityKind visibility) {
		// Compared with the effective visibility, so setting PUBLIC on an unset value fires no
		// event.
		if (getVisibility().equals(visibility)) {
			return;
		}
		VisibilityKind oldVisibility = getVisibility();
		this.visibility = visibility;
		firePropertyChanged("visibility", false, oldVisibility, this.visibility);
		hasBeenModified();
	}


	public String getKind() {
		return "Scenario";
	}

	public String getKinds() {
		return "Scenarios";
	}

	public void cut() {
	}

	// adding a generation step
	private boolean addGenerationStep(int idx, GenerationStepCall generationStep) {
		if (getGenerationSteps().contains(generationStep)) {
			throw new DuplicateNameException(generationStep.getName());
		}
		getGenerationSteps().add(idx, generationStep);
		fireContainedElementsCountChanged();
		return false;
	}

	public boolean addGenerationStep(GenerationStepCall generationStep) {
		boolean result = addGenerationStep(generationSteps.size(), generationStep);
		// The back-reference is set after insertion: MOFActionCallImpl gets a caller and any other
		// step is cast to ScenarioCallImpl. The step must be one of these two types. Unlike the
		// addFileTemplateCall and addScenarioCall methods, this one does not register the call
		// with the resolve manager.
		if (generationStep instanceof MOFActionCallImpl) {
			((MOFActionCallImpl)generationStep).setCaller(this);
		} else {
			( (ScenarioCallImpl)generationStep).setContainer(this);
			
		}
		return result;
	}

	public void setGenerationSteps(List<GenerationStepCall> newGenerationSteps) {
		// The loop iterates over a copy because removeGenerationStep mutates the live list. Only
		// dropped steps get remove(); kept ones are re-added in their new order. Example: old [a,
		// b] and new [b, c] removes a, clears the list, then appends b and c. The argument must
		// not be the list returned by getGenerationSteps, or clear() empties it too.
		for (GenerationStepCall step: new ArrayList<GenerationStepCall>(generationSteps)) {
			if (!newGenerationSteps.contains(step)) {
				removeGenerationStep(step);
			}
		}
		generationSteps.clear();
		for (GenerationStepCall newStep: newGenerationSteps) {
			addGenerationStep(newStep);
		}
	}
	
	/**
	 * The overloads below default the meta object to the applicable type and the index to the end
	 * of the list.
	 */
	public FileTemplateCall addFileTemplateCall(String templateName) {
		return addFileTemplateCall(templateName, getApplicableType(), getGenerationSteps().size());
	}
	
	public FileTemplateCall addFileTemplateCall(String templateName, MetaObjectFacade metaobject) {
		return addFileTemplateCall(templateName, metaobject, getGenerationSteps().size());
	}
	
	public FileTemplateCall addFileTemplateCall(String templateName, String metaobjectName) {
		// An unknown meta object name yields null here rather than an exception.
		MetaObjectFacade meta = getMetaObject(metaobjectName);
		return addFileTemplateCall(templateName, meta, getGenerationSteps().size());
	}
	
	public FileTemplateCall addFileTemplateCall(FileTemplate fileTemplate) {
		return addFileTemplateCall(fileTemplate, getGenerationSteps().size());
	}

	public FileTemplateCall addFileTemplateCall(String templateName, MetaObjectFacade metaobject, int index) {
		// The call is inserted at the given index and then registered so the resolve manager can
		// bind it by name.
		FileTemplateCall call = new FileTemplateCallImpl(getPackage().getProject(), metaobject, this, templateName);
		addGenerationStep(index, call);
		getResolveManager().add(call);
		return call;
	}

	public FileTemplateCall addFileTemplateCall(FileTemplate fileTemplate, int index) {
		// Uses the template's own applicable type and name, not this scenario's.
		FileTemplateCall call = new FileTemplateCallImpl(getProject(), fileTemplate.getApplicableType(), this, fileTemplate.getName());
		addGenerationStep(index, call);
		getResolveManager().add(call);
		return call;
	}

	public ScenarioCall addScenarioCall(Scenario calledScenario) {
		return addScenarioCall(calledScenario, getGenerationSteps().size());
	}

	public ScenarioCall createScenarioCall(Scenario calledScenario) {
		// The self check goes through equals, so any scenario with the same name and meta object
		// counts as this one. Nothing is inserted here.
		if (calledScenario.equals(this)) {
			throw new RuntimeException("Can't add " + calledScenario + " as a child of itself");
		}
		if (circularProblem(calledScenario)) {
			throw new RuntimeException("Unable to add " + calledScenario + " as a child of " + this + " : circular problem");
		}
		return new ScenarioCallImpl(this, calledScenario);
	}

	public ScenarioCall addScenarioCall(Scenario calledScenario, int index) {
		ScenarioCall scenarioCall = createScenarioCall(calledScenario);
		addGenerationStep(index, scenarioCall);
		// addGenerationStep has already fired this event, so listeners receive it twice.
		fireContainedElementsCountChanged();
		getResolveManager().add(scenarioCall);
		return scenarioCall;
	}

	public ScenarioCall addScenarioCall(String calledScenarioName, MetaObjectFacade metaobject) {
		return addScenarioCall(calledScenarioName, getGenerationSteps().size(), metaobject);
	}
	
	public ScenarioCall addScenarioCall(String calledScenarioName, String metaobjectName) {
        MetaObjectFacade meta = getMetaObject(metaobjectName);
		return addScenarioCall(calledScenarioName, getGenerationSteps().size(), meta);
	}

	public ScenarioCall addScenarioCall(String calledScenarioName, int index, MetaObjectFacade metaobject) {
		// Mirrors equals: the same name and the same meta object count as a self-call.
		if (calledScenarioName.equals(getName()) && metaobject.equals(getMetaObjectFacade())) {
			throw new RuntimeException("Can't add " + calledScenarioName + " as a child of itself");
		}
		Scenario calledScenario = this.getProject().getScenario(calledScenarioName);
		// The cycle check runs only if the project resolves the name; an unresolved name is added
		// unchecked.
		if ((calledScenario != null) && circularProblem(calledScenario)) { 
			throw new RuntimeException("Unable to add " + calledScenarioName + " as a child of " + this + " : circular problem");
		}
		ScenarioCall scenarioCall = new ScenarioCallImpl(this, calledScenarioName, metaobject);
		addGenerationStep(index, scenarioCall);
		fireContainedElementsCountChanged();
		getResolveManager().add(scenarioCall);
		return scenarioCall;
	}

	public boolean removeGenerationStep(GenerationStepCall generationStepCall) {
        // This local variable shadows the field, so the scenario's own removed flag is untouched.
        // The call's remove() runs only if it was in the list.
        boolean isRemoved = false;
        if (getGenerationSteps().contains(generationStepCall)) {
            isRemoved = getGenerationSteps().remove(generationStepCall);
            generationStepCall.remove();
        }
		return isRemoved;
	}

	public boolean hasPreCondition() {
		if (getPreCondition() != null) {
            return true;
        }
        return false;
	}

	public static void checkScenarioIdentifier(String name) throws IllegalArgumentException {
		// Rejects only the empty string; setName repeats this check together with a null check.
		if (name.length() == 0) {
			throw new IllegalArgumentException("Empty script name");
		}
	}


	private MOFActionCall addActionCall(MOFAction action) {
		// The call is bound to the applicable type and this scenario, then the whole scenario is
		// resolved. That resolve runs before the caller stores the returned call in its field, so
		// it still walks the previous call for that slot.
		MOFActionCall call = new MOFActionCallImpl(getPackage().getProject(), getApplicableType(), this, action);
		getResolveManager().add(call);
		resolve();
		return call;
	}

	public MacroCondition newPrecondition(String text) {
		// The declaration has no parameters and a boolean return. Its qualified name combines the
		// scenario name with the PRECONDITION property value. The package builds the action from
		// the source text.
		IActionDeclaration declaration = new ManageableAction.Declaration(
            getCategory(),
            MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.PRECONDITION.getValue()),
            new ManageableAction.Parameter[0],
            TypeKind.PrimitiveType.BOOLEAN
            );
		MacroCondition action = getPackage().addPrecondition(declaration, text);
		setPrecondition(action);
		setModified(false);
		return action;
	}
	
	public MacroCondition getPreCondition() {
		return (preConditionCall == null) ? null : (MacroCondition) preConditionCall.getCalledAction();
	}

	public void setPrecondition(MacroCondition preCondition) {
		if (preCondition == null) {
			throw new IllegalArgumentException("the precondition to be set must not be null");
		}
		// The owner is set before the call is created.
		preCondition.setOwner(this);
        preConditionCall = addActionCall(preCondition);
	}

	public void removePrecondition() {
		// The saved reference is cleared first, which is why remove() restores it afterwards. The
		// field keeps the removed call, but its action is now null, so hasPreCondition becomes
		// false.
		removedPrecondition = null;
		if (preConditionCall != null) {
			MOFAction action = preConditionCall.getCalledAction();
			if (action != null) {
				action.remove();
				preConditionCall.setCalledAction(null);
			}
			preConditionCall.remove();
			setModified(false);
		}

	}

	public boolean hasPreAction() {
		if (getPreAction() != null) {
            return true;
        }
        return false;
	}

	public MacroPreAction getPreAction() {
		return (preActionCall == null) ? null : (MacroPreAction) preActionCall.getCalledAction();
	}
	/**
	 * Same shape as newPrecondition, but with the PREACTION property value and a void return.
	 */
	public MacroPreAction newPreAction(String text) {
        IActionDeclaration declaration = new ManageableAction.Declaration(
            getCategory(),
            MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.PREACTION.getValue()),
            new ManageableAction.Parameter[0],
            TypeKind.VoidType.VOID
            );
		MacroPreAction action = getPackage().addPreAction(declaration, text);
		setPreAction(action);
		setModified(false);
		return action;
	}

	private MetaObjectFacade getEObjectMeta() {
		// Looks up the meta object named EObject in the project's scripts container and returns
		// null when it is absent.
		try {
			return getProject().getMMScriptsContainer().getMetaObjectFacade("EObject");
		} catch (NoSuchMetaObjectException e) {
			return null;
		}
	}

	public void setPreAction(MacroPreAction preAction) {
		if (preAction == null) {
			throw new IllegalArgumentException("the preaction to be set must not be null");
		}
		preAction.setOwner(this);
        preActionCall = addActionCall(preAction);
		
	}

	/**
	 * Remove the preaction and related call. the action is due to be removed 
	 */
	public void removePreaction() {
		// Same pattern as removePrecondition: clear the saved reference, remove and unlink the
		// action, then remove the call.
		removedPreAction = null;
		if (preActionCall != null) {
			MOFAction action = preActionCall.getCalledAction();
			if (action != null) {
				action.remove();
				preActionCall.setCalledAction(null);
			}
			preActionCall.remove();
			setModified(false);
		}
	}

	public boolean hasPostAction() {
		if (getPostAction() != null) {
            return true;
        }
        return false;
	}

	public MacroPostaction getPostAction() {
		return (postActionCall == null) ? null : (MacroPostaction) postActionCall.getCalledAction();
	}

	/**
	 * Same shape as newPreAction, using the POSTACTION property value.
	 */
	public MacroPostaction newPostaction(String text) {
        IActionDeclaration declaration = new ManageableAction.Declaration(
            getCategory(),
            MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.POSTACTION.getValue()),
            new ManageableAction.Parameter[0],
            TypeKind.VoidType.VOID
            );
		MacroPostaction action = getPackage().addPostaction(declaration, text);
		setPostaction(action);
		setModified(false);
		return action;
	}

	public void setPostaction(MacroPostaction postAction) {
		if (postAction == null) {
			throw new IllegalArgumentException("the postaction to be set must not be null");
		}
		postAction.setOwner(this);
        postActionCall = addActionCall(postAction);
	}

	/**
	 * Remove the postaction and related call. the action is due to be removed 
	 */
	public void removePostaction() {
		removedPostaction = null;
		if (postActionCall != null) {
			MOFAction action = postActionCall.getCalledAction();
			if (action != null) {
				action.remove();
				postActionCall.setCalledAction(null);
			}
			postActionCall.remove();
			setModified(false);
		}
	}

	public List<GenerationStepCall> getGenerationSteps() {
		return generationSteps;
	}

	public ServiceCall getServiceCall() {
		return serviceCall;
	}

	public MacroService getService() {
		// Throws a NullPointerException if no service call has been set.
		return (MacroService) getServiceCall().getCalledAction();
	}

	public void setService(MacroService service) {
		// The call is bound to the service's own meta object facade and to the service object
		// itself.
		setServiceCall(new ServiceCallImpl(getPackage().getProject(), service.getMetaObjectFacade(), this, service));
	}
	
	public void setService(String pkg, String metaobject, String name) {
		// The meta object is resolved by name and the service only by its name, leaving binding to
		// the resolve manager; the pkg argument is not read.
		MetaObjectFacade meta = getMetaObject(metaobject);
		setServiceCall(new ServiceCallImpl(getPackage().getProject(), meta, this, name));
	}

	private void setServiceCall(ServiceCall serviceCall) {
        // The old call is removed before the new one is registered. Each step is then resolved
        // again against the new service.
        ServiceCall oldCall = getServiceCall();
        if (oldCall != null) {
            oldCall.remove();
        }
		this.serviceCall = serviceCall;
		getResolveManager().add(serviceCall);
        for (GenerationStepCall call: getGenerationSteps()) {
            call.resolve();
        }
	}
	
	public PackageImpl getPackage() {
		return aPackage;
	}

	public void setPackage(Package aPackage) {
		// Anything other than a PackageImpl is ignored silently.
		if (aPackage instanceof PackageImpl) {
			this.aPackage = (PackageImpl) aPackage;
		}
	}

	public void rename(String newName) throws IllegalArgumentException {
		setName(newName);
	}

	public MetaObjectFacade getApplicableType() {
		// setApplicableType does nothing, so the applicable type can only change through the
		// category.
		return category.getMetaObject();
	}

	public void setApplicableType(MetaObjectFacade applicableType) {
	}

	public void setName(String name) throws IllegalArgumentException {
		// An unchanged name returns without events. Otherwise the name is validated and checked
		// for duplicates, unregistered from the facade under the old name and registered under the
		// new one. The package is then told. No "name" event fires when the old value is null, as
		// during the first constructor.
		String oldValue = getName();
		if ((oldValue != null) && oldValue.equals(name)) {
			return;
		}
		checkScenarioIdentifier(name);
		if ((name == null) || (name.length() == 0)) {
			throw new IllegalArgumentException("Empty " + getKind() + " name");
		}
		if (isNameAlreadyExist(name)) {
			throw new DuplicateNameException(name);
		}
		((MetaObjectFacadeImpl)getApplicableType()).unregisterScenario(this);
		this.name = name;
		((MetaObjectFacadeImpl) getApplicableType()).registerScenario(this);
		getPackage().scenarioRenamed(this);

		if (oldValue != null) {
			firePropertyChanged("name", false, oldValue, name);
		}
		setModified(false);
	}

	protected boolean isNameAlreadyExist(String name) {
		// Only other scenarios of the same package with an equal applicable type count. Example:
		// "gen" on Class and "gen" on Attribute can coexist.
		for (Scenario scenario : getPackage().getScenarios()) {
			if ((scenario == this) || (!scenario.getApplicableType().equals( getApplicableType()))) {
				continue;
			} else if (scenario.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}

	public String getName() {
		return name;
	}

	public String getQualifiedName() {
		return getName();
	}

	public boolean isModified() {
		return isModified;
	}

	public void setModified(boolean isModified) {
		if (this.isModified != isModified) {
			this.isModified = isModified;
			// The instanceof test also filters out a null package.
			if (getPackage() instanceof PackageImpl) {
				getPackage().firePropertyChanged("modified", false, null, null);
			}
		}
	}

	public int compareTo(Object o) {
		// A non-scenario argument returns -1, so this sorts before it.
		if (!(o instanceof Scenario)) {
			return -1;
		}
		Scenario scenario = (Scenario) o;
		// Case-insensitive: "Alpha" compared with "beta" is negative.
		return getName().toLowerCase().compareTo(scenario.getName().toLowerCase());
	}

	public ResolveManager getResolveManager() {
		if (getPackage() != null) {
			return getPackage().getResolveManager();
		}
		return null;
	}

	public boolean resolve() {
		// The current time is the trigger, so resolution markers stamped before this call count as
		// stale.
		resolve(System.currentTimeMillis());
		return true;
	}

	public void resolve(long triggerTime) {
		// Contained calls are resolved first so getLastError reflects them before the markers are
		// updated. A CoreException is logged as a warning and not rethrown.
		for (Object obj: basicGetContainedElements()) {
			Resolvable item = (Resolvable) obj;
			item.resolve();
		}
		try {
			updateParseErrorMarker(getLastError(), triggerTime);

		} catch (CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
	}

	public boolean isDocumentable() {
		return true;
	}

	public boolean isLightweightResolvable() {
		return true;
	}

	@Override
	protected ResolvableContainer getContainer() {
		return aPackage;
	}

	@Override
	protected Collection basicGetContainedElements() {
		// Order: steps, precondition, preaction, service call, postaction. The service call is
		// added without a null check.
		List<Resolvable> resolvables = new ArrayList<Resolvable>();
		resolvables.addAll(getGenerationSteps());
		if (hasPreCondition()) {
			resolvables.add(preConditionCall);
		}
		if (hasPreAction()) {
			resolvables.add(preActionCall);
		}
		resolvables.add(getServiceCall());
		if (hasPostAction()) {
			resolvables.add(postActionCall);
		}
		return resolvables;
	}

	public Category getCategory() {
		return category;
	}

	private Project getProject() {
		return aPackage.getProject();
	}

	public List<Scenario> getPotentialCalledScenarios() {
		List<Scenario> potentialCalledScenarios = new ArrayList<Scenario>();
		// Candidates are project scenarios other than this one that would not form a cycle and
		// whose applicable type is the service's return meta or one of its supertypes. Example: a
		// service returning Class with supertype Classifier admits scenarios on Classifier but not
		// on Attribute.
		MetaObjectFacade serviceMeta = getService().getReturnMeta();
		List<MetaObjectFacade> types = new ArrayList<MetaObjectFacade>();
		types.add(serviceMeta);
		types.addAll(serviceMeta.getAllSuperTypes());
		for (Scenario scenario : getProject().getScenarios()) {
            if ( (scenario != this) && !circularProblem(scenario) && types.contains(scenario.getApplicableType())) {
				potentialCalledScenarios.add(scenario);
			}
		}
		return potentialCalledScenarios;
	}

	public List<FileTemplate> getPotentialCalledFileTemplates() {
		List<FileTemplate> potentialCalledFileTemplates = new ArrayList<FileTemplate>();
		MetaObjectFacade serviceMeta = getService().getReturnMeta();
		// Collects every action of the return meta object that is a FileTemplate.
		for (MOFAction action : serviceMeta.getAllActions()) {
			if (action instanceof FileTemplate) {
				potentialCalledFileTemplates.add((FileTemplate)action);
			}
		}
		return potentialCalledFileTemplates;
	}
	
	public MetaObjectFacade getMetaObjectFacade() {
		return getApplicableType(); 
	}

	@Override
	protected void basicRemove() {
		// Removes the scenario from the package and notifies it, then sets the removed flag read
		// by isRemoved.
		getPackage().removeScenario(this);
		getPackage().scenarioRemoved(this);
		isRemoved = true;
	}

	public boolean isResolvable() {
		return true;
	}
	
	protected MetaObjectFacade getMetaObject(String name) {
		MetaObjectFacade result = null;
		try {
			// A NoSuchMetaObjectException is swallowed and null is returned.
			result = getPackage().getProject().getMMScriptsContainer().getMetaObjectFacade(name);
		} catch (NoSuchMetaObjectException e) {
		}
		return result;
	}
	
	public boolean isRemoved() {
		if (isRemoved) {
			return true;
		}
		return super.isRemoved();
	}
	
	@Override
	public boolean equals(Object object) {
		try {
			// Equality is by name and meta object facade, not identity. A NullPointerException
			// from a missing name or facade makes the result false.
			if (!(object instanceof Scenario)) {
				return false;
			}
			Scenario scenario = (Scenario)object;
			if (!scenario.getName().equals(getName()) || !scenario.getMetaObjectFacade().equals(this.getMetaObjectFacade())) {
				return false;
			}
			
			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}
	
    public boolean evaluatePrecondition(BasicEvaluationManager evaluationManager, EObject target, Collection parameters) {
        // With no precondition the result is true. A null or Boolean.FALSE result gives false, and
        // any other non-null value gives true.
        if (hasPreCondition()) {
            Object result = evaluationManager.evaluateAction(getPreCondition(), target, parameters);
            if (result == null || result.equals(Boolean.FALSE)) {
                return false;
            }
        }
        return true;
    }
    
	public Scenario copy(Package pkg, Category category, String name) {
		// isDirty stays true while addScenario and copyInto build the duplicate.
		isDirty = true;

		Scenario copy = pkg.addScenario(name, category, getVisibility());
		copyInto(copy);

		isDirty = false;
		return copy;
	}
	
	private void copyInto(Scenario copiedScenario) {
		// add the precondition action
		if (hasPreCondition()) {
			copiedScenario.newPrecondition(getPreCondition().getSource());
		} else {
			if (removedPrecondition != null) {
				copiedScenario.newPrecondition(removedPrecondition.getSource());
			}
		}

		if (hasPreAction()) {
			copiedScenario.newPreAction(getPreAction().getSource());
		} else {
			if (removedPreAction != null) {
				copiedScenario.newPreAction(removedPreAction.getSource());
			} 
		}

		if (hasPostAction()) {
			copiedScenario.newPostaction(getPostAction().getSource());
		} else {
			if (removedPostaction != null) {
				copiedScenario.newPostaction(removedPostaction.getSource());
			}
		}

		// The service is copied by this scenario's package name, its applicable type's unambiguous
		// name and the call's name, so the copy binds it by name.
		copiedScenario.setService(getPackage().getName(), getApplicableType().getMetaObjectUnambiguousName(), serviceCall.getName());

		// Steps are appended in order by name and applicable type only, so the copy's calls are
		// bound again by name.
		for (GenerationStepCall call: this.getGenerationSteps()) {
			if (call instanceof FileTemplateCall) {
				FileTemplateCall ftCall = (FileTemplateCall) call;
				copiedScenario.addFileTemplateCall(ftCall.getName(), ftCall.getApplicableType());
			} else if (call instanceof ScenarioCall) {
				ScenarioCall scnCall = (ScenarioCall) call;
				copiedScenario.addScenarioCall(scnCall.getName(), scnCall.getApplicableType());
			}
		}
	}
	
	public void basicSetServiceCall(ServiceCall serviceCall) {
		this.serviceCall = serviceCall; 
	}
	
	public void basicSetName(String name) {
		this.name = name;
	}
	
	public boolean isPotentialInvokerOf(PackageElement packageElement) {
		for (GenerationStepCall call : getGenerationSteps()) {
			// Matches any step whose called element equals the argument, then the service itself.
			// For a synonym of the service, the answer comes from isRedefinedBy.
			if (packageElement.equals(call.getCalledElement())) {
				return true;
			}
		}
		MacroService service = getService();
		if (service != null) {
			if (service.equals(packageElement)) {
				return true;
			}
			// take the redefined services and synonyms
			if (service.getSynonymObjects().contains(packageElement)) {
				// return true if these services can be called by the scenario
				return service.isRedefinedBy(packageElement);
			}
		}
		return false;
	}

	public Collection<PackageElement> getPotentialInvokers() {
		Set<PackageElement> incomingPackageElements = new HashSet<PackageElement>();
		// Asks every element in the package container whether it may invoke this scenario; the
		// HashSet drops elements that are equal to one another.
		for (PackageElement packageElement : getPackage().getAllPackageElementsInContainer()) {
			if (packageElement.isPotentialInvokerOf(this)) {
				incomingPackageElements.add(packageElement);	
			}
		}
		return incomingPackageElements;
	}

	public Collection<String> getPotentialCalls() {
		Collection<String> elements = new ArrayList<String>();
		for (GenerationStepCall call: this.getGenerationSteps()) {
			// Lists the called element's name for each step, in step order.
			elements.add(call.getCalledElement().getName());
		}
		return elements;
	}

	public Collection<PackageElement> getPotentialCalledObjects() {
		Collection<PackageElement> elements = new ArrayList<PackageElement>();
		for (GenerationStepCall call: this.getGenerationSteps()) {
			elements.add(call.getCalledElement());
		}
		return elements;
	}

	public Collection<Scenario> getSynonymObjects() {
		// All scenarios in the package that share this name, whatever their meta object.
		return getPackage().getScenarios(getName());
	}

	public void addToPackage() {
		aPackage.addScenario(this);
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public boolean isSystem() {
		// is not a system scenario
		return false;
	}

	public List<Scenario> getPublicCallingScenarios() {
		List<Scenario> result = new ArrayList<Scenario>();
		// Walks invokers upward, collecting public ones and everything public above every invoking
		// scenario, including through private ones. Example: public A invokes private B, which
		// invokes this scenario, so the result contains A. The list can hold duplicates.
		for (PackageElement element: getPotentialInvokers()) {
			if (element instanceof Scenario) {
				Scenario publicScenario = (Scenario) element;
				if (publicScenario.isPublic()) {
					result.add(publicScenario);
				}
				result.addAll(publicScenario.getPublicCallingScenarios());
			}
		}
		return result;
	}

	public boolean isPublic() {
		return getVisibility().isPublic();
	} 

	public IPath getVirtualLocation() {
		String metaObjectLocation = IFileUtils.getVirtualElementResourceName(getMetaObjectFacade().getMetaObjectUnambiguousName());
		// Builds miaStudio/virtualStore/<package>/<meta object
		// location>/<category>/Scenarios/<name>.
		return new Path("miaStudio/virtualStore").append(getPackage().getName()).append(metaObjectLocation).append(getCategory().getName()).append(getKinds()).append(getName());
	}

	public IResource getVirtualResource() {
		IResource result = null;
		MSPackage artefact = null;
		Package pkg = getPackage();
		if (pkg != null) {
			artefact = pkg.getArtefact(); 
		}
		IProject project = null;
		if (artefact != null) {
			try {
				// The project is found through the bundle symbolic name of the package artefact.
				// On CoreException the stack trace goes to the debug log and null is returned.
				project =IProjectUtils.getProjectBySymbolicName(artefact.getBundleSymbolicName());
			} catch (CoreException e) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				DebugUtils.debug(MiaGenerationPlugin.getDefault(), writer.toString());
			}
		}
		if (project != null) {
			// getFolder returns a handle whether or not the folder exists.
			result = project.getFolder(getVirtualLocation());
		}
		return result;
	}
	
	public IResource[] getMarkableResources() {
		// Returns at most two resources, the virtual folder and the package's workspace file,
		// skipping either one when it is null.
		IResource virtualResource = getVirtualResource();
		IFile pkgFile = IArtefactUtils.INSTANCE.getWorkspaceFile(getPackage().getArtefact());
		List<IResource> lstResources = new ArrayList<IResource>();
		if (virtualResource!= null) {
			lstResources.add(virtualResource);
		}
		if (pkgFile!=null) {
			lstResources.add(pkgFile);
		}

		return lstResources.toArray(new IResource[0]);
	}
	
	private void updateParseErrorMarker(Throwable error, long triggerTime) throws CoreException {
		// Without an error, resolution-problem markers on each existing resource (depth zero) are
		// deleted if their creationTime is missing, unparsable or earlier than triggerTime.
		// Example: with trigger 1000, a marker stamped 900 is deleted and one stamped 1000 is
		// kept.
		if (error == null) {
			for (IResource rc : getMarkableResources()) {
				if (rc != null && rc.exists()) {
					IMarker[] markers = rc.findMarkers("com.mia.studio.kernel.resolution_problem", false, IResource.DEPTH_ZERO);
					for (IMarker marker : markers) {
						String markedTimeStr = marker.getAttribute("com.mia.studio.kernel.resolution_problem.creationTime", null);
						Long markedTime = null;
						try {
							markedTime = Long.valueOf(markedTimeStr);
						} catch (Exception e) {
							markedTime = null;
						}
						if (markedTime == null || markedTime < triggerTime) {
							marker.delete();
						}
					}
				}
			}
		} else if (error instanceof ResolveException) {
			// For a ResolveException, markers with the same message are kept and others are
			// deleted. A new marker is created only when none matched. Other error types leave the
			// markers untouched.
			boolean alreadyExist;
			ResolveException parseError = (ResolveException) error;
			IResource[] markableResources = getMarkableResources();
			for (IResource rc : markableResources) {
				if (rc == null || !rc.exists()) {
					continue;
				}
				IMarker[] markers = rc.findMarkers("com.mia.studio.kernel.resolution_problem", false, IResource.DEPTH_ZERO);
				alreadyExist = false;
				for (IMarker marker : markers) {
					if (marker.getAttribute(IMarker.MESSAGE).equals(parseError.getMessage())) {
						alreadyExist = true;
					} else {
						marker.delete();
					}
				}

				if (!alreadyExist) {
					IActionCompiler.INSTANCE.createResolutionProblemMarker(rc, parseError, triggerTime);
				}
			}
		}
	}

}
