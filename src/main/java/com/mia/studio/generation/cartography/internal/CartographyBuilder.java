/*
 * Builds a gendisco domain model of projects, packages, scripts, scenarios, profiles, package
 * groups and cross-references from projects loaded through the Scriptor project manager. build
 * loads each named project and hands it to buildProject, which builds the project's profiles and
 * non-system packages. buildPackage, buildScript and buildScenario call one another recursively,
 * and each first looks up a string cache key, so a unit reached by several paths is created only
 * once per domain. While scripts and scenarios are built, the elements they may call are recorded
 * in packageToActionToInvokersMap. When a project's packages are done, computeReferences replays
 * that map through the ReferenceResolver to fill isReferencedBy links and package dependencies.
 * Every build method checks the edition's export permission first, and all results hang off the
 * one lazily created domain.
 */
package com.mia.studio.generation.cartography.internal;

import com.mia.openapi.oem.cartography.GroupingStrategy;
import com.mia.openapi.oem.cartography.ReferenceResolver;
import com.mia.studio.generation.discovery.metamodel.gendisco.IDomain;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoFactory;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IParameter;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfile;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScenario;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScript;
import com.mia.studio.generation.discovery.metamodel.gendisco.IService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EClass;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageExtension;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.ProfileElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectManager;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.internal.ProfileMetaObject;

/**
 * Main class to build the metamodel of generator project directly from the Scriptor model
 *
 */
public class CartographyBuilder {
    
    /**
     * Shared monitor for nested builds whose progress is not reported, such as an extended package
     * or a profile's project.
     */
    private static final IProgressMonitor nullProgressMonitor = new NullProgressMonitor();

    /**
     * Elements already built for the whole domain, by cache key
     */
    private Map<String, IProject> domainBuiltProject ;
    /**
     * Keyed by cacheKey(ProjectUnit): the artefact string, or "System" for a null or system
     * package, so all system packages map to one IPackage.
     */
    private Map<String, IPackage> domainBuiltPackages;
    private Map<String, IScript> domainBuiltAction ;
    /**
     * Keyed like actions but without the parameter count.
     */
    private Map<String, IScenario> domainBuiltScenario;
    /**
     * Keyed by the profile's artefact string.
     */
    private Map<String, IProfile> domainBuiltProfile ;
    
    /**
     * Packages already processed for the project being built
     */
    private Map<String, IPackage> projectBuiltPackages;

    /**
     * Group id from the grouping strategy mapped to its group; each group is created once and
     * added to the domain at that moment.
     */
    private Map<String, IPackageGroup> idToPackageGroupMap;

    /**
     * Created on first use by getDomain and shared by every build call on this builder.
     */
    private IDomain domain;

    private Scriptor scriptor;

    /**
     * May be null, in which case updateReferences returns at once and no references or
     * dependencies are recorded.
     */
    private ReferenceResolver referenceResolver;
    
    /**
     * Invoker package key -> invoked element -> invokers
     */
    private Map<String, Map<IPackageElement, List<IPackageElement>>> packageToActionToInvokersMap;

    /**
     * Copied onto the domain only when not null.
     */
    private String referenceResolverName ;

    /**
     * Never null after construction: taken from the resolver when it provides one, otherwise the
     * default strategy.
     */
    private GroupingStrategy groupingStrategy;

    public CartographyBuilder(Scriptor scriptor, ReferenceResolver referenceResolver) {
        // Builds without a resolver name, so the domain gets no reference resolver name.
        this(scriptor, null, referenceResolver);
    }

    public CartographyBuilder(Scriptor scriptor, String referenceResolverName, ReferenceResolver referenceResolver) {
        domainBuiltProject = new HashMap<String, IProject>();
        domainBuiltPackages = new HashMap<String, IPackage>();
        domainBuiltAction =new HashMap<String, IScript>();
        domainBuiltScenario = new HashMap<String, IScenario>();
        domainBuiltProfile = new HashMap<String, IProfile>();
        
        projectBuiltPackages = new HashMap<String, IPackage>();
        idToPackageGroupMap = new HashMap<String, IPackageGroup>();
        packageToActionToInvokersMap = new HashMap<String, Map<IPackageElement,List<IPackageElement>>>();
        
        this.scriptor = scriptor;
        this.referenceResolver = referenceResolver;
        this.referenceResolverName = referenceResolverName;
        
        if (referenceResolver != null) {
            // The resolver may return null here; the check below covers that case.
            groupingStrategy = referenceResolver.getGroupingStrategy();
        }
        
        if (groupingStrategy == null) {
            // The default strategy keeps at most the first three name parts, e.g. "a.b.c.d" gives
            // "a.b.c.*", "a.b.c" gives "a.b.c.*" and "a.b" stays "a.b".
            groupingStrategy = new DefaultGroupingStrategy();
        }
    }

