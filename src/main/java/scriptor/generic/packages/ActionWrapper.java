/*
 * Adapts two unrelated action models to one API: a kernel MOFAction and a package-level
 * BasicAction. Callers get an instance from the overloaded getInstance factories, which pick the
 * nested subclass by the argument's static type. Each abstract accessor then casts the stored
 * object back to its model and delegates to it. Features that belong to one kind of action, such
 * as the return meta of services and the file encoding of file templates, are checked with
 * instanceof. On other kinds the getters return null or "n/a" and the setters do nothing. Only the
 * kernel-backed wrapper forwards property change listeners and checks a return meta name against
 * the metamodel.
 */
package scriptor.generic.packages;

import com.mia.resource.NoSuchMetaObjectException;

import java.beans.PropertyChangeListener;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;

/**
 * The constructor parameter types of the two nested subclasses make sure the cast in each
 * subclass's accessor matches what was stored.
 */
public abstract class ActionWrapper {

  /**
   * Set once by the constructor and never reassigned, since there is no setter, so a wrapper stays
   * bound to one action.
   */
  private Object wrappedAction;

  /**
   * Backs the wrapper with a BasicAction; reads and writes go straight to its fields, and the
   * package name is taken from its BasicPackage.
   */
  protected static class BasicActionWrapper extends ActionWrapper {

    public BasicActionWrapper(BasicAction basicAction) {
      super(basicAction);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public String getCategory() {
      return getBasicAction().getCategory();
    }

    public String getDocumentation() {
      return getBasicAction().getDocumentation();
    }

    public String getMetaObject() {
      return getBasicAction().getMetaObject();
    }

    public String getName() {
      return getBasicAction().getName();
    }
    
    public ManageableAction.Parameter[] getParameters() {
      return getBasicAction().getParameters();
    }

    public TypeKind getReturnType() {
      return getBasicAction().getReturnType();
    }
    
    public String getPackage() {
      return getBasicAction().getBasicPackage().getName();
    }

    public String getReturnMeta() {
      // Only BasicService actions carry a return meta; for any other kind the result is null
      // rather than an exception.
      if (getBasicAction() instanceof BasicService) {
        return ((BasicService) getBasicAction()).getReturnMeta();
      }
      else {
        return null;
      }
    }

    public String getSource() {
      return getBasicAction().getText();
    }

    public boolean hasPropertyNamed(String propertyName) {
      return getBasicAction().hasPropertyNamed(propertyName);
    }

    public BasicAction getBasicAction() {
      return (BasicAction) getWrappedAction();
    }

    public boolean isScript() {
      return getBasicAction() instanceof BasicScript;
    }

    public boolean isProperty() {
      return getBasicAction().isBasicProperty();
    }

    public boolean getUseSingleEvaluation() {
      return getBasicAction().getUseSingleEvaluation();
    }

    public String getTextualSignature() {
      return getBasicAction().getTextualSignature();
    }

    public void setDocumentation(String documentation) {
      getBasicAction().setDocumentation(documentation);
    }

    /**
     * The three parts are stored by separate setters on the BasicAction, and nothing checks them
     * against each other.
     */
    public void setSignature(String name, ManageableAction.Parameter[] parameters, TypeKind returnType) {
      getBasicAction().setName(name);
      getBasicAction().setParameters(parameters);
      getBasicAction().setReturnType(returnType);
    }

    /**
     * Ignored when the action is not a BasicService, matching getReturnMeta returning null for
     * those actions.
     */
    public void setReturnMeta(String returnMetaName) {
      if (getBasicAction() instanceof BasicService) {
        ((BasicService) getBasicAction()).setReturnMeta(returnMetaName);
      }
    }

    public void setSource(String source) {
      getBasicAction().setText(source);
    }

    public void setUseSingleEvaluation(boolean useSingleEvaluation) {
      getBasicAction().setUseSingleEvaluation(useSingleEvaluation);
    }

    /**
     * Returns "n/a" for anything but a file template; a file template with no stored encoding
     * reports the JVM default, e.g. with file.encoding set to UTF-8 the result is "System default
     * (UTF-8)".
     */
    public String getFileEncoding() {
      String result = "n/a";

      if (getBasicAction() instanceof BasicFileTemplate) {
        result = ((BasicFileTemplate) getBasicAction()).getFileEncoding();
        if (result == null) {
          result = new StringBuilder().append("System default (").append(System.getProperty("file.encoding")).append(")").toString();
        }
      }

      return result;
    }

    public void setFileEncoding(String fileEncoding) {
      if (getBasicAction() instanceof BasicFileTemplate) {
        ((BasicFileTemplate) getBasicAction()).setFileEncoding(fileEncoding);
      }
    }
    
  }

