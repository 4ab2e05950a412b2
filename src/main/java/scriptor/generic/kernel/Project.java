/*
 * Declares the contract of a generation project: it belongs to a ProjectManager, exposes its
 * bundle and metamodel, holds units such as packages and profiles, and offers lookups for
 * scenarios, file templates, actions and meta objects. Units can be added, read from streams,
 * reloaded from generation artefacts or removed. A separate group of methods records and reads an
 * extended EClass for each EObject, so profile extensions can be looked up per model object.
 */
package scriptor.generic.kernel;

import com.mia.common.Resolvable;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.kernel.compiler.CompileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.internal.BasicProfilesManager;
import scriptor.generic.packages.PackageReadResult;
import scriptor.generic.packages.TypeException;

public interface Project extends Resolvable {

   /**
    * Singular and plural labels for this kind of element; Scenario and ScenarioCall declare
    * constants with the same names.
    */
   public static final String KIND = "Project";

   public static final String KINDS = "Projects";

   public ProjectManager getManager();

   public String getBundleSymbolicName();

   public String getBundleLocation();

   public MetamodelDefinition getMetamodelDefinition();

   public MetamodelScriptsManager getMMScriptsContainer();

   public List<MetaObjectFacade> getAllMetaObjects();

   public List<MetaObjectFacade> getStandardMetaObjects();

   public String getName();

   public void setName(String name);

   public void rename(String newName);

   public Package addPackage(String unitName);

   public Package addPackageExtension(String unitName, Package extendedPackage);

   public Profile addProfile(Profile profile);

   /**
    * Both stream loaders can fail with I/O, type or compile exceptions, which callers must handle;
    * a package read returns a PackageReadResult, while a profile read takes the profile's name and
    * returns the Profile itself.
    */
   public PackageReadResult loadPackage(InputStream in) throws IOException, TypeException, CompileException;

   public Profile loadProfile(InputStream in, String name) throws IOException, TypeException, CompileException;

   public Iterator<ProjectUnit> getProjectUnits();

   public Iterator<Package> getPackages();

   /**
    * The flag decides whether system packages are listed; unlike getPackages, getOrderedPackages
    * and getRootPackages, this returns a List rather than an Iterator.
    */
   public List<Package> getListPackages(boolean includeSystem);

   public Iterator<Package> getOrderedPackages();

   public Iterator<Package> getRootPackages();

   public Package getPackage(String pkgName);

   public Package getPackage(MSPackage src);

   /**
    * Overloads that take a ProjectLoadingHandler let the caller receive loading notifications;
    * ProjectLoadingHandler.NULL_HANDLER can be passed when no feedback is wanted.
    */
   public Package getPackage(MSPackage src, ProjectLoadingHandler handler);

   public List<Scenario> getScenarios();

   public Scenario getScenario(String scenarioName);

   public List<Scenario> getScenarios(String scenarioName);

   /**
    * Lookup by scenario name alone returns one Scenario or a List; adding a category name narrows
    * the match to that category.
    */
   public Scenario getScenario(String scenarioName, String categoryName);

   public List<Scenario> getScenarios(VisibilityKind visibility);

   public List<FileTemplate> getFileTemplates();

   public Profile getProfile(String name);
   public Profile getProfile(MSProfile src);
   public Profile getProfile(MSProfile src, ProjectLoadingHandler handler);

   public ProjectUnit getUnit(MSGenerationArtefact generationArtefact);
   public ProjectUnit getUnit(MSGenerationArtefact generationArtefact, ProjectLoadingHandler handler);

   public Iterator<Profile> getProfiles();

   public boolean hasProfile();

   public BasicProfilesManager getBasicProfilesManager();

   public void removeUnit(ProjectUnit unit);

   public Collection<MOFAction> getActions();

   public Collection<MOFAction> getActions(ManageableAction.Signature signature);

   public Collection<MOFAction> getActions(String name);

   public Collection<PackageElement> getPackageElements();

   public Collection<PackageElement> getNotSystemPackageElements();

   public boolean containsPackageElement(PackageElement packageElement);

   /**
    * Reloading takes an IProgressMonitor to report progress and may fail with IOException.
    */
   public void reloadArtefact(MSGenerationArtefact generationArtefact, IProgressMonitor monitor) throws IOException;

   public StatisticsProperties getProjectProperties();

   public void preBuildProfile(MSProfile generationArtefact) throws IOException;

   public EClass getProfileEClass(EObject eObject);

   /**
    * Declared as a pair, so code that registers an extended EClass for an EObject can also
    * unregister it; getExtendedEClass reads the registered value back.
    */
   public void setExtendedEClassForEObject(EObject eObject, EClass extendedEClass);
   public void removeExtendedEClassForEObject(EObject eObject);

   public EClass getExtendedEClass(EObject eObject);

   /**
    * An unknown name is reported through the checked NoSuchMetaObjectException, which every caller
    * has to handle.
    */
   public EClass getMetaObject(String eClassName) throws NoSuchMetaObjectException;

   public List<EClass> getMetaObjects();

   public boolean hasProfileEClass();

   public List<String> getDependentProjects();
}