    public CartographyBuilder(Scriptor scriptor) {
        // With no resolver, references and package dependencies are never computed.
        this(scriptor, null);
    }

    /**
     * Loads and builds each named project in list order, then returns the shared domain; returns
     * null as soon as the monitor is cancelled. Each project gets 1000 work units, so three
     * projects give a task of 3000.
     */
    public IDomain build(List<String> projectsSymbolicBundleName, IProgressMonitor aMonitor) {
        checkPermission(); //Security check
        SubMonitor monitor = SubMonitor.convert(aMonitor);
        // Only the invocation map is reset per call; the element caches and the domain persist, so
        // a second build on the same builder reuses everything already built.
        packageToActionToInvokersMap.clear();
        int projectCount = projectsSymbolicBundleName.size();
        monitor.beginTask("Discovering depencendies ...", projectCount * 1000);
        try {
            ProjectManager manager = scriptor.getProjectManager();
            Project project = null ;
            for (String projectSymoblicName : projectsSymbolicBundleName) {
                if (monitor.isCanceled()) {
                    return null;
                }
                try {
                    // Unloads the previous project before loading the next, so at most one project
                    // loaded here is kept at a time.
                    if (project != null) {
                        project.remove();
                    }
                    project = manager.loadProject(projectSymoblicName, ProjectLoadingHandler.NULL_HANDLER) ;
                    monitor.setTaskName(String.format("Exporting %s", project.getName()));
                    monitor.subTask(String.format("Analyzing %s ...", project.getName()));
                    buildProject(project, monitor.newChild(1000, SubMonitor.SUPPRESS_SETTASKNAME));
                } catch (Exception e) {
                    // A failure on one project aborts the whole build; later projects are not
                    // processed.
                    throw new CartographyException(String.format("The analyze of '%s' failed", projectSymoblicName), e);
                }
            }
            // The last loaded project is removed only when it has a bundle symbolic name.
            if (project != null && project.getBundleSymbolicName() != null) {
                project.remove();
            }
            return getDomain();
        } catch (CartographyException e) {
            // Rethrown as is so it is not wrapped a second time by the generic handler below.
            throw e;
        } catch (Exception e) {
            throw new CartographyException("Unexpected completion of the cartography", e);
        } finally {
            // Runs on every exit path, including cancellation and failure.
            monitor.done();
        }
    }

