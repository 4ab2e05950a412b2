/*
 * Base for built-in actions bound to one EMF structural feature. The action takes its name from
 * that feature, so the inherited signature and feature lookup in applyOn use the feature's name.
 */
package scriptor.generic.kernel.internal;

import org.eclipse.emf.ecore.EStructuralFeature;

import scriptor.generic.kernel.MetaObjectFacade;

abstract class SystemFeaturedMacro extends SystemMOFAction {
  /**
   * Must not be null, since getName() dereferences it.
   */
  private EStructuralFeature feature;

  public SystemFeaturedMacro(SystemPackage _package, SystemCategory category, MetaObjectFacade metaObject, EStructuralFeature feature) {
    super(_package, category, metaObject);
    this.feature = feature;
  }

  EStructuralFeature getFeature() {
    return feature;
  }

  public String getName() {
    return feature.getName();
  }
}
