/*
 * Defines the contract for a script action bound to a meta-object facade. It combines management,
 * documentation, resolution, tracing, ordering, package membership and call-target roles in one
 * type. Its methods fall into groups over the action's shared state: signature and parameters,
 * source text and compilation status, named sub-actions held as properties, override and
 * inheritance links to other actions, the call graph, and execution through applyOn against an EMF
 * object with a generation manager. Copy, move and mutate produce or relocate actions across
 * packages, categories and types.
 */
package scriptor.generic.kernel;

import com.mia.common.Resolvable;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompileException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.Documentable;
import scriptor.generic.common.Traceable;
import scriptor.generic.generation.GenerationManager;

public interface MOFAction extends ManageableAction, Documentable, Resolvable, Traceable, Comparable<Object>, PackageElement, CalledElement
{
    /**
     * Singular and plural display labels; Macro and MacroService declare their own KIND and KINDS,
     * which hide these when accessed through those types.
     */
    String KIND = "Script";
    String KINDS = "Scripts";
    /**
     * Eclipse resource property key qualified by this interface's class name, with the local name
     * "Package".
     */
    QualifiedName PROPERTY_PACKAGE = new QualifiedName(MOFAction.class.getName(), "Package");
    int WARNING = 17;
    int VALID = 49;

    MetamodelScriptsManager getMMScriptsManager();

    MetaObjectFacade getMetaObjectFacade();

    boolean isDependentOn(MetaObjectFacade metaObjectArg);

    ActionManager getManager();

    Package getPackage();

    Category getCategory();

    void categoryRenamed();

    String type();

    ManageableAction.Parameter[] getParameters();

    boolean hasParameters();

    TypeKind getReturnType();

    /**
     * The returned Signature equals any other with the same name and parameter count, whatever its
     * target or delegated flag.
     */
    ManageableAction.Signature getSignature();

    void setSignature(String nameArg, ManageableAction.Parameter[] parametersArg,
            TypeKind returnTypeArg);

    Action getCode();

    IActionDeclaration getDeclaration();

    String getTextualShortSignatureWithInternalMarker();

    String getTextualShortSignature();

    String getTextualSignature();

    void setSource(String source);

    String getSource();

    boolean isSystem();

    PackageElement getOwner();

    boolean isProperty();

    boolean hasProperties();

    boolean hasPropertyNamed(String propertyName);

    Collection<String> getPropertyNames();

    /**
     * Sub-actions are stored under plain property names; MOFActionUtils joins an owner name and a
     * property name with "$" and splits them back.
     */
    MOFAction getProperty(String propertyName);

    void removeProperty(String propertyName);

    void setProperty(String propertyName, MOFAction action);

    boolean canUseSingleEvaluation();

    boolean getUseSingleEvaluation();

    void setUseSingleEvaluation(boolean value);

    Object applyOn(EObject target, Collection parameters, GenerationManager generationManager);

    int getStatus();

    boolean canBeExecuted();

    boolean canBeResolved();

    void compile() throws CompileException;

    void actionUpdated();

    void resolveCallsOnChange();

    Collection getCallReferences();

    Collection<MOFAction> getCalls();

    int[] whereInSourceIs(String token);

    int[] whereInSourceIs(String textToFind, boolean wholeWord, boolean matchCase);

    Collection<MOFAction> getPotentialCalledActionsAt(int callEnd);

    /**
     * Returns MOFAction, narrowing the PackageElement.copy return type by covariant override.
     */
    MOFAction copy(Package pkg, Category category, String name);

    void move(Package pkg, Category category);

    MOFAction getOverriddenAction();

    void setOverriddenAction(MOFAction overriddenAction);

    boolean isOverriding();

    MOFAction getOverridingAction();

    void setOverridingAction(MOFAction overridingAction);

    boolean isOverridden();

    boolean hasActionOnSuperType();

    boolean hasActionOnSubType();

    boolean hasActionOnSubType(
            List<MetaObjectFacade> subTypesList, Set<MetaObjectFacade> allreadyAddedMetas);

    boolean isRedefinedBy(PackageElement packagElement);

    List<MOFAction> getNearestInheritedActions();

    List<MOFAction> getNearestRedefinedActions();

    int getNumberOfLines();

    int getDepth();

    /**
     * Declared to throw CompileException, so callers must handle that failure even when only
     * asking for the file.
     */
    IFile getSourceFile(boolean createIfInexistent) throws CompileException;

    MOFAction mutate(String newMOFActionType);

    void setModifiedText(String modifiedText);

    String getModifiedText();

    void setOwner(Scenario scenario);

    void checkJavaCompilationErrors();

    void parseAndCheckInvocations();

    void checkCallsOnChange();

    void unsetLastErrorBeforeElementRemoval();
}