    /**
     * Returns the cached IProject for the project's bundle location; otherwise creates it, builds
     * its profiles and non-system packages, then computes references. Cancelling returns the
     * partly filled project, which stays cached.
     */
    public IProject buildProject(Project aProject, IProgressMonitor aMonitor) {
        SubMonitor monitor = SubMonitor.convert(aMonitor);
        monitor.beginTask(String.format("Analyzing %s", aProject.getQualifiedName()), SubMonitor.UNKNOWN);
        checkPermission(); //Security check
        String key = cacheKey(aProject) ;
        IProject project = domainBuiltProject.get(key);
        if(project==null){
            // Reset so that computeReferences only walks the packages processed for this project.
            projectBuiltPackages.clear();
            List<scriptor.generic.kernel.Package> packages = aProject.getListPackages(false);
            // One 100-unit slot per package plus one for profiles and one for references, e.g. 5
            // packages give 700 units.
            monitor.setWorkRemaining((packages.size() + 2) * 100);
            project = IGendiscoFactory.eINSTANCE.createProject();
            project.setName(aProject.getQualifiedName());
            project.setMetamodel(aProject.getMetamodelDefinition().getName());
            String projectLocation = aProject.getBundleLocation();
            if( projectLocation != null) {
                // Backslashes become forward slashes, e.g. "C:\ws\p" becomes "C:/ws/p".
                project.setLocation(projectLocation.toString().replaceAll("\\\\", "/"));
            }
            getDomain().getProjects().add(project);
            // Cached before profiles and packages are built, so their recursive calls to
            // buildProject for this same project return at once instead of looping.
            domainBuiltProject.put(key, project);
            
            /*
             * Profiles
             */
            monitor.subTask("Processing profiles");
            Iterator<Profile> it = aProject.getProfiles();
            while (it.hasNext()) {
                if (monitor.isCanceled()) {
                    return project;
                }
                buildProfile(it.next(), null);
            }
            monitor.worked(100);
            
            for (scriptor.generic.kernel.Package pkg : packages) {
                if (monitor.isCanceled()) {
                    return project;
                }
                monitor.subTask(String.format("Processing %s", pkg.getName()));
                // System packages are skipped but still consume their share of work so the totals
                // stay consistent.
                if (pkg.isSystem()) {
                    monitor.worked(100);
                    continue;
                }
                buildPackage(pkg, monitor.newChild(100, SubMonitor.SUPPRESS_SETTASKNAME));
            }
            
            // Runs last because it needs the invocation map filled by all the scripts and
            // scenarios built above.
            computeReferences(project, monitor.newChild(100));
        }
        return project;
    }
    

    /**
     * Works in two stages: the IPackage is created once per domain, while its scripts, scenarios,
     * project link and groups are processed once per project being built, as tracked by
     * projectBuiltPackages.
     */
    public IPackage buildPackage(scriptor.generic.kernel.Package aPackage, IProgressMonitor aMonitor) {
        SubMonitor monitor = SubMonitor.convert(aMonitor, 200) ;
        monitor.beginTask(String.format("Processing %s", aPackage.getName()), 200);
        monitor.subTask(String.format("Processing %s", aPackage.getName()));
        checkPermission(); //Security check
        String key = cacheKey(aPackage) ;
        IPackage pkg = domainBuiltPackages.get(key);
        if(pkg==null){
            //Else process the package
            pkg = IGendiscoFactory.eINSTANCE.createPackage();
            getDomain().getPackages().add(pkg);
            pkg.setName(aPackage.getName());
            // The artefact string becomes the location; isSystem treats a package with a null
            // location as system.
            pkg.setLocation(aPackage.getArtefact().toString());
            // Cached before the extended package is built, so a chain of extensions that comes
            // back to this package ends at the cache.
            domainBuiltPackages.put(key, pkg);
            /* Handle extension */
            if(aPackage instanceof PackageExtension){
                PackageExtension pkgExtension = (PackageExtension) aPackage ;
                scriptor.generic.kernel.Package extendedPackage = pkgExtension.getExtendedPackage();
                if(extendedPackage != null){
                    IPackage extendedIPackage = buildPackage(extendedPackage, nullProgressMonitor);
                    pkg.setExtends(extendedIPackage);
                }
            }
        } 
        monitor.worked(30);
        // A package already processed for the current project returns at once with no further
        // work.
        if (!projectBuiltPackages.containsKey(key)) {
            projectBuiltPackages.put(key, pkg);
            // System packages are recorded but get no project link, scripts, scenarios or groups.
            if (aPackage.isSystem()) // Excludes the system package
            {
                return pkg;
            }
            // The owning project is normally already cached, so this usually only fetches it.
            IProject project = buildProject(aPackage.getProject(), monitor.newChild(70, 0));
            if (!pkg.getProjects().contains(project)) {
                pkg.getProjects().add(project);
            }
            Collection<MOFAction> actions = aPackage.getActions();
            SubMonitor actionMonitor = monitor.newChild(50);
            // Ten work units per script, e.g. 4 scripts give 40.
            actionMonitor.beginTask(String.format("Processing scripts of %s", aPackage.getName()), actions.size() * 10);
            for (MOFAction action : actions) {
                if (actionMonitor.isCanceled()) {
                    return pkg;
                }
                // Each built script may build other packages and scripts through its called
                // elements and its redefinition.
                buildScript(action, actionMonitor.newChild(10, SubMonitor.SUPPRESS_ALL_LABELS));
            }
            Collection<Scenario> scenarios = aPackage.getScenarios();
            SubMonitor scenarMonitor = monitor.newChild(50);
            scenarMonitor.beginTask(String.format("Processing scenarios of %s", aPackage.getName()), scenarios.size() * 10);
            for (Scenario scenar : aPackage.getScenarios()) {
                if (scenarMonitor.isCanceled()) {
                    return pkg;
                }
                buildScenario(scenar, scenarMonitor.newChild(10, SubMonitor.SUPPRESS_ALL_LABELS));
            }
            
            // Adds the package to every group id the strategy returns, creating and registering a
            // group the first time its id appears.
            for (String groupId : groupingStrategy.getGroupQualifiedNames(pkg)) {
                IPackageGroup group = idToPackageGroupMap.get(groupId);
                if (group == null) {
                    group = IGendiscoFactory.eINSTANCE.createPackageGroup();
                    group.setName(groupId);
                    idToPackageGroupMap.put(groupId, group);
                    getDomain().getPackagesGroups().add(group);
                }
                group.getContent().add(pkg);
            }
        }
        return pkg;
    }

