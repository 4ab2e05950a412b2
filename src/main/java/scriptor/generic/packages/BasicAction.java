/*
 * Models a package action (macro, service, script or template) as plain fields, copied from a
 * kernel MOFAction or set directly. For comparison its identity is an ExtendedSignature, built on
 * demand from kind, name and parameter count. An action can own named property actions, kept in a
 * lazily created map, and each property points back through its owner. remove() undoes that link
 * as well as the action's package membership. Subclasses replace the static kind() and getKind()
 * to change identity and labels.
 */
package scriptor.generic.packages;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.template.TemplateCompilationInfo;

public class BasicAction implements BasicPackageElement, BasicPropertyAware, Comparable, TemplateCompilationInfo {

  /**
   * Static so kinds can be compared without an instance, as getRealKind does; each subclass hides
   * it with its own kind().
   */
  public static String kind() {
    return "Action";
  }

  public String getKind() {
    return BasicAction.kind();
  }

  /**
   * A scriptor.generic.kernel.ManageableAction.Signature that also carries
   * the action kind, with the redefinition of: hashCode(), equals(),
   * compareTo(), matches()
   */
  public static class ExtendedSignature extends ManageableAction.Signature
  {

    /**
     * The name-only and collection constructors are private and leave kind null; only the public
     * three-argument constructor sets a kind.
     */
    private ExtendedSignature(String name) {
      this(name, 0);
    }

    private ExtendedSignature(String name, Collection parameters) {
      this(name, parameters.size());
    }

    private ExtendedSignature(String name, int parametersCount) {
      super(name, parametersCount);
    }
    
    private String kind;

    public ExtendedSignature(String kind, String name, int parametersCount) {
      this(name, parametersCount);

      this.kind = kind;
    }

    public boolean equals(Object o) {
      if (o instanceof ExtendedSignature) {
        // Equal when name, parameter count and kind are all equal.
        ExtendedSignature other = (ExtendedSignature) o;
        if (Objects.equals(getName(), other.getName()) && getParametersCount() == other.getParametersCount()
            && Objects.equals(getKind(), other.getKind())) {
          return true;
        }
      }
      return false;
    }

    public String getKind() {
      return kind;
    }
  
    /**
     * Hashes the concatenation of name, count and kind, e.g. "run", 2 and "Macro" give
     * "run2Macro", so equal signatures always hash alike.
     */
    public int hashCode() {
      return ((new StringBuilder()).append(getName()).append(getParametersCount()).append(getKind())).toString().hashCode();
    }

    /**
     * Checks only the name and the parameter count against the action and ignores kind, so
     * signatures of different kinds can match the same action.
     */
    public boolean matches(ManageableAction action)
    {
      if ((getName().equals(action.getName())) && (getParametersCount() == action.getParameters().length)) {
        return true;
      }
      return false;
    }

    public String toString()
    {
      return (new StringBuilder()).append(getKind()).append(" ").append(getName()).append(" with ").append(getParametersCount()).append(" parameter(s)").toString();
    }
      
    /**
     * Within one kind, orders by name ignoring case, and by parameter count when the names are
     * exactly equal; e.g. "alpha" with 3 parameters sorts before "Beta" with 1.
     */
    public int compareTo(Object o) {
      if (o instanceof ExtendedSignature) {
        ExtendedSignature other = (ExtendedSignature) o;
        if (getKind().equals(other.getKind())) {
          if (getName().equals(other.getName())) {
            return new Integer(getParametersCount()).compareTo(new Integer(other.getParametersCount()));
          }
          else {
            return getName().compareToIgnoreCase(other.getName());
          }
        }
        else {
          return 0;
        }
      }
      else {
        return 0;
      }
    }
      
  }

  private String name;
  private String metaObject;
  private String category;
  private ManageableAction.Parameter[] parameters;
  private TypeKind returnType;
  /**
   * Starts empty, so getText returns a non-null value until a null is passed to setText.
   */
  private String text             = "";
  private String documentation;
  private boolean useSingleEvaluation;
  private boolean isInConflict;
  private BasicPackage basicPackage;
  /**
   * Non-null only while this action is registered as a property of another action; isBasicProperty
   * is decided by it.
   */
  private BasicAction owner;
  /**
   * Created lazily by getBasicPropertiesMap; keys are property names and values are the property
   * actions.
   */
  private Map basicProperties;

