/*
 * A script call held by a container, such as a generation unit, naming a MOF action through a
 * lazily created ScriptorActionReference; the call's name is the reference's supplier name, and
 * the action is looked up through it on demand. Construction either sets that name or binds an
 * action directly. resolve records on the call why the reference cannot be used, while leaving the
 * modified flag as it was.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ResolveException;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionCall;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;

class MOFActionCallImpl extends ResolvableElement implements MOFActionCall {

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // ATTRIBUTES
  // /////////////////////////////////////////////////////////////////////////////////////////////

  private ScriptorActionReference reference;
  /**
   * The caller owning this call; basicRemove sets it to null, after which getQualifiedName would
   * throw NullPointerException.
   */
  private ResolvableContainer container;

  private MetaObjectFacade metaObject;

  private Project project;

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTOR
  // /////////////////////////////////////////////////////////////////////////////////////////////

  MOFActionCallImpl(Project project, MetaObjectFacade metaObject, ResolvableContainer caller, String name) {
    // Goes through the private constructor first: setName calls getName, which creates the
    // reference from project, so project must already be assigned.
    this(project, metaObject, caller);
    setName(name);
  }

  MOFActionCallImpl(Project project, MetaObjectFacade metaObject, ResolvableContainer caller, MOFAction calledAction) {
    this(project, metaObject, caller);
    // Same ordering need; here the action is bound as the reference's supplier directly.
    setCalledAction(calledAction);
  }

  private MOFActionCallImpl(Project project, MetaObjectFacade metaObject, ResolvableContainer caller) {
    this.container = caller;
    this.project = project;
    this.metaObject = metaObject;
    setResolveManager(project.getResolveManager());
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // MetaObject
  // /////////////////////////////////////////////////////////////////////////////////////////////

  public MetaObjectFacade getMetaObject() {
    return metaObject;
  }

  public void setMetaObject(MetaObjectFacade metaObject) {
    // An equal facade is skipped; any other value, null included, is stored and triggers a
    // resolve.
    if (this.metaObject != null && this.metaObject.equals(metaObject)) {
      return;
    }
    this.metaObject = metaObject;
    resolve();
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////
  // ResolvableElement
  // /////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public String getName() {
    // The name lives only in the reference, so reading it creates the reference if needed.
    return getReference().getSupplierName();
  }

  @Override
  protected ResolvableContainer getContainer() {
    return getCaller();
  }

  public boolean isLightweightResolvable() {
    return true;
  }

  @Override
  protected void basicRemove() {
    // Detach the reference and the caller
    this.getReference().remove();
    // After the reference is detached, the caller link is dropped too.
    this.container = null;
  }

  // ///////////////////////////////////////////////////////////////////////////////////////////
  // Caller
  // ///////////////////////////////////////////////////////////////////////////////////////////

  protected void setCaller(ResolvableContainer newContainer) {
    this.container = newContainer;
  }

  public ResolvableContainer getCaller() {
    return this.container;
  }

  public boolean resolve() {
    // When the base class reports the call as not resolvable, nothing is checked.
    if (!isResolvable()) {
      return true;
    }

    // The modified flag is saved here and restored in finally, so resolving, whether it passes,
    // records an error or throws, never leaves the flag changed.
    boolean isModified = isModified();
    try {
      // Checks run in order and stop at the first failure: unresolvable reference, called action
      // with errors, then missing or removed supplier. Every path returns true; failures show only
      // through the last error.
      if (!getReference().resolveReference()) {
        setLastError(new ResolveException(this, "Unable to find script \"" + getName() + "\" with no parameter"));
        return true;
      } else if ((getCalledAction() != null) && (getCalledAction().hasError())) {
        setLastError(new ResolveException(this, "Called  script \"" + getName() + "\" has errors", 1));
        return true;
      } else if ((getReference().getSupplier() == null) || (getReference().getSupplier().isRemoved())) {
        setLastError(new ResolveException(this, "The step \"" + getName() + "\" is removed (may be caused by closing of a package extension)"));
        return true;
      }

      // Reached only when all three checks pass, clearing any earlier error.
      setLastError(null);

    } finally {
      setModified(isModified);
    }

    return true;
  }

  public String getKind() {
    return  "Script Call";
  }

  public String getKinds() {
    return  "Script Calls";
  }

  public String getQualifiedName() {
    // Joined with a single backslash, e.g. caller gen - Class and action helper give gen -
    // Class\helper.
    return getCaller().getQualifiedName() + "\\" + getName();
  }

  protected ScriptorActionReference getReference() {
    // Created on first use from project; subclasses can override createReference to supply another
    // reference.
    if (reference == null) {
      reference = createReference(project);
    }
    return reference;
  }

  protected ScriptorActionReference createReference(Project project) {
    return new ScriptorActionReference(project, this, "");
  }

  protected Project getProject() {
    return project;
  }

  public MOFAction getCalledAction() {
    // A removed supplier is reported as no action; the cast requires the supplier to be a
    // MOFAction.
    MOFAction action = (MOFAction) getReference().getOrFindSupplier();
    if ((action != null) && (action.isRemoved())) {
      return null;
    }
    return action;
  }

  public PackageElement getCalledElement() {
    return getCalledAction();
  }

  public boolean setCalledAction(MOFAction calledAction) {
    // Compared by identity: passing the action already found, or null while none is found, returns
    // false and changes nothing.
    if (getCalledAction() == calledAction) {
      return false;
    }
    getReference().setSupplier(calledAction);
    this.hasBeenModified();
    return true;
  }

  public void setName(String name) {
    // Skipped when the name is unchanged; otherwise the modified flag takes whatever
    // setSupplierName returns.
    if (getName().equals(name)) {
      return;
    }
    setModified(getReference().setSupplierName(name));
  }

  @Override
  public String getDocumentation() {
    // Documentation is borrowed from the called action, empty when none is found; this call itself
    // is not documentable and ignores setDocumentation.
    if (getCalledAction() != null) {
      return getCalledAction().getDocumentation();
    } else {
      return "";
    }
  }

  @Override
  public boolean isDocumentable() {
    return false;
  }

  @Override
  public void setDocumentation(String documentation) {
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // NOT IMPLEMENTED
  // ////////////////////////////////////////////////////////////////////////////////////////////

  public void cut() {
  }

}
