/*
 * Implements the built-in, read-only category named "default", whose action and scenario lookups
 * all go to the meta-object facade it was built with; it keeps no action list of its own.
 * Attaching, renaming and removing actions register and unregister them under signatures through
 * that facade. removed() detaches every action, notifies the facade and drops the facade
 * reference. After that, isRemoved() is true and every facade-backed method would hit a null
 * reference, so none of them may be called.
 */
package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

/**
 * Built-in category implementation.
 */
class SystemCategory extends SystemClassification implements Category, CategoryInternal {
  static final String NAME = "default";

  private MetaObjectFacadeImpl metaObject;

  SystemCategory(MetaObjectFacadeImpl metaObject) {
    this.metaObject = metaObject;
  }

  /**
   * getActions() reads through metaObject, so the actions are cleared first, then the facade is
   * told, and only then is the field nulled.
   */
  void removed() {
    for (Iterator i = getActions().iterator(); i.hasNext();) {
      ((SystemMOFAction) i.next()).removed();
    }
    metaObject.removed(this);
    metaObject = null;
  }

  // From Category

  public MetaObjectFacade getMetaObject() {
    return metaObject;
  }

  private void registerAction(ManageableAction.Signature signature, MOFAction action) {
    metaObject.registerAction(signature, action);
  }

  void registerAction(MOFAction action) {
    metaObject.registerAction(action.getSignature(), action);
  }

  public void unregisterAction(ManageableAction.Signature signature, MOFAction action) {
    metaObject.unregisterAction(signature, action);
  }

  public void attachAction(MOFAction action) {
    // The lookup is scoped to this category. An existing action that equals the incoming one makes
    // the call a no-op.
    MOFAction possibleAction = getAction(action.getSignature());
    if (possibleAction != null) {
      if (action.equals(possibleAction))
        return;
      // A different action under the same signature, e.g. ("foo", 0), is rejected only when both
      // belong to the same meta-object facade. Otherwise attaching goes ahead.
      if (possibleAction.getMetaObjectFacade().equals(action.getMetaObjectFacade())) {
        throw new IllegalArgumentException(
          "An action " + action + " is already attached to " + getName() + " for MetaObject " +
          action.getMetaObjectFacade().getMetaObjectQualifiedName());
      }
    }
    attachActionBody(action);
  }

  private void attachActionBody(MOFAction action) {
    // An action still held by another category is unregistered there and its calls are re-resolved
    // before it moves. That category must implement CategoryInternal and the action must be an
    // AbstractMOFAction, or the casts fail.
    if (action.getCategory() != null) {
      ((CategoryInternal) action.getCategory()).unregisterAction(action.getSignature(), action);
      ((AbstractMOFAction) action).basicSetCategory(null);
      action.resolveCallsOnChange();
    }

    registerAction(action.getSignature(), action);
    ((AbstractMOFAction) action).basicSetCategory(this);
    action.actionUpdated();
  }

  public void actionRemoved(MOFAction action) {
    unregisterAction(action.getSignature(), action);
  }

  public void actionRenamed(MOFAction action, ManageableAction.Signature oldSignature, ManageableAction.Signature newSignature) {
    // Unregistering under the old signature first means the action is never held under both keys
    // at once.
    unregisterAction(oldSignature, action);
    registerAction(newSignature, action);
  }

  public MOFAction getAction(ManageableAction.Signature signature) {
    return metaObject.getAction(this, signature);
  }

  public Collection<MOFAction> getActions() {
    return metaObject.getActions(this);
  }

  // From PackageElement

  public void remove() {
    throw newReadOnlyException();
  }

  public boolean isRemoved() {
    return metaObject == null;
  }

  public String getKind() {
    return "Category";
  }

  public String getKinds() {
    return "Categories";
  }

  public String getName() {
    return NAME;
  }

  public String getQualifiedName() {
    return NAME;
  }

  // From Category

  public Collection<Scenario> getScenarios() {
    return metaObject.getScenarios(this);
  }

  public Collection<PackageElement> getPackageElements() {
    // Builds a new list on each call, with scenarios ahead of actions.
    List<PackageElement> packageElements = new ArrayList<PackageElement>();
    packageElements.addAll(getScenarios());
    packageElements.addAll(getActions());
    return packageElements;
  }

  public Collection<PackageElement> getPackageElements(final List<scriptor.generic.kernel.Package> packages) {
    List<PackageElement> filtered = new ArrayList<PackageElement>();
    // Keeps only elements whose package is in the given list, compared with contains(). An empty
    // list gives an empty result.
    for (PackageElement pke: getPackageElements())
      if (packages.contains(pke.getPackage()))
        filtered.add(pke);
    return filtered;
  }
}