  /**
   * Copies the kernel action field by field; the name is set before the meta object so that
   * setMetaObject's error message can name the action.
   */
  public BasicAction(MOFAction mofAction) {
    setName(mofAction.getName());
    setParameters(mofAction.getParameters());
    setReturnType(mofAction.getReturnType());
    setMetaObject(mofAction.getMetaObjectFacade().getMetaObjectUnambiguousName());
    setCategory(mofAction.getCategory().getName());
    setText(mofAction.getSource());
    setDocumentation(mofAction.getDocumentation());
    setUseSingleEvaluation(mofAction.getUseSingleEvaluation());
  }

  /**
   * Parameters are left null here, and getParameters turns that into an empty array.
   */
  public BasicAction(String aName, TypeKind returnType, String aMetaObject, String aCategory, String aText) {
    setName(aName);
    setReturnType(returnType);
    setMetaObject(aMetaObject);
    setCategory(aCategory);
    setText(aText);
  }

  public BasicFileTemplate becomeBasicFileTemplate() {
    return null;
  }

  /**
   * Iterates a snapshot list of names because basicPropertyRemove deletes from the map; iterating
   * the map's key set directly would fail with a concurrent modification.
   */
  public void basicPropertiesRemove() {
    Iterator i = getBasicProperties().iterator();
    while (i.hasNext()) {
      basicPropertyRemove(i.next().toString());
    }
  }

  /**
   * Unknown names are ignored; a property that is found is dropped from the map and its owner
   * cleared, so it stops reporting itself as a property.
   */
  public void basicPropertyRemove(String aBasicPropertyName) {
    BasicAction property = getBasicProperty(aBasicPropertyName);
    if (property != null) {
      getBasicPropertiesMap().remove(aBasicPropertyName);
      property.setOwner(null);
    }
  }

  public int compareTo(Object o) {
    if (o instanceof BasicAction) {
      return getExtendedSignature().compareTo(((BasicAction) o).getExtendedSignature());
    }
    else {
      return 0;
    }
  }

  public BasicPackage getBasicPackage() {
    return basicPackage;
  }

  /**
   * Returns a new Vector holding a copy of the keys, so changing the list does not touch the map.
   */
  public List /* String(BasicPropertyName) */ getBasicProperties() {
    return new Vector(getBasicPropertiesMap().keySet());
  }

  public Map /* (String)BasicPropertyName -> BasicAction */ getBasicPropertiesMap() {
    if (basicProperties == null) {
      basicProperties = new HashMap(0);
    }
    return basicProperties;
  }

  public BasicAction getBasicProperty(String basicPropertyName) {
    return (BasicAction) getBasicPropertiesMap().get(basicPropertyName);
  }

  public String getCategory() {
    return category;
  }

  /**
   * A null documentation is reported as an empty string.
   */
  public String getDocumentation() {
    if (documentation != null) {
      return (documentation);
    }
    else {
      return ("");
    }
  }

  public String getMetaObject() {
    return (metaObject);
  }

  public String getName() {
    return name;
  }

  /**
   * Replaces a null array with an empty one on first call, so callers and the length-based
   * signatures never see null.
   */
  public ManageableAction.Parameter[] getParameters() {
    if (parameters == null) {
      parameters = new ManageableAction.Parameter[0];
    }
    return parameters;
  }