  /**
   * Backs the wrapper with a kernel MOFAction; category, package and meta object are turned into
   * names through the kernel objects, and listener registration is forwarded to the action.
   */
  protected static class ScriptorActionWrapper extends ActionWrapper {

    public ScriptorActionWrapper(MOFAction mofAction) {
      super(mofAction);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
      getScriptorAction().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
      getScriptorAction().removePropertyChangeListener(listener);
    }

    public String getCategory() {
      return getScriptorAction().getCategory().getName();
    }

    public String getDocumentation() {
      return getScriptorAction().getDocumentation();
    }

    public String getMetaObject() {
      // Reports the qualified meta object name, while a BasicAction built from a MOFAction stores
      // the unambiguous name, so the two wrappers can return different strings for the same
      // action.
      return getScriptorAction().getMetaObjectFacade().getMetaObjectQualifiedName();
    }

    public String getName() {
      return getScriptorAction().getName();
    }

    public ManageableAction.Parameter[] getParameters() {
      return getScriptorAction().getParameters();
    }

    public TypeKind getReturnType() {
      return getScriptorAction().getReturnType();
    }
    
    public String getPackage() {
      return getScriptorAction().getPackage().getName();
    }

    public String getReturnMeta() {
      if (getScriptorAction() instanceof MacroService) {
        return ((MacroService) getScriptorAction()).getReturnMeta().getMetaObjectQualifiedName();
      }
      else {
        return null;
      }
    }

    public String getSource() {
      return getScriptorAction().getSource();
    }

    public boolean hasPropertyNamed(String propertyName) {
      return getScriptorAction().hasPropertyNamed(propertyName);
    }

    public MOFAction getScriptorAction() {
      return (MOFAction) getWrappedAction();
    }

    /**
     * Here a script is any Template, while the basic wrapper tests for BasicScript.
     */
    public boolean isScript() {
      return getScriptorAction() instanceof Template;
    }

    public boolean isProperty() {
      return getScriptorAction().isProperty();
    }

    public boolean getUseSingleEvaluation() {
      return getScriptorAction().getUseSingleEvaluation();
    }

    public String getTextualSignature() {
      return getScriptorAction().getTextualSignature();
    }

    /**
     * Supplies the metamodel that setReturnMeta uses to resolve names into meta object facades.
     */
    protected MetamodelScriptsManager getMetaModel() {
      return getScriptorAction().getMMScriptsManager();
    }

    public void setDocumentation(String documentation) {
      getScriptorAction().setDocumentation(documentation);
    }

    /**
     * For a MacroService the name is resolved through the metamodel; a null lookup result becomes
     * a NoSuchMetaObjectException, so both ways of failing end in one IllegalArgumentException
     * with the name in its message and the original as its cause. Other action kinds ignore the
     * call.
     */
    public void setReturnMeta(String returnMetaName) {
      if (getScriptorAction() instanceof MacroService) {
        try {
          MetaObjectFacade returnMeta = getMetaModel().getMetaObjectFacade(returnMetaName);
          if (returnMeta == null) {
            throw new NoSuchMetaObjectException(returnMetaName);
          }
          ((MacroService) getScriptorAction()).setReturnMeta(returnMeta);
        }
        catch (NoSuchMetaObjectException e) {
          throw new IllegalArgumentException("Unknown return meta: " + returnMetaName, e);
        }
      }
    }

