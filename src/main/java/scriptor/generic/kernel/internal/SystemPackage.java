/*
 * Implements the built-in "System" package of a metamodel scripts manager. It is a read-only
 * container for generated system actions: profile current services, deprecated macros and
 * deprecated services. Every editing, saving, resolving and extension query gets a fixed answer, a
 * no-op or a read-only exception. The package-private add helpers register each new action both in
 * this package's list and in its category. The list is created on first registration, so the
 * readers treat null as empty. Project-wide queries, such as all actions or the scenarios that may
 * use this package, are delegated to the owning project.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jdt.core.IJavaProject;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.PackageExtension;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.StatisticsProperties;
import scriptor.generic.kernel.Template;

class SystemPackage extends SystemClassification implements scriptor.generic.kernel.Package {
  private static final String NAME = "System";
  
  /**
   * Owning manager; the project and metamodel definition are read through it.
   */
  private MetamodelScriptsManagerImpl metaModel;
  /**
   * Stays null until the first registerAction call.
   */
  private List<MOFAction> actions;
  /**
   * Created once by the constructor and returned by getArtefact.
   */
  private final MSPackageSystem fArtifact;

  /**
   * The manager's project and metamodel definition are dereferenced here, so both must already be
   * available when the package is built.
   */
  SystemPackage (MetamodelScriptsManagerImpl metaModel) {
    this.metaModel = metaModel;
    fArtifact = GenerationFactory.eINSTANCE.createMSPackageSystem();
    fArtifact.setBundleSymbolicName(metaModel.getProject().getName());
    fArtifact.setMetamodelName(metaModel.getMetamodelDefinition().getName());
  }
  
  /**
   * Matches the save overloads, which refuse to write.
   */
  public boolean canBeSaved() {
    return false;
  }

  /**
   * Produces "The System Package contains scripts that provide access to the model."
   */
  public String getDocumentation() {
    return new StringBuilder("The ")
        .append(getName())
        .append(" ")
        .append(getKind())
        .append(" contains scripts that provide access to the model.").toString();
  }

  public boolean isDocumentable() {
    return false;
  }

  /**
   * Modification and loading flags are fixed at false, and their setters below ignore their
   * argument.
   */
  public boolean isModified() {
    return false;
  }

  public boolean isLoading() {
    return false;
  }

  public void setLoading(boolean modified) {
  }

  public void setModified(boolean modified) {
  }

  /**
   * Always LOCKED, and setLock throws, so the lock can never change.
   */
  public ProjectUnitLock getLock() {
    return ProjectUnitLock.LOCKED;
  }

  public void remove() {
    throw newReadOnlyException();
  }

  @Override
  public ResolveManager getResolveManager() {
    // A shared empty manager, because this package has nothing to resolve.
    return BasicResolveManager.EMPTY_MANAGER;
  }

  /**
   * Always fails, for example with "Package System can't be saved".
   */
  public void save(OutputStream output) throws IOException {
    throw new SecurityException(
        new StringBuilder(String.valueOf(getKind()))
          .append(" ")
          .append(getName())
          .append(" can't be saved").toString());
  }

  public void save(File file) throws IOException {
    throw new SecurityException(
        new StringBuilder(String.valueOf(getKind()))
          .append(" ")
          .append(getName())
          .append(" can't be saved").toString());
  }

  public void exportActionClasses(ZipOutputStream output) throws IOException {
  }

  public void setLock(ProjectUnitLock lock) {
    throw newReadOnlyException();
  }

  /**
   * Returns the backing list itself, not a copy. Before any registration it returns an immutable
   * empty list.
   */
  public Collection<MOFAction> getActions() {
    if (actions != null)
      return actions;
    return Collections.emptyList();
  }

  public MetamodelScriptsManager getMetamodelScriptsManager() {
    return metaModel;
  }
  
  public MetamodelDefinition getMetamodelDefinition() {
    return metaModel.getMetamodelDefinition();
  }

  public void exportStandalone(OutputStream output) throws IOException {
  }

  public int getContainedElementsCount() {
    return actions != null ? actions.size() : 0;
  }
  
  public Project getProject() {
    return getMetamodelScriptsManager().getProject();
  }

  public String getKind() {
    return "Package";
  }

  public String getKinds() {
    return "Packages";
  }

  public String getName() {
    return NAME;
  }

  public boolean isRemoved() {
    return false;
  }

  public void setDocumentation(String documentation) {
    throw newReadOnlyException();
  }

  @Override
  public ResolveException getLastError() {
    return null;
  }
  
  @Override
  public boolean hasError() {
    return false;
  }
  
	@Override
	public boolean hasWarning() {
		return false;
	}

  @Override
  public boolean isLightweightResolvable() {
    return false;
  }
  
  public boolean isResolvable() {
    return false;
  }

  /**
   * Reports success without doing any work, because the package is marked as not resolvable.
   */
  public boolean resolve() {
    return true;
  }

  @Override
  public void setResolvable(boolean isResolvable) {
  }

  /**
   * This and every other add method and checkDeclaration throw a read-only exception. Because of
   * this, copying a system macro or service into this package fails.
   */
  public Macro addMacro(IActionDeclaration declaration, String source) {
    throw newReadOnlyException();
  }

  public MacroCondition addPrecondition(IActionDeclaration declaration, String source, MOFAction willBecomeOwner) {
    throw newReadOnlyException();
  }

  public MacroPostaction addPostaction(IActionDeclaration declaration, String source) {
    throw newReadOnlyException();
  }

  public MacroPreAction addPreAction(IActionDeclaration declaration, String source) {
    throw newReadOnlyException();
  }
  
  @Override
  public MacroPostWriteAction addPostWriteAction(IActionDeclaration declaration, String source) {
    throw newReadOnlyException();
  }

  public FileTemplate addFileTemplate(IActionDeclaration declaration, String source, String filename) {
    throw newReadOnlyException();
  }

  public Template addTemplate(IActionDeclaration declaration, String source) {
    throw newReadOnlyException();
  }

  public Template addTemplate(IActionDeclaration declaration, String source, MOFAction willBecomeOwner) {
    throw newReadOnlyException();
  }

  public MacroService addService(IActionDeclaration declaration, String source, MetaObjectFacade returnMeta) {
    throw newReadOnlyException();
  }

  public void checkDeclaration(IActionDeclaration declaration) throws DuplicateNameException {
    throw newReadOnlyException();
  }

  /**
   * Wraps the profile metaobject in a current-object service, adds it to this package and then to
   * the metaobject's system category, and returns it.
   */
  MacroService addProfileService(ProfileMetaObject metaObject) {
    SystemCategory category = metaObject.getSystemCategory();
    SystemCurrentService service = new SystemCurrentService(this, category, metaObject);
    registerAction(service);
    category.registerAction(service);
    return service;
  }

  /**
   * Drops only the metaobject's system actions from this package and then marks its category as
   * removed. Non-system actions of the metaobject are left alone.
   */
  void removeProfileService(ProfileMetaObject metaObject) {
    for (MOFAction action : metaObject.getActions())
      if (action.isSystem())
        actions.remove(action);
    metaObject.getSystemCategory().removed();
  }

  void addDeprecatedMacro(SystemCategory category, String name, String source, String documentation) {
    SystemDeprecatedMacro macro = new SystemDeprecatedMacro(this, category, name, source, documentation);
    registerAction(macro);
    category.registerAction(macro);
  }

  void addDeprecatedService(SystemCategory category, String name, String source, String documentation,
      MetaObjectFacade returnMeta) {
    SystemDeprecatedService service = new SystemDeprecatedService(this, category, name, source, documentation,
        returnMeta);
    registerAction(service);
    category.registerAction(service);
  }

  /**
   * Creates the list on first use. There is no duplicate check, so registering the same action
   * twice lists it twice.
   */
  void registerAction(SystemMOFAction action) {
    if (actions == null)
      actions = new ArrayList<MOFAction>();
    actions.add(action);
  }

  public String getDefaultFilename() {
  	return "System";
  }

  public String getDefaultFilenameExtension() {
  	return "";
  }

  public File getBackUpFile() {
  	return null;
  }

	/**
	 * These return everything in the owning project, not just this package's contents.
	 */
	public Collection<MOFAction> getAllActionsInContainer() {
		return getProject().getActions();
  }
	
  public Collection<PackageElement> getAllPackageElementsInContainer() {
    return getProject().getPackageElements();
  }

  /**
   * Actions anywhere in the project whose signature matches the given one.
   */
  public Collection getSynonymObjects(ManageableAction.Signature signature) {
  	return getProject().getActions(signature);
  }
  
  public File export(File directory) throws IOException {
    return null;
  }

  public PackageExtension getExtension() {
    return null;
  }
  
  public void setExtension(PackageExtension subPackage) {
  }

  public boolean isExtensionOf(scriptor.generic.kernel.Package _package) {
    return false;
  }

  public boolean isExtended() {
    return false;
  }

  public List<scriptor.generic.kernel.Package> getExtendedPackages() {
    return Collections.emptyList();
  }

  public List<scriptor.generic.kernel.Package> getPackageExtensions() {
    return Collections.emptyList();
  }

  /**
   * The hierarchy holds only this package, since it neither extends nor is extended.
   */
  public List<scriptor.generic.kernel.Package> getPackageHierarchy() {
    return Collections.singletonList((scriptor.generic.kernel.Package) this);
  }

  public int getTotalNumberOfLines() {
    return 0;
  }

  /**
   * A new empty list on each call, because nothing here is ever modified.
   */
  public List<MOFAction> getModifiedActions() {
    return new ArrayList<MOFAction>();
  }
  
  public StatisticsProperties getPackageProperties(){
    // Built from the registered actions and from an always-empty scenario list.
    return new StatisticsPropertiesImpl(getActions(), getScenarios());
  }

  /**
   * Unlike the three-argument overload, this one returns null instead of throwing.
   */
  public FileTemplate addFileTemplate(
      IActionDeclaration declaration, String source) {
    return null;
  }

  /**
   * Both addScenario overloads return null and store nothing.
   */
  public Scenario addScenario(
      String name, Category category, VisibilityKind visibility) {
    return null;
  }

  public Scenario addScenario(Scenario scenario) {
    return null;
  }

  public List<Scenario> getScenarios() {
    return Collections.emptyList();
  }

  public Collection<PackageElement> getPackageElements() {
    // A fresh copy, so callers can change it without touching the package's action list.
    Collection<PackageElement> packageElements = new ArrayList<PackageElement>();
    packageElements.addAll(getActions());
    return packageElements;
  }

  public List<FileTemplate> getFileTemplates() {
    return Collections.emptyList();
  }

  public void checkScenarioDeclaration(MetaObjectFacade metaobject, String text) {
    
  }
  public List<GenerationStep> getGenerationSteps() {
    return Collections.emptyList();
  }
  public List<Scenario> getScenarios(String name) {
    return Collections.emptyList();
  }
  public Scenario getScenario(String name, MetaObjectFacade meta) {
    return null;
  }
  public int countPublicGenerationSteps(MetaObjectFacade meta) {
    return 0;
  }

  @Override
  public IContainer getActionContainer() {
    return null;
  }
  
  @Override
  public void setActionContainer(IContainer project) {
  }
  
  @Override
  public MSPackageSystem getArtefact() {
    return fArtifact;
  }
  
  /**
   * Unlike the stream and File overloads, saving to a workspace file silently does nothing.
   */
  @Override
  public void save(IFile file) throws IOException {
  }
  
  @Override
  public IJavaProject getJavaProject() {
  	return null;
  }
  
  @Override
  public long getLastLoadedTimestamp() {
  	return 0;
  }
  
  
  @Override
  public String getJavaName() {
    return null;
  }

  /**
   * Every matching signature is treated as accessible.
   */
  public boolean canAccessOneActionMatching(ManageableAction.Signature signature) {
  	return true;
  }
  
  @Override
  public List<Scenario> getPotentialUsageInScenarios() {
    // UniqueEList drops scenarios that are added more than once.
    List<Scenario> usages = new UniqueEList<Scenario>();
    Project currentProject = getProject();
    // With no owning project, the result is an empty unmodifiable list.
    if (currentProject!=null) {
      usages.addAll(currentProject.getScenarios());
      for (Project project : getProject().getManager().getProjects()) {
        // The owning project is skipped by identity because its scenarios were already added
        // above.
        if (currentProject==project) continue;
        List<String> potentialUsers = PluginUtils.getWorkspaceRequired(project.getBundleSymbolicName(), null);
        // Another project's scenarios are included only when that project's required-bundle list,
        // from PluginUtils.getWorkspaceRequired, contains this project's bundle symbolic name.
        if (potentialUsers.contains(currentProject.getBundleSymbolicName())) {
          usages.addAll(project.getScenarios());
        }
      }
    }
    return Collections.unmodifiableList(usages);
  }

}