  public boolean hasParameters() {
    if (getParameters().length > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  public TypeKind getReturnType() {
    return returnType;
  }

  public BasicAction getOwner() {
    return owner;
  }

  /**
   * Built fresh on each call from the current fields; a signature taken earlier keeps the old name
   * and count.
   */
  public ExtendedSignature getExtendedSignature() {
    return new ExtendedSignature(getKind(), getName(), getParameters().length);
  }

  public ManageableAction.Signature getSignature() {
    return new ManageableAction.Signature(getName(), getParameters().length);
  }

  public String getText() {
    return text;
  }

  public boolean getUseSingleEvaluation() {
    return useSingleEvaluation;
  }

  public boolean hasPropertyNamed(String basicPropertyName) {
    return getBasicPropertiesMap().containsKey(basicPropertyName);
  }

  public boolean isBasicProperty() {
    if (getOwner() != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isInConflict() {
    return isInConflict;
  }

  /**
   * A property asks its owner to drop the entry keyed by the property name derived from its own
   * action name; any other action instead releases all its own properties. In both cases the
   * package link is cleared before the package is told to remove this action.
   */
  public void remove() {
    if (isBasicProperty()) {
      getOwner().basicPropertyRemove(MOFActionUtils.getPropertyName(getName()));
    }
    else {
      this.basicPropertiesRemove();
    }
    BasicPackage owner = getBasicPackage();
    if (owner != null) {
      this.setBasicPackage(null);
      owner.basicActionsRemove(this);
    }
  }

  public void setBasicPackage(BasicPackage aBasicPackage) {
    if (basicPackage != aBasicPackage) {
      basicPackage = aBasicPackage;
    }
  }

  /**
   * Nothing happens when the same action is already stored under the name; otherwise the previous
   * property loses its owner before the new one is stored and gets this action as owner.
   */
  public void setBasicProperty(String aName, BasicAction aBasicAction) {
    if (getBasicProperty(aName) != aBasicAction) {
      this.basicPropertyRemove(aName);
      this.getBasicPropertiesMap().put(aName, aBasicAction);
      aBasicAction.setOwner(this);
    }
  }

  public void setCategory(String aValue) {
    this.category = aValue;
  }

  public void setDocumentation(String aValue) {
    this.documentation = aValue;
  }

  public void setInConflict(boolean aBoolean) {
    this.isInConflict = aBoolean;
  }

  /**
   * Rejects null or empty values; the message includes the action name when one is set, e.g. "The
   * action run has no metaobject".
   */
  public void setMetaObject(String aValue) {
    if ((aValue == null || aValue.length() == 0)) {
      String name = (getName() != null ? " " + getName() : "");
      throw new IllegalArgumentException("The action" + name + " has no metaobject");
    }
    metaObject = aValue;
  }

  public void setName(String aValue) {
    this.name = aValue;
  }

  public void setParameters(ManageableAction.Parameter[] aValue) {
    this.parameters = aValue;
  }

  public void setReturnType(TypeKind aValue) {
    this.returnType = aValue;
  }

  public void setOwner(BasicAction aBasicAction) {
    if (owner != aBasicAction) {
      owner = aBasicAction;
    }
  }

  public void setText(String aValue) {
    this.text = aValue;
  }

  public void setUseSingleEvaluation(boolean aValue) {
    this.useSingleEvaluation = aValue;
  }

  /**
   * Lists only parameter types, and a property drops the owner prefix; e.g. "run" with parameters
   * of types String and int gives "run(String, int)", and there are no parentheses when there are
   * no parameters.
   */
  public String getTextualShortSignature() {
    StringBuffer signature = new StringBuffer();
    String name = getName();

    if (isBasicProperty()) {
      name = MOFActionUtils.getPropertyName(name);
    }

    signature.append(name);
    if (this.hasParameters()) {
      signature.append("(");
      for (int i = 0; i < getParameters().length; i++) {
        signature.append(getParameters()[i].getType());
        if (i != getParameters().length - 1) {
          signature.append(", ");
        }
      }
      signature.append(")");
    }
    return signature.toString();
  }

  /**
   * Each entry is type, space and name, and a property is prefixed with its owner's name and a
   * dot, e.g. "Person.age" or "run(String s, int n)".
   */
  public String getTextualSignature() {
    StringBuffer signature = new StringBuffer();
    String name = getName();

    if (isBasicProperty()) {
      name = getOwner().getName() + "." + MOFActionUtils.getPropertyName(name);
    }

    signature.append(name);
    if (this.hasParameters()) {
      signature.append("(");
      for (int i = 0; i < getParameters().length; i++) {
        signature.append(getParameters()[i].getType() + " ");
        signature.append(getParameters()[i].getName());
        if (i != getParameters().length - 1) {
          signature.append(", ");
        }
      }
      signature.append(")");
    }
    return signature.toString();
  }

  public String toString() {
    return getTextualSignature();
  }

  /**
   * Maps the kind to a display label by comparing it with each subclass's static kind(); kinds not
   * listed, including the base "Action", give null.
   */
  public String getRealKind() {
    String kind = null;

    if (BasicMacro.kind().equals(getKind())) {
      kind = "Macro";
    }
    else {
      if (BasicFileTemplate.kind().equals(getKind())) {
        kind = "File Template";
      }
      else {
        if (BasicScript.kind().equals(getKind())) {
          kind = "Text Template";
        }
        else {
          if (BasicService.kind().equals(getKind())) {
            kind = "Service";
          }
        }
      }
    }
    return kind;
  }

  public String getPropertyActionName(String aBasicPropertyName) {
    return getBasicProperty(aBasicPropertyName).getName();
  }

  /**
   * Reads the field directly, so an action whose parameters were never set answers false without
   * creating an empty array; a null name also gives false.
   */
  public boolean hasParameterNamed(String aParameterName) {
    boolean result = false;
    if (this.parameters != null && aParameterName != null) {
      ManageableAction.Parameter[] arr = this.parameters;
      for (ManageableAction.Parameter param : arr) {
        if (aParameterName.equals(param.getName())) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

}