    /**
     * Returns the cached scenario or builds it: its package first, then its service, then
     * registers the objects it may call in the invocation map.
     */
    public IScenario buildScenario(Scenario aScenario, IProgressMonitor aMonitor) {
        SubMonitor monitor = SubMonitor.convert(aMonitor, 100) ;
        monitor.beginTask(String.format("Processing %s", aScenario.getName()), 100);
        checkPermission(); //Security check
        String key = cacheKey(aScenario) ;
        IScenario scenario = domainBuiltScenario.get(key);
        monitor.subTask(String.format("Initializing %s", aScenario.getName()));
        if(scenario==null){
            scenario = IGendiscoFactory.eINSTANCE.createScenario();
            // Cached before its package is built, because building the package builds its
            // scenarios and would otherwise create this one again.
            domainBuiltScenario.put(key, scenario);
            scenario.setName(aScenario.getName());
            scenario.setPackage(buildPackage(aScenario.getPackage(), monitor.newChild(80)));
            // buildScript creates an IService for a MacroService, which the cast here relies on.
            scenario.setService((IService) buildScript(aScenario.getService(), monitor.newChild(20))) ;
            updateInvocationMap(aScenario.getPotentialCalledObjects(), scenario);
        } else {
            // A cached scenario consumes the full 100 units at once.
            monitor.worked(100);
        }
        if(monitor.isCanceled()){
            return scenario ;
        }
        return scenario ;
    }
    
    /**
     * Returns the cached profile or creates it under its project and in the domain, with one
     * profile element per Scriptor element carrying the resolved EClass.
     */
    public IProfile buildProfile(Profile aProfile, IProgressMonitor aMonitor) {
        SubMonitor monitor = SubMonitor.convert(aMonitor, 100) ;
        monitor.beginTask(String.format("Analyzing %s", aProfile.getName()), 100);
        monitor.subTask(String.format("Processing %s", aProfile.getName()));
        checkPermission(); //Security check
        String key = cacheKey(aProfile) ;
        IProfile profile = domainBuiltProfile.get(key);
        if(profile == null){
            // When called from buildProject, this project is already cached, so nothing is
            // rebuilt.
            IProject project = buildProject(aProfile.getProject(), nullProgressMonitor);
            profile = IGendiscoFactory.eINSTANCE.createProfile();
            profile.setName(aProfile.getName());
            project.getContent().add(profile);
            getDomain().getProfiles().add(profile);
            domainBuiltProfile.put(key, profile);
            List<ProfileElement> elements = aProfile.getElements();
            // Ten units per element, e.g. 3 elements give 30.
            monitor.setWorkRemaining(elements.size() * 10);
            for (ProfileElement element : elements) {
                if (monitor.isCanceled()) {
                    return profile;
                }
                // Profile metaobjects are unwrapped to the EClass of their parent.
                EClass metaObject = getMetaObject(element.getMetaObject());
                IProfileElement pElt = IGendiscoFactory.eINSTANCE.createProfileElement();
                pElt.setName(element.getName());
                pElt.setMetaObject(metaObject);
                profile.getOwnedElements().add(pElt);
                monitor.worked(10);
            }
            return profile ;
        } 
       return profile;
    }

