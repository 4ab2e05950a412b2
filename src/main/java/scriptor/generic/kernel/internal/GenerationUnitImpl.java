/*
 * A generation unit pairs a list of model elements with an ordered list of script calls, or with
 * an explicit list of file-template/object couples, and reports whether it is ready to be
 * evaluated. The static factories derive one common metaobject facade from the given elements or
 * package elements, build the unit and fill it; later objects and calls are checked against that
 * facade. The objects list and uriFragments list are kept index-aligned, and most mutators end
 * with hasBeenModified, which recomputes the displayed name, then resolve, which refreshes the
 * error message. Calls added from outside are never stored as given: each is rebuilt as a call
 * owned by this unit and registered with the project's resolve manager.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ResolveManager;
import com.mia.core.util.Collections2;
import com.mia.core.util.Couple;
import com.mia.gen.modules.Module;
import com.mia.gen.util.MetaobjectUtil;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.MiaResource;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.PackageElementCall;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationUnit;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionCall;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;

public class GenerationUnitImpl extends AbstractLaunchableElement
  implements
    IGenerationUnit {

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // STATIC CONSTANTS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public static final String KIND = "Generation Unit";
  /**
   * Returned by getKind and getKinds; KIND also starts the error text built in checkCanEvaluate.
   */
  public static final String KINDS = "Generation Units";
  
  // /////////////////////////////////////////////////////////////////////////////////////////////
  // ATTRIBUTES
  // /////////////////////////////////////////////////////////////////////////////////////////////

  private Project project;
  /**
   * Cached display name, filled lazily by getName and overwritten by hasBeenModified through
   * calculateName; setName stores nothing into it.
   */
  private String name;

  /**
   * Read only by its getter, and carried to other units by copyOptions.
   */
  private boolean isGenerationByFiles = false;

  /**
   * Model elements on which the current generation unit is applied.
   */
  private List<EObject> objects = new ArrayList<EObject>();

  /**
   * URI fragments ("resource#fragment") of the objects, kept in the same order as the objects.
   */
  private List<String> uriFragments = new ArrayList<String>();

  /**
   * Ordered calls owned by this unit; each entry is built by addCall, never the caller's own
   * instance, and getCalls recreates the list if it is ever null.
   */
  private List<PackageElementCall> calls = new ArrayList<PackageElementCall>();

  /**
   * Common facade of the unit's elements; checkObjectType and both addCall overloads read it, and
   * addCall dereferences it, so calls can be added only once it is non-null.
   */
  private MetaObjectFacade metaObject;

  // Association between FileTemplates and Objects
  private List<Couple<FileTemplate, EObject>> couples;

  private boolean generateTraces = false;

  protected void initialize() {
    // The line separator comes from the Scriptor properties; deleted-tag watching and metrics are
    // both set to whether the edition can use the analysis module.
    setLineSeparator(getScriptor().getProperties().getGenerationLineSeparatorKind());
    setWatchDeletedTags(getScriptor().getEdition().canUseModule(Module.analysis));
    setGenerateMetrics(getScriptor().getEdition().canUseModule(Module.analysis));
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public static IGenerationUnit createFromModelElements(Project project, Collection<EObject> modelElements) {
    // The metaobject is computed before construction so the unit is typed from the start;
    // setObjects then checks each element against that facade and throws IllegalArgumentException
    // for any it rejects.
    MetaObjectFacade metaobject = calculateMetaobjectFromModelElements(project, modelElements);
    IGenerationUnit unit = new GenerationUnitImpl(project, metaobject, StringUtils.concat(modelElements));
    // The elements are copied into a new list, so later changes to the caller's collection do not
    // reach the unit.
    unit.setObjects(new ArrayList<EObject>(modelElements));
    return unit;
  }

  public static IGenerationUnit createFromModelElements(Project project, Collection<EObject> modelElements, IGenerationUnit guToCopyOptions) {
    IGenerationUnit unit = createFromModelElements(project, modelElements);
    // Options are copied after the objects are set, so the context, by-files flag and couples of
    // guToCopyOptions replace the fresh unit's values; null keeps what initialize set.
    if (guToCopyOptions != null) {
      // copy options from parameter
      ((GenerationUnitImpl) guToCopyOptions).copyOptions((GenerationUnitImpl) unit);
    }
    return unit;
  }

  public static IGenerationUnit createFromPackageElements(Project project, Collection<PackageElement> elements, IGenerationUnit guToCopyOptions) {
    IGenerationUnit unit = GenerationUnitImpl.createFromPackageElements(project, elements);
    // Same option copy as the model-element factory, applied after the calls were added.
    if (guToCopyOptions != null) {
      ((GenerationUnitImpl) guToCopyOptions).copyOptions((GenerationUnitImpl) unit);
    }
    return unit;
  }

  public static IGenerationUnit createFromPackageElements(Project project, Collection<PackageElement> elements) {
    // Each element becomes a call through addCalls, which checks it against the common facade and
    // rebuilds it as a call owned by this unit.
    MetaObjectFacade metaobject = calculateMetaobjectFromPackageElements(elements);
    GenerationUnitImpl unit = new GenerationUnitImpl(project, metaobject, StringUtils.concat(elements));
    unit.addCalls(elements);
    return unit;
  }

  private GenerationUnitImpl(Project project, MetaObjectFacade metaobject, String name) {
    // Metaobject and project are assigned first because setResolveManager, the resolve manager
    // registration and initialize all reach the project, and getScriptor reads
    // project.getManager().
    this.metaObject = metaobject;
    this.project = project;
    setResolveManager(project.getResolveManager());
    // setName is empty in this class, so the given name is not stored; getName later derives the
    // name with calculateName.
    setName(name);
    getResolveManager().add(this);
    initialize();
  }

  private static MetaObjectFacade calculateMetaobjectFromModelElements(Project project, Collection<EObject> modelElements) {
    // Equal facades collapse to one in the HashSet before MetaobjectUtil reduces the set to a
    // single common facade; an empty collection yields an empty set.
    Collection<MetaObjectFacade> metaobjectsSet = new HashSet<MetaObjectFacade>();
    for (EObject eObject : modelElements) {
      metaobjectsSet.add(project.getMMScriptsContainer().getMetaObjectFacade(project.getExtendedEClass(eObject)));
    }
    return MetaobjectUtil.getCommonMetaobject(metaobjectsSet);
  }

  private static MetaObjectFacade calculateMetaobjectFromPackageElements(Collection<PackageElement> elements) {
    // Same reduction as for model elements, but each facade comes directly from the package
    // element.
    Collection<MetaObjectFacade> metaobjects = new HashSet<MetaObjectFacade>();
    for (PackageElement element : elements) {
      metaobjects.add(element.getMetaObjectFacade());
    }
    return MetaobjectUtil.getCommonMetaobject(metaobjects);
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // MetaObject
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public MetaObjectFacade getMetaObject() {
    return metaObject;
  }

  public void setMetaObject(MetaObjectFacade metaObject) {
    this.metaObject = metaObject;
  }

  /**
   * Check if modelElement is a subtype of the type supported by the Generation Unit.
   * @param object the goal to check
   */
  private void checkObjectType(EObject object) {
    // An object passes when its extended EClass is a subtype of the unit's metaobject, or when
    // that metaobject is Ecore's EObject, which accepts any object; a null facade or a facade
    // without a metaobject rejects every object.
    MetaObjectFacade facade = this.getMetaObject();
    if (
      (facade != null) && 
      (facade.getMetaObject() != null) && 
      (
        facade.getMetaObject().isSuperTypeOf(project.getExtendedEClass(object)) ||
        facade.getMetaObject().equals(EcorePackage.eINSTANCE.getEObject())
      )
    ) {
      return;
    }
    String message = "The object can't be added because its type (" + 
                      MiaGenEcoreUtil.getQualifiedName(project.getExtendedEClass(object), project) + 
                      ") is not compatible\nwith the type of the generation unit";
    // The unit's own type is appended only when a facade exists; with a null facade the message
    // ends after "generation unit".
    if (facade != null) {
      message += "(" + MiaGenEcoreUtil.getQualifiedName(facade.getMetaObject(), project) + ").";
    }
    throw new IllegalArgumentException (message);
  }

  public List<EObject> getObjects() {
    return this.objects;
  }

  public void setObjects(List<EObject> objects) {
    setObjects(objects, true);
  }

  /**
   * Replaces the objects of the generation unit.
   * @param objects the list of objects to set
   * @param checkType check if the object's type is compatible with the current Generation Unit
   */
  private void setObjects(List<EObject> objects, boolean checkType) {
    // Objects and fragments are cleared together and refilled in step, so index i of one matches
    // index i of the other. The type check runs before each add, so on a rejected element the
    // earlier ones stay and later ones are never added. An empty input list only clears.
    this.clearModelElements();
    Iterator<EObject> i = objects.iterator();
    while (i.hasNext()) {
      EObject object = i.next(); 
      if (checkType) {
        this.checkObjectType(object);
      }
      this.getObjects().add(object);
      this.uriFragments.add(getURIFragment(object));
      this.hasBeenModified();
      resolve();
    }
  }

  /**
   * Add a new goal
   * @param object the goal to add
   * @param index the index where to insert the goal
   */
  public void addObject(EObject object, int index) {
    // The type check runs first, so a rejected object changes neither list; the fragment goes in
    // at the same index to keep the lists aligned. No rename or resolve follows here.
    this.checkObjectType(object);
    this.getObjects().add(index, object);
    this.uriFragments.add(index, getURIFragment(object));
  }

  public void removeObject(EObject object) {
    // The index is looked up once and used for both lists; an absent object gives -1, and
    // List.remove(-1) throws IndexOutOfBoundsException before anything changes.
    int idx = getObjects().indexOf(object);
    this.uriFragments.remove(idx);
    this.getObjects().remove(idx);
    this.hasBeenModified();
    resolve();
  }

  public int indexOf(EObject object) {
    return this.getObjects().indexOf(object);
  }

  public void clearModelElements() {
    // Both lists are cleared together so they stay aligned; name and error state are left as they
    // were.
    getObjects().clear();
    this.uriFragments.clear();
  }

  /**
   * Transform an EObject into an URI fragment giving its address in the MiaResourceSet. 
   * @param eObject the eObject to transform into a fragment
   * @return the fragment 
   */
  private  String getURIFragment(EObject eObject) {
    // Builds "resourceName#fragment" from the resource holding the object in the Scriptor's
    // resource set, e.g. a resource named m1 with fragment //@a.0 gives m1#//@a.0.
    MiaResource resource =
        getScriptor().getMiaResourceSet().getModel(eObject);
      return resource.getName() + "#"
          + resource.getURIFragment(eObject);
  }

  
  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Calls
  // ////////////////////////////////////////////////////////////////////////////////////////////

  public List<PackageElementCall> getCalls() {
    // Recreates the list if it was set to null, so callers always get the unit's own modifiable
    // storage.
    if (calls == null) {
      calls = new ArrayList<PackageElementCall>();
    }
    return calls;
  }

  public PackageElementCall addCall(PackageElementCall call) {
    // Appends by inserting at the current size.
    return addCall(call, getCalls().size());
  }

  public PackageElementCall addCall(PackageElementCall call, int index) {
    // This unit's metaobject must be a kind of the call's metaobject, otherwise
    // IllegalArgumentException names both types. The call is then rebuilt for this unit:
    // file-template and script calls by name, with the unit's metaobject and this as caller, and
    // scenario calls around the same scenario.
    if (
      (!this.getMetaObject().isKindOf(call.getMetaObject().getMetaObject())))  
      {
      throw new IllegalArgumentException (call.getName() + " (" + MiaGenEcoreUtil.getQualifiedName(call.getMetaObject().getMetaObject(), project) 
                                           + ") is not compatible with " + MiaGenEcoreUtil.getQualifiedName(this.getMetaObject().getMetaObject(), project));
    }
    PackageElementCall copy = null;
    if (call instanceof FileTemplateCall) {
      copy = new FileTemplateCallImpl(getProject(), getMetaObject(), this, call.getName());
    } else if (call instanceof MOFActionCall) {
      copy = new MOFActionCallImpl(getProject(), getMetaObject(), this, call.getName());
    } else if (call instanceof ScenarioCall) {
      copy = new ScenarioCallImpl(this, ((ScenarioCall)call).getCalledScenario());
    }
    // The new call is registered before insertion; screen mode, name and error message are then
    // recomputed from the updated list.
    getResolveManager().add(copy);
    getCalls().add(index, copy);
    // E.g. adding a MOFActionCall to a unit holding only file-template calls turns on-screen
    // generation on.
    setUseOnScreenGenerationMode(this.mustUseScreenMode());
    this.hasBeenModified();
    resolve();
    return copy;
  }

  public PackageElementCall addCall(PackageElement action) {
    return addCall(action, getCalls().size());
  }

  public PackageElementCall addCall(PackageElement element, int index) {
    // -1 is taken as insert at front; any other index goes straight to List.add, which throws for
    // values below zero or above the size.
    index = index == -1 ? 0 : index;
    if (!this.getMetaObject().isKindOf(element.getMetaObjectFacade().getMetaObject())) {
      throw new IllegalArgumentException(element.getName() + " (" + MiaGenEcoreUtil.getQualifiedName(element.getMetaObjectFacade().getMetaObject(), project) + ") is not compatible with " + MiaGenEcoreUtil.getQualifiedName(this.getMetaObject().getMetaObject(), project));
    }
    PackageElementCall call = null;
    // Unlike the PackageElementCall overload, the call is bound to the element itself instead of
    // being looked up by name.
    if (element instanceof FileTemplate) {
      call  =  new FileTemplateCallImpl(getProject(), getMetaObject(), this, ((FileTemplate)element));
    } else if (element instanceof MOFAction) {
      call = new MOFActionCallImpl(getProject(), getMetaObject(), this, ((MOFAction)element));
    } else if (element instanceof Scenario) {
      call = new ScenarioCallImpl(this, ((Scenario)element));
    }
    getResolveManager().add(call);
    getCalls().add(index, call);
    setUseOnScreenGenerationMode(this.mustUseScreenMode());
    this.hasBeenModified();
    resolve();
    return call;
  }

  public boolean mustUseScreenMode() {
    // True as soon as one call is neither a file-template call nor a scenario call, e.g. a script
    // call; an empty list gives false, so this is always the negation of canEvaluateOnFile.
    boolean mustUseScreenMode = false;
    for (PackageElementCall aCall:this.getCalls()) {
      if ((!(aCall instanceof FileTemplateCall)) && (!(aCall instanceof ScenarioCall))) {
        mustUseScreenMode = true;
        break;
      }
    }
    return mustUseScreenMode; 
  }

public Collection<PackageElementCall> addCalls(Collection<PackageElement> packageElements) {
    // Elements are appended in iteration order; the first incompatible one throws, leaving the
    // earlier ones added.
    Collection<PackageElementCall> calls = new ArrayList<PackageElementCall>();
    for (PackageElement element : packageElements) {
      calls.add(addCall(element));
    }
    return calls;
  }

  public void clearCalls() {
    // Only empties the list; no rename or resolve follows.
    getCalls().clear();
  }

  public void removeCall(PackageElementCall call) {
    // The call is detached through its own remove before it leaves the list, then name and error
    // message are recomputed.
    call.remove();
    getCalls().remove(call);
    this.hasBeenModified();
    resolve();
  }

  public int indexOf(PackageElementCall call) {
    return getCalls().indexOf(call);
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // ResolvableElement method
  // ////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean isModified() {
    // A unit never reports itself modified or removed.
    return false;
  }

  @Override
  public boolean isRemoved() {
    return false;
  }

  @Override
  protected void basicRemove() {
  }

  @Override
  protected Collection<PackageElementCall> basicGetContainedElements() {
    // The contained elements are the live calls list.
    return getCalls();
  }

  public boolean resolve() {
    // The previous error is cleared first. Errors arise only when Collections2 reports the couples
    // empty: then no calls gives "No script to evaluate.", otherwise no objects gives "No object
    // to evaluate."; with couples present the unit always resolves. E.g. no couples, two calls,
    // zero objects: the outer test passes on the empty couples, the call check passes, and the
    // object check returns false.
    this.setLastError(null);

    if ((!getCalls().isEmpty() && !getObjects().isEmpty()) || Collections2.isEmpty(this.couples)) {
      if (getCalls().isEmpty()) {
        setErrorMessage("No script to evaluate.");
        return false;
      }
    
      if (getObjects().isEmpty()) {
        setErrorMessage("No object to evaluate.");
        return false;
      }
    }

    return true;
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // METHODS FROM LaunchableElement
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public String getKind() {
    return KIND;
  }

  public String getKinds() {
    return KINDS;
  }

  public String getQualifiedName() {
    return this.getName();
  }

  @Override
  public String getName() {
    if (name == null) {
      this.name = this.calculateName();
    }
    return this.name;
  }

  /**
   * Returns true if every call of the GU is a file template call or a scenario call.
   */
  public boolean canEvaluateOnFile() {
    // Returns false on the first call that is neither a file-template nor a scenario call; an
    // empty list gives true.
    for (PackageElementCall call : getCalls()) {
      if (!(call instanceof FileTemplateCall) && !(call instanceof ScenarioCall)) {
        return false;
      }
    }
    return true;
  }

  public boolean canLaunchTransformation() {
    return true;
  }

  public void checkCanEvaluate() throws EvaluationException {
    // Mirrors resolve but throws: the empty checks apply only when Collections2 reports no
    // couples. After them, any recorded error blocks evaluation unless a warning is also present,
    // and the message joins kind, name and the last error's message.
    if (Collections2.isEmpty(this.couples)) {
      if (getCalls().isEmpty()) {
        throw new EvaluationException("No script to evaluate");
      }

      if (getObjects().isEmpty()) {
        throw new EvaluationException("No object to evaluate");
      }
    }

    if (hasError() && !hasWarning()) {
      throw new EvaluationException(
        getKind() + " " + getName() + " has errors : \n" + getLastError().getMessage());
    }
  }

  /**
   * @return the list of couples FileTemplate - Object 
   */
  public List<Couple<FileTemplate, EObject>> getCouplesFTObjects() {
    // Returns the stored list itself, which stays null until a list is set or copied in.
    return couples;
  }

  public void setCouplesFTObjects(List<Couple<FileTemplate, EObject>> couples) {
    // The given list is stored without copying; the name is then recomputed from its first couple
    // and resolve runs, so a non-empty list lifts the empty-calls and empty-objects errors.
    this.couples = couples;
    this.hasBeenModified();
    resolve();
  }
  
  public Project getProject() {
    return project;
  }

  @Override
  protected Scriptor getScriptor() {
    // The Scriptor is reached through the project's manager on each call, so project must be set
    // before initialize runs.
    return project.getManager().getScriptor();
  }

  @Override
  public ResolveManager getResolveManager() {
    // Always read from the project instead of a stored field.
    return project.getResolveManager();
  }

  public MetamodelScriptsManager getMMScriptsManager() {
    return project.getMMScriptsContainer();
  }

  public MetamodelDefinition getMetamodelDefinition() {
    return project.getMMScriptsContainer().getMetamodelDefinition();
  }
  
  // /////////////////////////////////////////////////////////////////////////////////////////////
  // PUBLIC API
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public IGenerationUnit copy(GenerationManager manager) {
    // The copy keeps project, metaobject and name; objects pass the type check again, and each
    // call goes through addCall so the copy owns calls bound to itself. Options are copied last,
    // so couples and context from this unit replace what the fill steps left.
    GenerationUnitImpl copy =
      new GenerationUnitImpl(project, this.getMetaObject(), getName());
    copy.setObjects(getObjects());
    for (PackageElementCall call : getCalls()) {
      copy.addCall(call);
    }

    copyOptions(copy);
    return copy;
  }

  public void copyOptions(GenerationUnitImpl copy) {
    // copyOn and the context copy carry the base-class settings; the by-files flag and the couples
    // list are assigned directly, so both units share one couples list and the target is neither
    // renamed nor resolved.
    this.copyOn(copy);
    this.getContext().copyTo(copy.getContext());
    copy.isGenerationByFiles = isGenerationByFiles;
    copy.couples = couples;
    copy.isGenerationByFiles = isGenerationByFiles;
    copy.couples = couples;
  }
  
  // /////////////////////////////////////////////////////////////////////////////////////////////
  // NOT IMPLEMENTED METHODS FROM LaunchableElement
  // /////////////////////////////////////////////////////////////////////////////////////////////
  
  public void setName(String name) {
  }

  public boolean canCreateReport() {
    return false;
  }

  public void cut() {
    // Do nothing
  }

  protected void reloadHistory() {
    // Do nothing
  }

  @Override
  protected void hasBeenModified() {
    this.name = this.calculateName();
  }

  private String calculateName() {
    // Name sources in priority order: the first couple's template, else the first call, else the
    // first object's toString, else empty. E.g. a first call named gen on metaobject Class gives
    // "gen - Class".
    if ((couples != null) && (!couples.isEmpty())) {
      return couples.get(0).getFirst().getName() + " - " + couples.get(0).getFirst().getMetaObjectFacade().getMetaObjectUnambiguousName();
    } else if (!getCalls().isEmpty()) {      
      PackageElementCall call = getCalls().iterator().next();
      return call.getName() + " - " + call.getMetaObject().getMetaObjectUnambiguousName();
    } else if (!getObjects().isEmpty()) {
      return getObjects().iterator().next().toString();
    } else {
      return "";
    }
  }

  public boolean isGenerationByFiles() {
    return isGenerationByFiles;
  }

  public void setGenerationByFiles (boolean isGenerationByFiles) {
    // Only stored here; copyOptions carries it to other units.
    this.isGenerationByFiles = isGenerationByFiles;
  }
  
  public boolean generateTraces() {
    return this.generateTraces;
  }
  
  public void setGenerateTraces(boolean generateTraces) {
    this.generateTraces = generateTraces;
  }
  
  /**
   * Script export is never requested: both export flags are false and both file getters return
   * null.
   */
  public boolean exportUsedScripts() {
    return false;
  }
  
  public boolean exportUnusedScripts() {
    return false;
  }
  
  public File getUsedScriptsFile() {
    return null;
  }
  
  public File getUnusedScriptsFile() {
    return null;
  }
  
}
