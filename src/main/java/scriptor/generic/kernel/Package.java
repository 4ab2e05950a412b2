/*
 * Describes a package of script elements that is also a project unit. It holds a lock and a
 * loading flag, checks declarations for duplicates, and builds templates, file templates, macros,
 * services and macro properties from an action declaration and body text. Packages can extend
 * other packages, and getPackageHierarchy, getExtendedPackages and getPackageExtensions expose
 * that chain. Scenarios and generation steps are kept per package, beside the Eclipse container
 * and Java project where actions live.
 */
package scriptor.generic.kernel;

import com.mia.common.Resolvable;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jdt.core.IJavaProject;

import scriptor.generic.common.Documentable;
import scriptor.generic.common.VisibilityKind;

public interface Package extends Classification, Documentable, Resolvable, ProjectUnit
{
    String KIND = "Package";
    String KINDS = "Packages";
    /**
     * Default file extension for package units, "pkg".
     */
    String DEFAULT_FILENAME_EXTENSION = "pkg";

    public MSPackage getArtefact();

    boolean isSystem();

    boolean isLoading();

    void setLoading(boolean b);

    ProjectUnitLock getLock();

    public void setLock(ProjectUnitLock aLock);

    /**
     * Reports a conflict by throwing the checked DuplicateNameException.
     */
    void checkDeclaration(IActionDeclaration actionDeclaration) throws DuplicateNameException;

    Template addTemplate(IActionDeclaration actionDeclaration, String aBody);

    /**
     * The aManager overloads take a MOFAction for templates and preconditions but a String for
     * file templates.
     */
    Template addTemplate(IActionDeclaration actionDeclaration, String aBody, MOFAction aManager);

    FileTemplate addFileTemplate(IActionDeclaration actionDeclaration, String aBody, String aManager);

    FileTemplate addFileTemplate(IActionDeclaration actionDeclaration, String aBody);

    Macro addMacro(IActionDeclaration actionDeclaration, String aBody);

    MacroService addService(IActionDeclaration actionDeclaration, String aBody,
            MetaObjectFacade aReturnMeta);

    MacroCondition addPrecondition(IActionDeclaration actionDeclaration, String aBody,
            MOFAction aManager);

    MacroPreAction addPreAction(IActionDeclaration actionDeclaration, String aBody);

    MacroPostaction addPostaction(IActionDeclaration actionDeclaration, String aBody);

    MacroPostWriteAction addPostWriteAction(IActionDeclaration actionDeclaration, String aBody);

    Collection<MOFAction> getAllActionsInContainer();

    Collection<PackageElement> getAllPackageElementsInContainer();

    /**
     * Keyed by Signature, so every action with the same name and parameter count falls under one
     * key.
     */
    Collection<MOFAction> getSynonymObjects(ManageableAction.Signature actionRef);

    boolean isExtended();

    PackageExtension getExtension();

    void setExtension(PackageExtension pkg);

    boolean isExtensionOf(Package extension);

    List<Package> getPackageHierarchy();

    List<Package> getExtendedPackages();

    List<Package> getPackageExtensions();

    StatisticsProperties getPackageProperties();

    List<MOFAction> getModifiedActions();

    Scenario addScenario(String string, Category category, VisibilityKind visibilityKind);

    Scenario addScenario(Scenario scenario);

    List<GenerationStep> getGenerationSteps();

    List<Scenario> getScenarios();

    List<Scenario> getScenarios(String stepName);

    Scenario getScenario(String stepName, MetaObjectFacade mo);

    List<FileTemplate> getFileTemplates();

    void checkScenarioDeclaration(MetaObjectFacade returnTypeUEf, String declarationArg);

    int countPublicGenerationSteps(MetaObjectFacade metaObjectFacade);

    IContainer getActionContainer();

    void setActionContainer(IContainer actionContainer);

    IJavaProject getJavaProject();

    boolean canAccessOneActionMatching(ManageableAction.Signature actionRef);

    String getJavaName();

    List<Scenario> getPotentialUsageInScenarios();
}