    /**
     * Returns the cached script or builds it after its package. The script type comes from the
     * first matching instanceof check, so the order of the checks decides the type when a class
     * matches several.
     */
    public IScript buildScript(MOFAction anAction, IProgressMonitor aMonitor) {
        SubMonitor monitor = SubMonitor.convert(aMonitor, 100) ;
        monitor.beginTask(String.format("Processing %s", anAction.getName()), 100);
        checkPermission(); //Security check
        String key = cacheKey(anAction);
        IScript built = domainBuiltAction.get(key);
        monitor.subTask(String.format("Initializing %s", anAction.getName()));
        if (built == null) {
            // The package is built first because processing it may itself build this action.
            IPackage scriptPackage = buildPackage(anAction.getPackage(), monitor.newChild(50, SubMonitor.SUPPRESS_SETTASKNAME))  ;
            // Building the package may already have built this action, in which case that one is returned
            built = domainBuiltAction.get(key);
            // Reuses the instance created while the package was processed instead of creating a
            // second one.
            if (built != null) {
                return built;
            }
            if (anAction instanceof MacroService) {
                built = IGendiscoFactory.eINSTANCE.createService();
            }
            else if (anAction instanceof MacroPreAction) {
                built = IGendiscoFactory.eINSTANCE.createPreAction();
            }
            else if (anAction instanceof MacroPostaction) {
                built = IGendiscoFactory.eINSTANCE.createPostAction();
            }
            else if (anAction instanceof MacroPostWriteAction) {
                built = IGendiscoFactory.eINSTANCE.createPostWriteAction();
            }
            else if (anAction instanceof Macro) {
                built = IGendiscoFactory.eINSTANCE.createMacro();
            }
            else if (anAction instanceof Template) {
                built = IGendiscoFactory.eINSTANCE.createTemplate();
            }
            EClass metaObject = getMetaObject(anAction.getMetaObjectFacade());
            built.setMetaObject(metaObject);
            built.setCategory(anAction.getCategory().getName());
            built.setReturnType(anAction.getReturnType().getTypeName());
            built.setPackage(scriptPackage);
            for (ManageableAction.Parameter param : anAction.getParameters()) {
                IParameter ip = IGendiscoFactory.eINSTANCE.createParameter();
                ip.setName(param.getName());
                ip.setType(param.getType().getTypeName());
                built.getParameters().add(ip) ;
            }
            built.setName(anAction.getName());
            built.setDocumentation(anAction.getDocumentation());
            // Cached before called objects and the redefined action are handled, so recursion that
            // comes back to this action returns this instance.
            domainBuiltAction.put(key, built);
            if(anAction.getCode()!=null) {
                built.setCode(anAction.getCode().getBody());
            }
            // Registers this script as invoker of every action or scenario its code may call.
            updateInvocationMap(anAction.getPotentialCalledObjects(), built) ;
            MOFAction superAction = anAction.getOverriddenAction() ;
            // Without an explicit override, the inherited action whose metaobject has the smallest
            // distance to this one is taken as the redefined action.
            if (superAction == null) {
                // Pick the inherited action whose metaobject is the nearest ancestor
                int minDistance = Integer.MAX_VALUE ;
                // E.g. inherited actions at distances 2 and 0 give the one at 0; on a tie the
                // first found is kept because the comparison is strict.
                for (MOFAction mAction : anAction.getNearestInheritedActions()) {
                    int distanceToMeta = distance(getMetaObject(mAction.getMetaObjectFacade()), metaObject) ;
                    if (superAction == null || minDistance > distanceToMeta) {
                        superAction = mAction ;
                        minDistance = distanceToMeta ;
                    }
                }
            }
            monitor.worked(10);
            if (superAction != null) {
                // The redefined action is built recursively and linked as the script this one
                // redefines.
                IScript superScript = buildScript(superAction, monitor.newChild(40, SubMonitor.SUPPRESS_SETTASKNAME));
                built.setRedefines(superScript);
            }
            return built;
        } 
        return built;
    }
    