    public void setSource(String source) {
      getScriptorAction().setSource(source);
    }

    public void setUseSingleEvaluation(boolean useSingleEvaluation) {
      getScriptorAction().setUseSingleEvaluation(useSingleEvaluation);
    }

    /**
     * Passes the whole signature in one call, unlike the basic wrapper, which sets each part
     * separately.
     */
    public void setSignature(String name, ManageableAction.Parameter[] parameters, TypeKind returnType) {
      getScriptorAction().setSignature(name, parameters, returnType);
    }

    /**
     * Same fallback rules as the basic wrapper: "n/a" outside FileTemplate, and the JVM default
     * text when the stored encoding is null.
     */
    public String getFileEncoding() {
      String result = "n/a";

      if (getScriptorAction() instanceof FileTemplate) {
        result = ((FileTemplate) getScriptorAction()).getFileEncoding();
        if (result == null) {
          result = new StringBuilder().append("System default (").append(System.getProperty("file.encoding")).append(")").toString();
        }
      }

      return result;
    }

    public void setFileEncoding(String fileEncoding) {
      if (getScriptorAction() instanceof FileTemplate) {
        ((FileTemplate) getScriptorAction()).setFileEncoding(fileEncoding);
      }
    }

  }
  
  public abstract void addPropertyChangeListener(PropertyChangeListener listener);

  public abstract void removePropertyChangeListener(PropertyChangeListener listener);

  public abstract void setDocumentation(String documentation);

  public abstract void setSignature(String name, ManageableAction.Parameter[] parameters, TypeKind returnType);
  
  public abstract void setReturnMeta(String returnMetaName);
  
  public abstract void setSource(String source);

  public abstract void setUseSingleEvaluation(boolean useSingleEvaluation);
  
  public abstract void setFileEncoding(String fileEncoding);
  
  /**
   * Stores the action without checking it; the getInstance factories are what turn a null action
   * into a null wrapper.
   */
  protected ActionWrapper(Object wrappedAction) {
    this.wrappedAction = wrappedAction;
  }
  
  public abstract String getCategory();

  public abstract String getDocumentation();

  /**
   * Returns null for a null action instead of a wrapper, so callers must check the result;
   * otherwise the result is a ScriptorActionWrapper.
   */
  public static ActionWrapper getInstance(MOFAction mofAction) {
    if (mofAction == null) {
      return null;
    }
    else {
      return new ScriptorActionWrapper(mofAction);
    }
  }

  /**
   * Same contract for the package model: null in gives null out, otherwise a BasicActionWrapper.
   * The overload is chosen at compile time from the argument's declared type.
   */
  public static ActionWrapper getInstance(BasicAction basicAction) {
    if (basicAction == null) {
      return null;
    }
    else {
      return new BasicActionWrapper(basicAction);
    }
  }

  public abstract String getMetaObject();

  public abstract String getName();

  public abstract ManageableAction.Parameter[] getParameters();

  public abstract TypeKind getReturnType();
  
  public abstract String getPackage();

  public abstract String getReturnMeta();

  public abstract String getSource();

  public abstract String getTextualSignature();

  public abstract boolean getUseSingleEvaluation();

  public abstract String getFileEncoding();
  
  public Object getWrappedAction() {
    return wrappedAction;
  }

  public abstract boolean hasPropertyNamed(String propertyName);

  public abstract boolean isProperty();

  public abstract boolean isScript();

  /**
   * Delegates to the wrapped action's own text, e.g. a BasicAction gives its textual signature.
   */
  public String toString() {
    if (getWrappedAction() != null) {
      return getWrappedAction().toString();
    }
    else {
      return null;
    }
  }

}
