/*
 * Wraps an EMF EClass for the script kernel. It finds the actions attached to that meta-object by
 * Signature, by type string and by accessibility. It lists scenarios, categories and package
 * elements, and walks sub- and super-types. Overloads taking an extra MOFAction stand beside the
 * plain Signature lookups.
 */
package scriptor.generic.kernel;

import com.mia.metamodel.MetamodelDefinition;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public interface MetaObjectFacade extends Comparable<MetaObjectFacade>
{
    /**
     * Signatures match by name and parameter count only, so actions differing only in parameter
     * types share one key.
     */
    MOFAction getAction(ManageableAction.Signature actionRef);

    MOFAction getActionNamed(ManageableAction.Signature actionRef);

    MOFAction getAction(ManageableAction.Signature actionRef, MOFAction script2Exclude);

    MOFAction getActionNamed(ManageableAction.Signature actionRef, MOFAction script2Exclude);

    Collection<MOFAction> getActions();

    Collection<MOFAction> getAllActions();

    Collection<MOFAction> getActionsOfType(String macroServiceType);

    List<MOFAction> getAllActionsOfType(String macroServiceType);

    MOFAction getAccessibleActionOfTypeNamed(String macroServiceType, ManageableAction.Signature actionRef);

    Iterator<MOFAction> getAccessibleActionsOfType(String macroServiceType);

    Collection<Scenario> getScenarios();

    Scenario getScenario(String string);

    Collection<PackageElement> getPackageElements();

    Category addCategory(String category);

    Iterator<Category> getCategories();

    Category getCategory(String string);

    EClass getMetaObject();

    String getMetaObjectQualifiedName();

    String getMetaObjectUnambiguousName();

    MetamodelDefinition getMetamodelDefinition();

    void setMetaObject(EClass metaObject);

    List<MetaObjectFacade> getSubTypes();

    List<MetaObjectFacade> getSuperTypes();

    List<MetaObjectFacade> getAllSuperTypes();

    MetamodelScriptsManager getMMScriptsManager();

    boolean isKindOf(EClass metaObject);

    boolean isProfile();

    String getJavaClassName();

    /**
     * Marked deprecated, so new callers get a compiler warning; equalsOrIsSuperTypeOf is the
     * non-deprecated check declared next to it.
     */
    @Deprecated
    boolean containsCurrentOrSuperTypeOf(MetaObjectFacade metaObjectFacade);

    boolean equalsOrIsSuperTypeOf(MetaObjectFacade metaObjectFacade);

    boolean containsPackageElement(PackageElement packageElement);
}