    /**
     * For every non-system element of the packages processed for this project, checks the element
     * against each invoker-package map, one unit of work per element.
     */
    private void computeReferences(IProject project, IProgressMonitor aMonitor) {
        int totalWork = project.getContent().size();
        SubMonitor monitor = SubMonitor.convert(aMonitor, totalWork);
        monitor.beginTask(null, totalWork);
        for (IPackage aPackage : projectBuiltPackages.values()) {
            for (IPackageElement packageElement : aPackage.getOwnedElements()) {
                // Elements of packages without a location are treated as system and get no
                // references.
                if (!isSystem(packageElement)) {
                    for (Map<IPackageElement, List<IPackageElement>> elementToInvokersMap : packageToActionToInvokersMap.values()) {
                        updateReferences(elementToInvokersMap, packageElement);
                    }
                }
                monitor.worked(1);
            }
        }
    }

    /**
     * Creates the domain on first call and sets the reference resolver name when one was given.
     */
    public IDomain getDomain() {
        if(domain == null){
            domain = IGendiscoFactory.eINSTANCE.createDomain();
            if (referenceResolverName != null) {
                domain.setReferenceResolver(referenceResolverName);
            }
        }
        return domain ;
    }
    
    
    /**
     * Drops the caches; the build methods dereference these maps, so the builder can't build again
     * afterwards.
     */
    public void clean(){
        domainBuiltScenario = null;
        domainBuiltAction = null;
        domainBuiltProject = null;
        domainBuiltScenario = null;
        domainBuiltProfile = null;
        projectBuiltPackages = null;
        packageToActionToInvokersMap = null;
    }
    
   
    /**
     * For each recorded invoker that the resolver accepts, adds the invoker once to the element's
     * isReferencedBy and records the element once among the used elements of the dependency from
     * the invoker's package to the element's package.
     */
    private void updateReferences(Map<IPackageElement, List<IPackageElement>> elementToInvokersMap, IPackageElement anElement) {
        if (referenceResolver == null || elementToInvokersMap == null) {
            return;
        }
        IPackage traceablePackage = anElement.getPackage() ;
        List<IPackageElement> potentialInvokers = elementToInvokersMap.get(anElement) ;
        if (potentialInvokers != null) {
            for (IPackageElement potentialInvoker : potentialInvokers) {
                if (referenceResolver.validateReference(potentialInvoker, anElement)) {
                    if (!anElement.getIsReferencedBy().contains(potentialInvoker)) {
                        anElement.getIsReferencedBy().add(potentialInvoker);
                    }
                    IPackage invokerPackage = potentialInvoker.getPackage();
                    // Reuses a dependency found among the invoker package's dependencies whose
                    // target is the element's package.
                    IPackageDependency dependency = findDependency(invokerPackage, traceablePackage) ;
                    if (dependency == null) {
                        dependency = IGendiscoFactory.eINSTANCE.createPackageDependency();
                        dependency.setTarget(traceablePackage);
                        dependency.setSource(invokerPackage);
                    }
                    if (!dependency.getUsedElements().contains(anElement)) {
                        dependency.getUsedElements().add(anElement);
                    }
                }
            }
        }
    }
    
    /**
     * Indexes the invoker by the package key of the invoker, under each called object and, for
     * actions, every action up the override chain. E.g. a scenario calling action A that overrides
     * B registers the scenario under both A and B.
     */
    private void updateInvocationMap(Collection<?> potentialInvocations, IPackageElement invoker) {
        for (Object actionObj : potentialInvocations) {
            String indexKey = getPackageInvocationMapKey(invoker.getPackage());
            Map<IPackageElement, List<IPackageElement>> map = packageToActionToInvokersMap.get(indexKey) ;
            if (map == null) {
                map = new HashMap<IPackageElement, List<IPackageElement>>();
                packageToActionToInvokersMap.put(indexKey, map);
            }
            // Register the invoker for the action and every action it overrides
            while (actionObj != null) {
                IPackageElement actionElement = null ;
                if(actionObj instanceof MOFAction) {
                    // Building with a null monitor may create new packages and scripts as a side
                    // effect.
                    actionElement = buildScript((MOFAction) actionObj, null);
                    actionObj = ((MOFAction) actionObj).getOverriddenAction() ;
                } else  {
                    // Any object that is not a MOFAction is treated as a Scenario, and its chain
                    // stops after one step.
                    actionElement = buildScenario((Scenario) actionObj, null);
                    actionObj = null  ;
                } 
                List<IPackageElement> list = map.get(actionElement);
                if (list == null) {
                    list = new ArrayList<IPackageElement>();
                    map.put(actionElement, list);
                }
                // Keeps each invoker at most once per called element.
                if (!list.contains(invoker)) {
                    list.add(invoker);
                }
            }
        } 
    }

    /**
     * The location, or the qualified name when the location is null, which is the case for system
     * packages.
     */
    private static String getPackageInvocationMapKey(IPackage aPackage) {
        String indexKey = aPackage.getLocation();
        if (indexKey == null) {
            indexKey = aPackage.getQualifiedName() ;
        }
        return indexKey;
    }
    
    /**
     * Throws only when an edition is known and it denies exporting the dependencies model; a null
     * scriptor or edition lets the build proceed.
     */
    private void checkPermission() {
        if (scriptor != null && scriptor.getEdition() != null) {
            if (!scriptor.getEdition().canExportDependenciesModel()) {
                throw new SecurityException("The cartography of generators is not allowed with the current edition");
            }
        }
    }
    
    /**
     * Unwraps nested profile metaobjects recursively until a plain facade gives the EClass.
     */
    private static EClass getMetaObject(MetaObjectFacade facade) {
        if (facade instanceof ProfileMetaObject) {
            return getMetaObject(((ProfileMetaObject) facade).getParent()) ;
        } 
        return facade.getMetaObject() ;
    }
   
    /**
     * Linear search over the source's dependencies for the first one whose target equals toFind.
     */
    private static IPackageDependency findDependency(IPackage source, IPackage toFind) {
        for (IPackageDependency dep : source.getDependencies()) {
            if (toFind.equals(dep.getTarget())) {
                return dep ;
            }
        }
        return null;
    }
    

    
    /**
     * Return the package identifier
     */
    private static String cacheKey(ProjectUnit projectUnit){
        // A null unit and any system package both map to "System".
        if(projectUnit == null || ( projectUnit instanceof scriptor.generic.kernel.Package && ((scriptor.generic.kernel.Package) projectUnit).isSystem() )){
            return "System" ;
        }
        return projectUnit.getArtefact().toString() ;
    }
    
    /**
     * Return the scenario identifier
     */
    private static String cacheKey(Scenario scenario){
        // E.g. "<packageKey>#pkg.Class.doIt" for scenario doIt on metaobject pkg.Class.
        return String.format("%s#%s.%s", cacheKey(scenario.getPackage()), scenario.getMetaObjectFacade().getMetaObjectQualifiedName(), 
                scenario.getName()); 
    }
    
    private static String cacheKey(Project project){
        // Two Project objects with the same bundle location share one IProject.
        return project.getBundleLocation().toString() ;
    }
    
    private static boolean isSystem(IPackageElement element) {
        return isSystem(element.getPackage());
    }
    
    private static boolean isSystem(IPackage aPackage) {
        // A null location marks a system package, as set up when packages are built.
        if (aPackage.getLocation() == null) {
         return true;   
        }
        return false ;
    }

    /**
     * Returns the MOFScript action identifier
     */
    private static String cacheKey(MOFAction action) {
        // E.g. "<packageKey>#pkg.Class.print[2]" for action print with two parameters.
        return String.format("%s#%s.%s[%d]", cacheKey(action.getPackage()), action.getMetaObjectFacade().getMetaObjectQualifiedName(),
                action.getName(), action.getParameters().length);
    }

    /**
     * Walks up from descendant through the first supertype lying on the path to ancestor, counting
     * steps from -1. E.g. equal classes give -1, a direct subclass 0, a grandchild 1; a null
     * argument gives -1.
     */
    private static int distance(EClass ancestor, EClass descendant) {
        int result = -1;
        if (ancestor != null && descendant != null) {
            while (!ancestor.equals(descendant) && descendant != null) {
                result++;
                EClass eSuperClass = null;
                for (EClass eClass : descendant.getESuperTypes()) {
                    if (ancestor.isSuperTypeOf(eClass)) {
                        eSuperClass = eClass;
                        break;
                    }
                }
                descendant = eSuperClass;
            }
        }

        return result;
    }

}
